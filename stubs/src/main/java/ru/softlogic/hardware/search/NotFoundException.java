/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hardware.search;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}
