/*
 * Extends the common response with identification fields, read as trimmed ASCII at fixed offsets
 * further into the same frame. It is a separate type from the DeviceInfo the driver fills for the
 * framework. Parsing errors are swallowed, so fields from the failing offset onward stay null.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ro.minenia.hardware.cdm.jcm.f5x.JCMF5XUtil;

import ru.softlogic.io.ByteUtil;

public class DeviceInfo extends BaseResponse {
    private byte[] userData;
    private String model;
    private String code;
    private String reservation;
    private String maxSheet;
    private String machineSetting;
    private String frontOption;
    private String rearOption;
    private String jamRetrySetting;
    private String bcsSensor;
    private String thicknessSettings;
    private String romVersion;
    private String serial;

    @Override
    public void parse(byte[] data) {
        if (data == null) {
            return;
        }
        // Any exception is ignored, including one from the base parse on a short frame, and fields
        // assigned before it keep their values. A 100-byte frame fills model through
        // machineSetting and leaves frontOption onward null.
        try {
            super.parse(data);
            userData = Arrays.copyOfRange(data, 40, 40);
            // Layout: 80-87 model, 88-91 code, 92-95 reservation, 96-98 max sheet, one character
            // each at 99 to 103, 104-105 thickness settings, 106-108 ROM version and 112-131
            // serial.
            model = new String(data, 80, 8, StandardCharsets.US_ASCII).trim();
            code = new String(data, 88, 4, StandardCharsets.US_ASCII).trim();
            reservation = new String(data, 92, 4, StandardCharsets.US_ASCII).trim();
            maxSheet = new String(data, 96, 3, StandardCharsets.US_ASCII).trim();
            machineSetting = new String(data, 99, 1, StandardCharsets.US_ASCII).trim();
            frontOption = new String(data, 100, 1, StandardCharsets.US_ASCII).trim();
            rearOption = new String(data, 101, 1, StandardCharsets.US_ASCII).trim();
            jamRetrySetting = new String(data, 102, 1, StandardCharsets.US_ASCII).trim();
            bcsSensor = new String(data, 103, 1, StandardCharsets.US_ASCII).trim();
            thicknessSettings = new String(data, 104, 2, StandardCharsets.US_ASCII).trim();
            romVersion = new String(data, 106, 3, StandardCharsets.US_ASCII).trim();
            serial = new String(data, 112, 20, StandardCharsets.US_ASCII).trim();
        } catch (Exception ignore) {
        }
    }

    @Override
    public String toString() {
        // Repeats the base fields directly, since they are protected, and then appends the
        // identification fields.
        return "DeviceInfo{" +
                "errorCode=" + ByteUtil.toString(JCMF5XUtil.getInt16Bytes(errorCode)).replace(" ", "") +
                ", errorAddress=" + ByteUtil.toString(JCMF5XUtil.getInt16Bytes(errorAddress)).replace(" ", "") +
                ", version='" + version + '\'' +
                ", errorRegister=" + ByteUtil.toString(errorRegister) +
                ", sensorRegister=" + ByteUtil.toString(sensorRegister) +
                ", cassetteRegister=" + ByteUtil.toString(cassetteRegister) +
                ", rom=" + rom +
                ", billLength=" + ByteUtil.toString(billLength) +
                ", billThickness=" + ByteUtil.toString(billThickness) +
                ", cassetteStatus=" + ByteUtil.toString(cassetteStatus) +
                ", userData=" + Arrays.toString(userData) +
                ", model='" + model + '\'' +
                ", code='" + code + '\'' +
                ", reservation='" + reservation + '\'' +
                ", maxSheet='" + maxSheet + '\'' +
                ", machineSetting='" + machineSetting + '\'' +
                ", frontOption='" + frontOption + '\'' +
                ", rearOption='" + rearOption + '\'' +
                ", jamRetrySetting='" + jamRetrySetting + '\'' +
                ", bcsSensor='" + bcsSensor + '\'' +
                ", thicknessSettings='" + thicknessSettings + '\'' +
                ", romVersion='" + romVersion + '\'' +
                ", serial='" + serial + '\'' +
                '}';
    }
}
