/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw.dev.cashdisp;

public class BdsState {
    private final int state;
    private final int flags;

    public BdsState(int state, int flags) {
        this.state = state;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "BdsState{state=" + state + ", flags=" + flags + '}';
    }
}
