/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw;

/** The host's identifier of a device; the stand-in host has no use for it. */
public class DeviceId {
    public DeviceId(short group, String type, short index) {
    }
}
