/*
 * Adapts a four-cassette note dispenser to the boxed dispenser base class, reaching the device
 * only through Api over the serial port. checkConnection opens the port once and publishes device
 * info. printDispenserInfo sends the init with per-box values. makeDispense runs a count and feeds
 * the result to checkJamm, and checkState polls status to publish box and device state. Per-box
 * jam and empty flags and a global jam flag are kept here, and the l-prefixed copies hold their
 * values as last published so checkState can spot changes.
 */
package ro.minenia.hardware.cdm.jcm.f5x.driver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ro.minenia.hardware.cdm.jcm.f5x.Api;
import ro.minenia.hardware.cdm.jcm.f5x.model.OperationResult;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.DispenseResult;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.Status;

import ru.softlogic.hardware.device.DeviceType;
import ru.softlogic.hdw.DeviceId;
import ru.softlogic.hdw.dev.cashdisp.BdsState;
import ru.softlogic.hdw.dev.cashdisp.BoxState;
import ru.softlogic.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.softlogic.hdw.dev.cashdisp.boxed.BoxDispense;
import ru.softlogic.hdw.dev.cashdisp.impl.v2.BoxedNoteDispenserDriver;
import ru.softlogic.hdw.handling.DeviceInfo;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.io.utils.SerialFmt;
import ru.softlogic.storage.io.Serializator;

/**
 * Драйвер для диспенсеров на основе JCM F5x
 */
public class Driver extends BoxedNoteDispenserDriver {

    /**
     * Messages keyed by upper-case hex error code, loaded from the messages bundle in Api's
     * package and read by getErrorAsStr.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle(Api.class.getPackage().getName() + ".messages");
    private final Api api;
    private DeviceInfo deviceInfo;
    /**
     * Per-box jam flags, indexed 0 to 3. They are set from dispense error codes and cleared by a
     * later successful pick from that box or by a cassette re-mount.
     */
    private final boolean[] jamms;
    private final boolean[] lJamms;
    /**
     * Per-box empty flags. They are set only by checkJamm and cleared only when checkState sees
     * the cassette re-mounted.
     */
    private final boolean[] empty;
    private final boolean[] lEmpty;
    private final Logger log;
    /**
     * Status from the last published change. It is null until the first poll and again after a
     * connection error, which forces the next poll to publish.
     */
    private Status lastStatus;
    private final SerialPort port;
    /**
     * Global jam flag, recomputed on every dispense from bit 0x02 of the first error-register
     * byte.
     */
    private boolean jam;
    private boolean lJam;

    public Driver(String type, SerialPort port, Serializator serializator, Logger log) {
        // The descriptor numbers are passed through unchanged; the four-element flag arrays match
        // the four boxes every loop in this class walks.
        super(new DeviceId((short) 16, type, (short) 0), port, serializator, new CashDispenserDescriptor(500, 50, 4, 20), log);
        this.port = port;
        this.log = log;
        jamms = new boolean[4];
        empty = new boolean[4];
        lJamms = new boolean[4];
        lEmpty = new boolean[4];
        api = new Api(port, log);
    }

    @Override
    protected void printDispenserInfo() {
        try {
            checkConnection();
            // Fixed length and thickness values exist for boxes 0 to 2 only, so box 3 never has an
            // entry and removing it later does nothing.
            Map<Integer, Integer> sizes = new LinkedHashMap<>();
            sizes.put(0, 120);
            sizes.put(1, 127);
            sizes.put(2, 133);
            Map<Integer, Integer> thickness = new LinkedHashMap<>();
            thickness.put(0, 12);
            thickness.put(1, 12);
            thickness.put(2, 12);
            Status status = api.getStatus().getData();
            log.info("Status {}", status);
            for (int i = 0; i < 4; i++) {
                // Bit 0x10 of a box's cassette-register byte means no cassette, and dropping those
                // boxes makes init configure only mounted ones.
                if ((status.getCassetteRegister()[i] & 0x10) != 0x00) {
                    log.info("Box " + i + " not present");
                    sizes.remove(i);
                    thickness.remove(i);
                }
            }
            log.info("Init s:{} t:{}", sizes, thickness);
            api.init(sizes, thickness);
        } catch (IOException e) {
            // A failed init is only logged, and super.printDispenserInfo still runs.
            log.error("Error on init", e);
        }
        super.printDispenserInfo();
    }

    @Override
    protected void processConnectionError() {
        log.info("Process connection error");
        // Clearing deviceInfo makes the next checkConnection reopen the port, and clearing
        // lastStatus makes the next checkState publish unconditionally.
        api.close();
        deviceInfo = null;
        lastStatus = null;
        jam = false;
    }

