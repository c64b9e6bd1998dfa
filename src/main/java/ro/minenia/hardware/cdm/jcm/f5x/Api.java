/*
 * Sends fixed command byte sequences to a cash dispenser through a Connector and turns each reply
 * into an OperationResult. Each public command builds its payload and passes it to sendCmd, which
 * calls the connector, parses the returned data field into the requested response class and pairs
 * it with the reply's first byte. Call open before any command. getConnector hands out the same
 * connector used here, so calls through either path share its synchronized methods.
 */
package ro.minenia.hardware.cdm.jcm.f5x;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;

import ro.minenia.hardware.cdm.jcm.f5x.model.OperationResult;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.BaseResponse;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.DeviceInfo;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.DispenseResult;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.InitResult;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.Status;

import ru.softlogic.io.serial.SerialPort;

public class Api {
    private final SerialPort port;
    private final Connector conn;
    private final Logger log;

    public Api(SerialPort port, Logger log){
        this.port = port;
        this.log = log;
        this.conn = new Connector(port, log);
    }

    /**
     * Keys 0 to 3 select the four positions, and a missing key counts as 0. Each size is sent
     * twice, 10 above and 10 below, so 150 gives 160 and 140. Each thickness is sent once, cut to
     * a byte.
     */
    public OperationResult<InitResult> init(Map<Integer, Integer> size, Map<Integer, Integer> thickness) throws IOException {
        return sendCmd(new byte[]{
                96,
                2,
                13,
                0,
                toSize(size.getOrDefault(0, 0), 10),
                toSize(size.getOrDefault(0, 0), -10),
                toSize(size.getOrDefault(1, 0), 10),
                toSize(size.getOrDefault(1, 0), -10),
                toSize(size.getOrDefault(2, 0), 10),
                toSize(size.getOrDefault(2, 0), -10),
                toSize(size.getOrDefault(3, 0), 10),
                toSize(size.getOrDefault(3, 0), -10),
                (byte)(int)thickness.getOrDefault(0, 0),
                (byte)(int)thickness.getOrDefault(1, 0),
                (byte)(int)thickness.getOrDefault(2, 0),
                (byte)(int)thickness.getOrDefault(3, 0),
                28
        }, InitResult.class, null);
    }

    public OperationResult<Status> cancel() throws IOException {
        return sendCmd(new byte[]{0, 16, 28}, Status.class, null);
    }

    public OperationResult<Status> getStatus() throws IOException {
        return sendCmd(new byte[]{0, 1, 28}, Status.class, null);
    }

    public OperationResult<DeviceInfo> getDeviceInfo() throws IOException {
        return sendCmd(new byte[]{96, 14, 1, 0, 28}, DeviceInfo.class, null);
    }

    /**
     * Keys 0 to 3 give the number of notes for each position, and a missing key means 0.
     */
    public OperationResult<DispenseResult> billCount(Map<Integer, Integer> counts) throws IOException {
        return sendCmd(createBillCmd(new byte[]{96, 3, 21, -28}, counts), DispenseResult.class, null);
    }

    public OperationResult<DispenseResult> billCountAndTransport(Map<Integer, Integer> counts) throws IOException {
        return sendCmd(createBillCmd(new byte[]{96, 9, 21, -28}, counts), DispenseResult.class, null);
    }

    public void open() throws IOException {
        port.open();
    }

    public void close(){
        port.close();
    }

    public Connector getConnector(){
        return conn;
    }

    /**
     * Appends 21 bytes to the header. After the header come two parity-marked digits per count (8
     * bytes), then a reject value of 10 for each nonzero count (8 bytes), then a marker of 2 for
     * each nonzero count (4 bytes), and 28 last. With the 4-byte headers the frame is 25 bytes. A
     * count of 1 is encoded as 0x30 0xB1. Counts must stay within 0 to 99, because only two
     * characters are copied.
     */
    private byte[] createBillCmd(byte[] cmd, Map<Integer, Integer> counts) {
        byte[] result = new byte[cmd.length + 21];
        result[result.length - 1] = 28;
        System.arraycopy(cmd, 0, result, 0, cmd.length);

        for (int i = 0; i < 4; i++) {
            int count = counts.getOrDefault(i, 0);
            int reject = count > 0 ? 10 : 0;
            if (count > 0) {
                result[cmd.length + 16 + i] = 2;
            }
            System.arraycopy(JCMF5XUtil.to2byteNumber(count), 0, result, cmd.length + i * 2, 2);
            System.arraycopy(JCMF5XUtil.to2byteNumber(reject), 0, result, cmd.length + 8 + i * 2, 2);
        }

        return result;
    }

    /**
     * A size of 0 stays 0, so an unset position is not turned into 10 or -10. Other results wrap
     * into a byte: 250 plus 10 is sent as 4.
     */
    private byte toSize(int size, int diff) {
        if (size == 0) {
            return 0;
        }
        return (byte) (size + diff);
    }

    /**
     * A null timeout uses the connector's default wait. The model class needs a no-argument
     * constructor, and any failure creating or parsing it is logged and rethrown as IOException.
     * Passing the Void model class skips parsing and leaves the data null.
     */
    private <T extends BaseResponse> OperationResult<T> sendCmd(byte[] data, Class<T> clazz, Integer timeout) throws IOException {
        byte[] res = timeout == null ? conn.sendCmd(data) : conn.sendCmd(data, timeout);
        T resData = null;
        if (clazz != ro.minenia.hardware.cdm.jcm.f5x.model.data.Void.class) {
            try {
                resData = clazz.newInstance();
                resData.parse(res);
            } catch (Exception e) {
                log.error("Error on parse result", e);
                throw new IOException("Error on parse result", e);
            }
        }
        // The status code is the first byte of the returned data field, read as unsigned, so it
        // lies in 0 to 255.
        return new OperationResult<>(res[0] & 255, resData);
    }
}
