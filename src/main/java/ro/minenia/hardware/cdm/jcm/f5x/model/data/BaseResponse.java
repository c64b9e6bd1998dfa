/*
 * Holds the fields common to device responses, decoded by parse from fixed byte offsets of a raw
 * frame, and serves as the base for response types that read further into the same frame. equals
 * compares every decoded field except rom, and compares arrays by content.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import ro.minenia.hardware.cdm.jcm.f5x.JCMF5XUtil;

import ru.softlogic.io.ByteUtil;

public class BaseResponse implements IData {
    protected int errorCode;
    protected int errorAddress;
    protected String version;
    protected byte[] errorRegister;
    protected byte[] sensorRegister;
    /**
     * One byte per box in box order; the driver reads bit 0x10 as cassette absent and bit 0x80 as
     * near-empty.
     */
    protected byte[] cassetteRegister;
    protected int rom;
    protected byte[] billLength;
    protected byte[] billThickness;
    protected byte[] cassetteStatus;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a BaseResponse
        // with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        BaseResponse that = (BaseResponse) o;
        if (errorCode != that.errorCode) return false;
        if (errorAddress != that.errorAddress) return false;
        if (!Objects.equals(version, that.version)) return false;
        if (!Arrays.equals(errorRegister, that.errorRegister)) return false;
        if (!Arrays.equals(sensorRegister, that.sensorRegister)) return false;
        if (!Arrays.equals(cassetteRegister, that.cassetteRegister)) return false;
        if (!Arrays.equals(billLength, that.billLength)) return false;
        if (!Arrays.equals(billThickness, that.billThickness)) return false;
        return Arrays.equals(cassetteStatus, that.cassetteStatus);
    }

    @Override
    public void parse(byte[] data) {
        // A null frame leaves all fields as they were.
        if (data == null) {
            return;
        }
        // Offsets are fixed: bytes 3-4 error code, 5-6 error address, 7-8 ASCII version, 9-11
        // error register, 12-17 sensor register, 18-21 cassette register, 22 ROM, 23-30 bill
        // length, 31-34 bill thickness and 35-38 cassette status.
        errorCode = JCMF5XUtil.getUnsignedShort(data, 3);
        errorAddress = JCMF5XUtil.getUnsignedShort(data, 5);
        version = new String(data, 7, 2, StandardCharsets.US_ASCII).trim();
        errorRegister = Arrays.copyOfRange(data, 9, 12);
        sensorRegister = Arrays.copyOfRange(data, 12, 18);
        cassetteRegister = Arrays.copyOfRange(data, 18, 22);
        // Masking with 0xFF gives 0 to 255, so byte 0xC8 reads as 200 rather than -56.
        rom = data[22] & 0xFF;
        billLength = Arrays.copyOfRange(data, 23, 31);
        billThickness = Arrays.copyOfRange(data, 31, 35);
        cassetteStatus = Arrays.copyOfRange(data, 35, 39);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorAddress() {
        return errorAddress;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The getters return the stored arrays themselves, so changing one changes this response.
     */
    public byte[] getErrorRegister() {
        return errorRegister;
    }

    public byte[] getSensorRegister() {
        return sensorRegister;
    }

    public byte[] getCassetteRegister() {
        return cassetteRegister;
    }

    public int getRom() {
        return rom;
    }

    public byte[] getBillLength() {
        return billLength;
    }

    public byte[] getBillThickness() {
        return billThickness;
    }

    public byte[] getCassetteStatus() {
        return cassetteStatus;
    }

    @Override
    public String toString() {
        // Codes are shown as two hex bytes with the separating space removed.
        return "StatusInfo{" +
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
                '}';
    }
}
