/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw.dev.cashdisp;

/** The host's description of a dispenser's limits; the stand-in host has no use for it. */
public class CashDispenserDescriptor {
    public CashDispenserDescriptor(int maxNotes, int maxRejected, int boxes, int maxPerSecond) {
    }
}
