/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.hdw.dev.cashdisp.impl.v2;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import ru.softlogic.hdw.DeviceId;
import ru.softlogic.hdw.dev.cashdisp.BdsState;
import ru.softlogic.hdw.dev.cashdisp.BoxState;
import ru.softlogic.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.softlogic.hdw.dev.cashdisp.CashDispenserDriver;
import ru.softlogic.hdw.dev.cashdisp.boxed.BoxDispense;
import ru.softlogic.hdw.handling.DeviceInfo;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.storage.io.Serializator;

/**
 * The base of a driver for a dispenser with cassettes: the host calls its public methods, they call
 * the driver's hooks, and the driver reports back through updateDeviceInfo, updateState and notifyBoxState.
 */
public abstract class BoxedNoteDispenserDriver implements CashDispenserDriver {
    private final Logger log;
    private final Map<Integer, BoxState> boxStates = new TreeMap<>();
    private DeviceInfo deviceInfo;
    private BdsState state;

    public BoxedNoteDispenserDriver(DeviceId id, SerialPort port, Serializator serializator,
                                    CashDispenserDescriptor descriptor, Logger log) {
        this.log = log;
    }

    protected void printDispenserInfo() {
        log.info("Device info: {}", deviceInfo);
    }

    protected abstract void processConnectionError();

    protected abstract BoxDispense[] makeDispense(int[] counts) throws IOException;

    protected abstract boolean isBoxWorkingProperly(short boxIndex);

    protected abstract void checkConnection() throws IOException;

    protected abstract void checkState() throws IOException;

    public abstract boolean canNotifyProgress();

    protected void updateDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    protected void updateState(BdsState state) {
        this.state = state;
    }

    protected void notifyBoxState(int box, BoxState state) {
        boxStates.put(box, state);
    }

    @Override
    public void start() {
        printDispenserInfo();
    }

    @Override
    public void poll() {
        try {
            checkConnection();
            checkState();
        } catch (IOException e) {
            log.warn("Connection error: {}", e.toString());
            processConnectionError();
        }
    }

    @Override
    public BoxDispense[] dispense(int[] counts) throws IOException {
        int total = 0;
        for (short i = 0; i < counts.length; i++) {
            if (counts[i] > 0 && !isBoxWorkingProperly(i)) {
                throw new IOException("Box " + i + " is not working");
            }
            total += counts[i];
        }
        if (total > getMaxDispensePerOperation()) {
            throw new IOException(total + " notes asked, " + getMaxDispensePerOperation() + " at most");
        }
        return makeDispense(counts);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public BdsState getState() {
        return state;
    }

    @Override
    public BoxState getBoxState(int box) {
        return boxStates.get(box);
    }
}
