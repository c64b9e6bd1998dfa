/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hardware.search;

import ru.softlogic.hardware.lookup.DeviceDescription;
import ru.softlogic.io.serial.SerialParams;
import ru.softlogic.io.serial.SerialPort;

/** What the host asks of a plug-in when it looks for devices on its serial lines. */
public interface Searchable {
    DeviceDescription search(SerialPort port) throws NotFoundException;

    SerialParams[] getSearchParams(int priority);

    boolean canSearch(SerialPort port);

    int getSearchOrder();

    String identity(SerialPort port);
}
