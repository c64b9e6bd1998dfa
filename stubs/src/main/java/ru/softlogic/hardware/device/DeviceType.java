/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hardware.device;

public enum DeviceType {
    JCMF5x(DeviceClass.BillDispenser);

    private final DeviceClass deviceClass;

    DeviceType(DeviceClass deviceClass) {
        this.deviceClass = deviceClass;
    }

    public String getName() {
        return name();
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }
}
