/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hardware.device;

public enum DeviceClass {
    BillDispenser("bdm");

    private final String code;

    DeviceClass(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
