/*
 * Decodes an initialization reply. The base parser fills the inherited fields first, and then a
 * 16-byte sensor-level block is cut from the same frame and decoded by SensorLevel. toString
 * prints both.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

import java.util.Arrays;

import ro.minenia.hardware.cdm.jcm.f5x.JCMF5XUtil;

import ru.softlogic.io.ByteUtil;

public class InitResult  extends BaseResponse {
    private SensorLevel sensorLevel;

    @Override
    public void parse(byte[] data) {

        if (data == null) return;
        super.parse(data);
        try {
            sensorLevel = new SensorLevel();
            // copyOfRange takes indexes 39 to 54, which is sixteen bytes. A frame of 39 to 54
            // bytes is zero-padded, and one shorter than 39 throws, which leaves the zero-filled
            // SensorLevel created just above.
            sensorLevel.parse(Arrays.copyOfRange(data, 39, 55));
        }catch (Exception e) {
        }


    }

    @Override
    public String toString() {

        return "InitResult{" +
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
                ", sensorLevel=" + sensorLevel +
                '}';
    }
}
