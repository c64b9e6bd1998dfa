/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw.dev.cashdisp;

import java.io.IOException;

import ru.softlogic.hdw.dev.cashdisp.boxed.BoxDispense;
import ru.softlogic.hdw.handling.DeviceInfo;

/** The calls through which the host drives a cash dispenser driver. */
public interface CashDispenserDriver {
    void start();

    /** Checks the connection and the state; a lost line is handled by the driver. */
    void poll();

    /** Refused with an IOException when a cassette asked for is not working or the total is too large. */
    BoxDispense[] dispense(int[] counts) throws IOException;

    int getMaxDispensePerOperation();

    DeviceInfo getDeviceInfo();

    BdsState getState();

    BoxState getBoxState(int box);
}
