/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.io.utils;

import ru.softlogic.io.serial.SerialPort;

public class SerialFmt {
    public static String format(SerialPort port) {
        return port.getName();
    }
}