    @Override
    protected BoxDispense[] makeDispense(int[] counts) throws IOException {
        log.info("<<=================================================================================================");
        log.info("Make dispense");
        log.info("Counts: " + Arrays.toString(counts));
        try {
            Map<Integer, Integer> countsMap = new LinkedHashMap<>();
            // Only the first four entries are used and non-positive counts are left out, so counts
            // {0, 3, 2, 0, 7} become the map {1=3, 2=2}.
            for (int i = 0; i < counts.length && i < 4; i++) {
                if (counts[i] > 0) {
                    countsMap.put(i, counts[i]);
                }
            }
            OperationResult<DispenseResult> result = api.billCount(countsMap);
            log.info("    Result: " + result);
            // Flags are updated before the counts are read, so a failed result still marks boxes
            // jammed or empty.
            this.checkJamm(result, countsMap);
            Map<Integer, Integer> counted = result.getData().getCountedBills();
            Map<Integer, Integer> rejected = result.getData().getRejectedBills();
            List<BoxDispense> dispenses = new ArrayList<>();
            // Exactly four entries are returned, and a box missing from the result maps reports
            // zero. For counted 5 and rejected 1 the entry is built as (5, 6, 1), the middle value
            // being counted plus rejected.
            for (int i = 0; i < 4; i++) {
                Integer c = counted.getOrDefault(i, 0);
                Integer r = rejected.getOrDefault(i, 0);
                dispenses.add(new BoxDispense(c, c + r, r));
            }
            return dispenses.toArray(new BoxDispense[0]);
        } finally {
            log.info(">>=================================================================================================");
        }
    }

    @Override
    protected boolean isBoxWorkingProperly(short boxIndex) {
        // Stays false until checkState has stored a status; after that it is true when the
        // cassette-absent bit 0x10 is clear.
        boolean res = false;
        Status st = lastStatus;
        if (st != null) {
            res = (st.getCassetteRegister()[boxIndex] & 0x10) == 0;
        }
        log.info("isBoxWorkingProperly " + boxIndex + " " + res);
        return res;
    }

    /**
     * Updates the jam and empty flags from one dispense result, and checkState later sees the
     * changed flags and republishes state.
     */
    private void checkJamm(OperationResult<DispenseResult> result, Map<Integer, Integer> counts) {
        for (int i = 0; i < 4; i++) {
            int requested = counts.getOrDefault(i, 0);
            int dispensed = result.getData().getCountedBills().getOrDefault(i, 0);
            log.info("Box {}: requested {} dispensed {}", i, requested, dispensed);
            // A box that was asked for bills and delivered at least one is no longer treated as
            // jammed.
            if (requested > 0 && dispensed > 0 && jamms[i]) {
                jamms[i] = false;
                log.info("Box " + i + " marked as normal");
            }
        }
        /*
            Bill Jam (error register)
         */
        if ((result.getData().getErrorRegister()[0] & 0x02) != 0x00) {
            log.info("Set global jamm flag");
            jam = true;
        } else {
            jam = false;
        }

        // The per-box flags below are only set on a failed operation, and a successful one leaves
        // them as they are.
        if (result.isOk()) return;
        int errorCode = result.getData().getErrorCode();
        log.error("Result error {}: {}", Integer.toHexString(errorCode).toUpperCase(), getErrorAsStr(errorCode));

        /*
            Error codes 0x78xx mark the box as jammed
         */
        if ((errorCode & 0x7800) == 0x7800) {
            // The mask test accepts any code with those bits set, but only 0x780i or 0x781i flags
            // box i, so 0x7812 marks box 2.
            for (int i = 0; i < 4; i++) {
                if (!jamms[i] && (errorCode == (0x7800 | i) || errorCode == (0x7810 | i))) {
                    jamms[i] = true;
                    log.info("Box " + i + " marked as jammed");
                }
            }
        }
        /*
            Нет бумажек - ошибка x100
         */
        else {
            // Empty codes carry the box in the top nibble: 0x0100 for box 0, 0x1100 for box 1,
            // 0x2100 for box 2 and 0x3100 for box 3.
            for (int i = 0; i < 4; i++) {
                if (!empty[i] && errorCode == (i << 12 | 0x0100)) {
                    empty[i] = true;
                    log.info("Box " + i + " marked as empty");
                }
            }
        }
    }

