/*
 * Checks the two-digit number encoding, with its parity bit, and the frame checksum against known
 * values.
 */
package ro.minenia.hardware.cdm.jcm.f5x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CodecTest {

    @Test
    public void twoDigitNumbersCarryAnEvenParityBit() {
        // '0' (0x30) and '5' (0x35) have even bit counts, '1' (0x31) and '2' (0x32) odd ones
        assertArrayEquals(new byte[]{0x30, 0x35}, JCMF5XUtil.to2byteNumber(5));
        byte[] twelve = JCMF5XUtil.to2byteNumber(12);
        // The digits '1' and '2' have odd bit counts, so each gets the high bit: 0x31 | 0x80 =
        // 0xB1 and 0x32 | 0x80 = 0xB2.
        assertArrayEquals(new byte[]{(byte) 0xB1, (byte) 0xB2}, twelve);
        assertEquals(12, JCMF5XUtil.from2byteNumber(new byte[]{0, twelve[0], twelve[1]}, 1));
    }

    @Test
    public void crcIsKermit() {
        assertEquals(0x2189, Connector.crc("123456789".getBytes(StandardCharsets.US_ASCII)));
    }
}
