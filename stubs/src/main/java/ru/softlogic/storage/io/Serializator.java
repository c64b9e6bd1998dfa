/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.storage.io;

/** The host's storage, handed to a driver; the stand-in host stores nothing. */
public class Serializator {
}
