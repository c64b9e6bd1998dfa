/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw.dev.cashdisp.boxed;

public class BoxDispense {
    private final int dispensed;
    private final int picked;
    private final int rejected;

    public BoxDispense(int dispensed, int picked, int rejected) {
        this.dispensed = dispensed;
        this.picked = picked;
        this.rejected = rejected;
    }

    @Override
    public String toString() {
        return "BoxDispense{dispensed=" + dispensed + ", picked=" + picked + ", rejected=" + rejected + '}';
    }
}
