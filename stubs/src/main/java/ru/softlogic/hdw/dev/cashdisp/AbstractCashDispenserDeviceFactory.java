/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw.dev.cashdisp;

import org.slf4j.Logger;

import ru.softlogic.hardware.lookup.DeviceDescription;
import ru.softlogic.hardware.search.Searchable;
import ru.softlogic.hdw.CreatingException;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.storage.io.Serializator;

/** What the host finds in a cash dispenser plug-in. */
public abstract class AbstractCashDispenserDeviceFactory {
    public abstract DeviceDescription getDeviceDescription();

    public abstract Searchable createSearchable();

    public abstract CashDispenserDriver create(SerialPort port, Serializator serializator, Logger logger) throws CreatingException;
}
