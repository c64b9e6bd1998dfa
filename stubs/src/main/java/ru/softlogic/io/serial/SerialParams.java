/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.io.serial;

public class SerialParams {
    private final int baudRate;
    private final DataBits dataBits;
    private final StopBits stopBits;
    private final Parity parity;

    public SerialParams(int baudRate, DataBits dataBits, StopBits stopBits, Parity parity) {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    @Override
    public String toString() {
        return baudRate + " " + dataBits + " " + parity + " " + stopBits;
    }
}
