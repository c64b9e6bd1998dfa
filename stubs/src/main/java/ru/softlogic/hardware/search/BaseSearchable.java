/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hardware.search;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.softlogic.hardware.lookup.DeviceDescription;
import ru.softlogic.io.serial.SerialPort;

public abstract class BaseSearchable implements Searchable {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /** The host's search of one line. */
    @Override
    public DeviceDescription search(SerialPort port) throws NotFoundException {
        if (!canSearch(port)) {
            throw new NotFoundException("Can't search on " + port.getName());
        }
        return _search(port);
    }

    protected abstract DeviceDescription _search(SerialPort port) throws NotFoundException;

    /** The stand-in host keeps no record of the lines that found devices hold: any line may be searched. */
    public boolean canSearch(SerialPort port, int devices) {
        return true;
    }
}
