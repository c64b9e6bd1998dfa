package ro.minenia.hardware.cdm.jcm.f5x.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.minenia.hardware.cdm.jcm.f5x.Api;
import ro.minenia.hardware.cdm.jcm.f5x.Factory;
import ro.minenia.hardware.cdm.jcm.f5x.model.data.Status;

import ru.softlogic.hardware.search.NotFoundException;
import ru.softlogic.hardware.search.Searchable;
import ru.softlogic.hdw.dev.cashdisp.CashDispenserDriver;
import ru.softlogic.hdw.handling.DeviceInfo;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.storage.io.Serializator;
import stub.F5xDevice;

public class DriverTest {
    private static final Logger log = LoggerFactory.getLogger("driver");

    private final Factory factory = new Factory();
    /**
     * Three cassettes of 50 notes, with cassette 3 not fitted; the field is not final so that a
     * test can replace it before start.
     */
    private F5xDevice line = new F5xDevice("COM2", 50, 50, 50);

    private CashDispenserDriver start() throws Exception {
        CashDispenserDriver driver = factory.create(line, new Serializator(), log);
        driver.start();
        driver.poll();
        return driver;
    }

    private static void assertBox(CashDispenserDriver driver, int box, int state, int flags) {
        // String.valueOf turns a cassette with no reported state into "null", which fails the
        // comparison instead of throwing.
        assertEquals("BoxState{state=" + state + ", flags=" + flags + "}", String.valueOf(driver.getBoxState(box)));
    }

    private static void assertState(CashDispenserDriver driver, int state) {
        assertEquals("BdsState{state=" + state + ", flags=0}", driver.getState().toString());
    }

    @Test
    public void describesTheDevice() {
        assertEquals("DeviceDescription{class=bdm, type=jcmf5x, name=jcmf5x}", factory.getDeviceDescription().toString());
    }

