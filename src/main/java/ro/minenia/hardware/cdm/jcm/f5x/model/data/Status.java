/*
 * Status reply that reuses the base parsing unchanged and only adds a text form.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

import ro.minenia.hardware.cdm.jcm.f5x.JCMF5XUtil;

import ru.softlogic.io.ByteUtil;

public class Status extends BaseResponse {

    @Override
    public String toString() {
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
