package ro.minenia.hardware.cdm.jcm.f5x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import ro.minenia.hardware.cdm.jcm.f5x.model.OperationResult;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.DispenseResult;
import stub.F5xDevice;

public class ApiTest {
    private final Api api = new Api(new F5xDevice("COM2", 50, 50), LoggerFactory.getLogger("api"));

    @Test
    public void answersAreParsed() throws Exception {
        api.open();
        assertTrue(api.cancel().isOk());
        // The device data is checked through its toString text, so these substrings follow that
        // format.
        String info = api.getDeviceInfo().getData().toString();
        assertTrue(info, info.contains("model='F56'") && info.contains("romVersion='007'") && info.contains("serial='F5X0001234'"));

        Map<Integer, Integer> counts = new HashMap<>();
        counts.put(0, 3);
        counts.put(1, 60);
        // Cassette 1 holds 50 notes and 60 are asked, so the count ends abnormally: isOk is false
        // because the answer's first byte is ABNORMAL_END, the counted map shows the 50 actually
        // counted, and the echoed request fills cassettes 2 and 3 with 0.
        OperationResult<DispenseResult> result = api.billCountAndTransport(counts);
        assertFalse(result.isOk());
        assertEquals(0x1100, result.getData().getErrorCode());
        assertEquals("{0=3, 1=50, 2=0, 3=0}", result.getData().getCountedBills().toString());
        assertEquals("{0=3, 1=60, 2=0, 3=0}", result.getData().getParamCountBills().toString());
    }

    @Test
    public void shortCountAnswerIsAnError() throws Exception {
        F5xDevice line = new F5xDevice("COM2", 50, 50) {
            @Override
            protected void receive(byte[] data) {
                if (data.length == 164) { /* the count answer, cut short after the counts of boxes 0 and 1 */
                    // The new length is 51: 4 header bytes, 43 data bytes, DLE and ETX, then two
                    // CRC bytes. Byte 3 carries the data length, and the CRC covers indices 2 to
                    // 48 and is stored low byte first.
                    data = Arrays.copyOf(data, 4 + 43 + 4);
                    data[3] = 43;
                    data[47] = Connector.DLE;
                    data[48] = Connector.ETX;
                    int crc = Connector.crc(Arrays.copyOfRange(data, 2, 49));
                    data[49] = (byte) crc;
                    data[50] = (byte) (crc >> 8);
                }
                super.receive(data);
            }
        };
        Api api = new Api(line, LoggerFactory.getLogger("api"));
        api.open();
        Map<Integer, Integer> counts = new HashMap<>();
        counts.put(0, 3);
        counts.put(1, 2);
        try {
            api.billCount(counts);
            fail("the answer lacks the rejected notes");
        } catch (IOException expected) {
        }
    }
}
