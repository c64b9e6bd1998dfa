/*
 * Extends the common response with per-box results of a count operation, decoded for boxes 0 to 3
 * from fixed offsets. The driver's dispense step reads the counted and rejected maps to build its
 * per-box results and the error fields to update jam state. Any decoding failure is rethrown as
 * IllegalArgumentException.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.minenia.hardware.cdm.jcm.f5x.JCMF5XUtil;

import ru.softlogic.io.ByteUtil;

public class DispenseResult extends BaseResponse {
    private Map<Integer, Integer> countedBills;
    private Map<Integer, Integer> rejectedBills;
    private Map<Integer, BoxStatistic> boxStatistic;
    private Map<Integer, Integer> paramCountBills;
    private Map<Integer, Integer> paramRejectBills;
    private Map<Integer, Integer> paramPickParams;
    private SensorLevel sensorLevel;

    @Override
    public void parse(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            // The maps are created fresh on each parse and, on success, hold keys 0 to 3 in box
            // order.
            super.parse(data);
            countedBills = new LinkedHashMap<>();
            rejectedBills = new LinkedHashMap<>();
            boxStatistic = new LinkedHashMap<>();
            paramCountBills = new LinkedHashMap<>();
            paramRejectBills = new LinkedHashMap<>();
            paramPickParams = new LinkedHashMap<>();
            for (int i = 0; i < 4; i++) {
                // Per box i, counted is read at 39+2i, rejected at 47+2i, a statistics block from
                // 55+16i, parameter counts at 120+2i and 128+2i, and one pick byte at 136+i. Box 1
                // thus reads counted at 41 and statistics from 71.
                countedBills.put(i, JCMF5XUtil.from2byteNumber(data, 39 + i * 2));
                rejectedBills.put(i, JCMF5XUtil.from2byteNumber(data, 47 + i * 2));
                BoxStatistic statistic = new BoxStatistic();
                // BoxStatistic reads only the first 12 bytes of each block.
                statistic.parse(Arrays.copyOfRange(data, 55 + i * 16, 70 + i * 16));
                boxStatistic.put(i, statistic);
                paramCountBills.put(i, JCMF5XUtil.from2byteNumber(data, 120 + i * 2));
                paramRejectBills.put(i, JCMF5XUtil.from2byteNumber(data, 128 + i * 2));
                paramPickParams.put(i, data[136 + i] & 0xFF);
            }
            sensorLevel = new SensorLevel();
            // Sensor levels come from bytes 140 to 155.
            sensorLevel.parse(Arrays.copyOfRange(data, 140, 156));
        } catch (Exception e) {
            // Wrapping keeps the cause while giving callers one exception type to catch; maps
            // already created may be partly filled.
            throw new IllegalArgumentException("Malformed dispense result", e);
        }
    }

    public Map<Integer, Integer> getCountedBills() {
        return countedBills;
    }

    public Map<Integer, Integer> getRejectedBills() {
        return rejectedBills;
    }

    public Map<Integer, BoxStatistic> getBoxStatistic() {
        return boxStatistic;
    }

    public Map<Integer, Integer> getParamCountBills() {
        return paramCountBills;
    }

    public Map<Integer, Integer> getParamRejectBills() {
        return paramRejectBills;
    }

    public Map<Integer, Integer> getParamPickParams() {
        return paramPickParams;
    }

    public SensorLevel getSensorLevel() {
        return sensorLevel;
    }

    @Override
    public String toString() {
        return "DispenseResult{" +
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
                ", countedBills=" + countedBills +
                ", rejectedBills=" + rejectedBills +
                ", boxStatistic=" + boxStatistic +
                ", paramCountBills=" + paramCountBills +
                ", paramRejectBills=" + paramRejectBills +
                ", paramPickParams=" + paramPickParams +
                ", sensorLevel=" + sensorLevel +
                '}';
    }
}