    @Test
    public void searchFindsTheDispenserWhereItAnswers() throws Exception {
        Searchable searchable = factory.createSearchable();
        assertEquals("[9600 Eight Even One]", Arrays.toString(searchable.getSearchParams(0)));
        assertNull(searchable.getSearchParams(1));
        assertSame(Factory.DESCRIPTION, searchable.search(line));
        try {
            // A bare SerialPort has nothing on the other end, so the search ends in
            // NotFoundException.
            searchable.search(new SerialPort("COM1"));
            fail("nothing answers on COM1");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void startIdentifiesTheDispenserAndSetsUpFittedCassettesOnly() throws Exception {
        // Cassette 1 is taken out before start, so only cassettes 0 and 2 are fitted when the
        // driver sets them up.
        line.takeOut(1);
        CashDispenserDriver driver = start();
        assertTrue(driver instanceof Driver);
        assertEquals("DeviceInfo{vendor=JCM, model=F56X, port=COM2, type=JCMF5x, class=bdm, firmware=07}",
                driver.getDeviceInfo().toString());
        Status status = new Api(line, log).getStatus().getData();
        // Lengths take two bytes per cassette and thicknesses one; only the fitted cassettes 0 and
        // 2 get nonzero values.
        assertArrayEquals(new byte[]{(byte) 130, 110, 0, 0, (byte) 143, 123, 0, 0}, status.getBillLength());
        assertArrayEquals(new byte[]{12, 0, 12, 0}, status.getBillThickness());
    }

    @Test
    public void dispenseCountsEachCassette() throws Exception {
        CashDispenserDriver driver = start();
        // The result holds one entry for each of the four cassettes, although only three counts
        // are passed.
        assertEquals("[BoxDispense{dispensed=3, picked=3, rejected=0}, BoxDispense{dispensed=0, picked=0, rejected=0}, "
                        + "BoxDispense{dispensed=2, picked=2, rejected=0}, BoxDispense{dispensed=0, picked=0, rejected=0}]",
                Arrays.toString(driver.dispense(new int[]{3, 0, 2})));
        try {
            // Cassette 3 is not fitted here, so this dispense is refused with an IOException.
            driver.dispense(new int[]{0, 0, 0, 1});
            fail("cassette 3 is not fitted");
        } catch (IOException expected) {
        }
    }

    @Test
    public void cassetteThatRunsShortIsEmptyUntilPutBack() throws Exception {
        CashDispenserDriver driver = start();
        // Cassette 2 holds 50, so asking for 60 gives 50 dispensed and picked, with none rejected.
        assertEquals("BoxDispense{dispensed=50, picked=50, rejected=0}", driver.dispense(new int[]{0, 0, 60})[2].toString());
        driver.poll();
        // After the poll the short cassette reports state 2 with flag 1, the unfitted cassette 3
        // state 1, and the full cassette 0 state 0.
        assertBox(driver, 0, 0, 0);
        assertBox(driver, 2, 2, 1);
        assertBox(driver, 3, 1, 0);
        // Taking the empty cassette out gives it the same state as the unfitted cassette 3;
        // putting it back with 50 notes returns it to 0.
        line.takeOut(2);
        driver.poll();
        assertBox(driver, 2, 1, 0);
        line.putBack(2, 50);
        driver.poll();
        assertBox(driver, 2, 0, 0);
        assertState(driver, 0);
    }

    @Test
    public void allCassettesEmptyIsReported() throws Exception {
        // Four cassettes of one note each; asking two from each in turn empties all of them before
        // the poll.
        line = new F5xDevice("COM2", 1, 1, 1, 1);
        CashDispenserDriver driver = start();
        for (int i = 0; i < 4; i++) {
            int[] counts = new int[4];
            counts[i] = 2;
            driver.dispense(counts);
        }
        driver.poll();
        assertState(driver, -3);
    }

    @Test
    public void jamIsReported() throws Exception {
        CashDispenserDriver driver = start();
        // With cassette 2 jammed, the next dispense from it leaves the device in state 1 and
        // cassette 2 in state 3, while the others stay at 0.
        line.jam(2);
        driver.dispense(new int[]{1, 0, 1});
        driver.poll();
        assertState(driver, 1);
        assertBox(driver, 0, 0, 0);
        assertBox(driver, 1, 0, 0);
        assertBox(driver, 2, 3, 0);
        // A clean dispense from cassette 0 clears the device state, but cassette 2 still shows
        // state 3 and can still be asked for notes.
        driver.dispense(new int[]{1});
        driver.poll();
        assertState(driver, 0);
        assertBox(driver, 2, 3, 0);
        line.jam(2);
        driver.dispense(new int[]{0, 0, 1});
        driver.poll();
        assertState(driver, 1);
        line.setConnected(false);
        driver.poll();
        line.setConnected(true);
        driver.poll();
        assertState(driver, 0);
    }

    @Test
    public void errorCodesAreExplained() throws Exception {
        Driver driver = (Driver) factory.create(line, new Serializator(), log);
        assertEquals("Cassette 3 is out of notes", driver.getErrorAsStr(0x2100));
        assertEquals("Bill jam", driver.getErrorAsStr(0x7802));
        // A code with no text gives "err" followed by the code's hex digits: 0x1234 becomes
        // err1234.
        assertEquals("err1234", driver.getErrorAsStr(0x1234));
    }

    @Test
    public void lostLineIsOpenedAndIdentifiedAgain() throws Exception {
        CashDispenserDriver driver = start();
        DeviceInfo before = driver.getDeviceInfo();
        line.setConnected(false);
        driver.poll();
        line.setConnected(true);
        driver.poll();
        // After the lost line the driver holds a new DeviceInfo, which shows that it identified
        // the device again.
        assertNotSame(before, driver.getDeviceInfo());
        assertEquals("BoxDispense{dispensed=1, picked=1, rejected=0}", driver.dispense(new int[]{1})[0].toString());
    }
}
