/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hardware.lookup;

public class DeviceDescription {
    private final String deviceClass;
    private final String type;
    private final String name;

    public DeviceDescription(String deviceClass, String type, String name) {
        this.deviceClass = deviceClass;
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return "DeviceDescription{class=" + deviceClass + ", type=" + type + ", name=" + name + '}';
    }
}