    @Override
    protected void checkConnection() throws IOException {
        // The open sequence runs only while no device info is cached, that is at startup and after
        // processConnectionError.
        if (deviceInfo == null) {
            log.info("Open port");
            api.open();
            log.info("Read rom version");
            // The ROM byte is printed as two decimal digits, so 7 becomes "07", and that string is
            // stored as the firmware.
            String rom = String.format("%02d", api.getStatus().getData().getRom());
            log.info("Version: " + rom);
            deviceInfo = new DeviceInfo();
            deviceInfo.setVendor("JCM");
            deviceInfo.setModel("F56X");
            deviceInfo.setPort(SerialFmt.format(port));
            deviceInfo.setDeviceType(DeviceType.JCMF5x.getName());
            deviceInfo.setDeviceClass(DeviceType.JCMF5x.getDeviceClass().getCode());
            deviceInfo.setFirmware(rom);
            updateDeviceInfo(deviceInfo);
        }
    }

    @Override
    protected void checkState() throws IOException {
        Status currStatus = api.getStatus().getData();
        // Publishes only when the status or any flag differs from the last published snapshot.
        if (lastStatus == null
                || !lastStatus.equals(currStatus)
                || !Arrays.equals(jamms, lJamms)
                || !Arrays.equals(empty, lEmpty)
                || jam != lJam) {
            // The first poll after start or after a connection error has no previous status, so
            // per-box notifications are skipped.
            if (lastStatus != null) {
                log.info("Eq: " + lastStatus.equals(currStatus));
                log.info("Jams: " + Arrays.toString(jamms));
                log.info("Empty: " + Arrays.toString(empty));
                log.info("lJams: " + Arrays.toString(lJamms));
                log.info("lEmpty: " + Arrays.toString(lEmpty));
                for (int i = 0; i < 4; i++) {
                    // A cassette whose absent bit went from set to clear was re-inserted, and this
                    // is the only place its empty flag is cleared.
                    if ((lastStatus.getCassetteRegister()[i] & 0x10) != 0x00 && (currStatus.getCassetteRegister()[i] & 0x10) == 0x00) {
                        log.info("Casette " + i + " re-mounted, reset jamm & empty flag 0");
                        jamms[i] = false;
                        empty[i] = false;
                    }
                    // Bit 0x10 is passed as absent and bit 0x80 as near-empty.
                    notifyBoxState(i, getBoxState(i, (currStatus.getCassetteRegister()[i] & 0x10) != 0x00, (currStatus.getCassetteRegister()[i] & 0x80) != 0x00));
                }
            }
            int flags = 0;
            lastStatus = currStatus;
            log.info("State is change: " + lastStatus);
            int st = 0;
            // Device state is 1 while the global jam flag is set, -3 when all four boxes are
            // flagged empty, and 0 otherwise.
            if (this.isJamm(lastStatus)) st = 1;
            else if (empty[0] && empty[1] && empty[2] && empty[3]) st = -3;
            updateState(new BdsState(st, flags));
            // Snapshots are taken after any re-mount resets, so the next poll compares against
            // what was just published.
            System.arraycopy(jamms, 0, lJamms, 0, 4);
            System.arraycopy(empty, 0, lEmpty, 0, 4);
            lJam = jam;
        }
    }

    /**
     * Absent outranks empty and empty outranks jammed, so a present box flagged both empty and
     * jammed reports 2.
     */
    private BoxState getBoxState(int id, boolean out, boolean nearEmpty) {
        // 1 - not present, 2 - empty, 3 - jammed, 0 - ok
        int st = out ? 1 : empty[id] ? 2 : jamms[id] ? 3 : 0;
        int fl = nearEmpty ? 1 : 0;
        return new BoxState(st, fl);
    }

    private boolean isDeviceWork(Status status) {
        return !isJamm(status);
    }

    /**
     * Reports the global jam flag, or false while no status is known.
     */
    private boolean isJamm(Status status) {
        if (status == null) {
            return false;
        }
        if (jam)
            return true;
        return false;
    }

    @Override
    public int getMaxDispensePerOperation() {
        return 60;
    }

    @Override
    public boolean canNotifyProgress() {
        return false;
    }

    /**
     * Looks up the full hex code first, then the code with its low byte cleared, then falls back
     * to "err" plus the hex. For 0x7812 the keys tried are "7812" and "7800". Leading zeros are
     * dropped, so 0x0100 is looked up as "100".
     */
    public String getErrorAsStr(int errorCode) {
        String code = Integer.toHexString(errorCode).toUpperCase();
        String codeZero = Integer.toHexString(errorCode & 0xFF00).toUpperCase();
        try {
            return bundle.getString(code);
        } catch (Exception e) {
            try {
                return bundle.getString(codeZero);
            } catch (Exception ignore) {
                return "err" + code;
            }
        }
    }

}
