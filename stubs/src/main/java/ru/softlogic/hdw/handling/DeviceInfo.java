/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw.handling;

public class DeviceInfo {
    private String vendor;
    private String model;
    private String port;
    private String deviceType;
    private String deviceClass;
    private String firmware;

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    @Override
    public String toString() {
        return "DeviceInfo{vendor=" + vendor + ", model=" + model + ", port=" + port + ", type=" + deviceType
                + ", class=" + deviceClass + ", firmware=" + firmware + '}';
    }
}
