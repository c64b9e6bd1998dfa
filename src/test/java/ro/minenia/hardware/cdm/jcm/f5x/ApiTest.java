package ro.minenia.hardware.cdm.jcm.f5x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        String info = api.getDeviceInfo().getData().toString();
        assertTrue(info, info.contains("model='F56'") && info.contains("romVersion='007'") && info.contains("serial='F5X0001234'"));

        Map<Integer, Integer> counts = new HashMap<>();
        counts.put(0, 3);
        counts.put(1, 60);
        OperationResult<DispenseResult> result = api.billCountAndTransport(counts);
        assertFalse(result.isOk());
        assertEquals(0x1100, result.getData().getErrorCode());
        assertEquals("{0=3, 1=50, 2=0, 3=0}", result.getData().getCountedBills().toString());
        assertEquals("{0=3, 1=60, 2=0, 3=0}", result.getData().getParamCountBills().toString());
    }
}
