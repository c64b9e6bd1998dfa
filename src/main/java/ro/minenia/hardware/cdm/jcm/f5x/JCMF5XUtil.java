/*
 * Byte conversions for the protocol: two-digit ASCII numbers with a parity bit in bit 7, and
 * 16-bit values in big- and little-endian order.
 */
package ro.minenia.hardware.cdm.jcm.f5x;

public class JCMF5XUtil {
    /**
     * Clears bit 7 of both bytes and parses them as decimal digits, so 0xB1 0x32 gives 12.
     * Non-digit bytes throw NumberFormatException.
     */
    public static int from2byteNumber(byte[] src, int idx) {
        return Integer.parseInt(
                new String(new byte[]{
                        (byte)(src[idx] & 0x7F),
                        (byte)(src[idx + 1] & 0x7F)
                })
        );
    }

    /**
     * Pads the value to two decimal digits and sets bit 7 on each digit with an odd number of one
     * bits, giving even parity. For 1 the result is 0x30 0xB1, since 0x31 has three bits set.
     */
    public static byte[] to2byteNumber(int value) {
        byte[] result = String.format("%02d", value).getBytes();
        if (Integer.bitCount(result[0]) % 2 != 0) {
            result[0] |= 0x80;
        }
        if (Integer.bitCount(result[1]) % 2 != 0) {
            result[1] |= 0x80;
        }

        return result;
    }

    /**
     * Reads big-endian and signed, so 0xFF 0xFE gives -2, which getUnsignedShort turns into 65534.
     */
    public static short getShort(byte[] b, int index) {
        return (short) (((b[index] & 0xFF) << 8) | (b[index + 1] & 0xFF));
    }

    public static short getShortLE(byte[] b, int index) {
        return (short) ((b[index] & 0xFF) | ((b[index + 1] & 0xFF) << 8));
    }

    public static int getUnsignedShort(byte[] b, int index) {
        return getShort( b, index ) & 0xFFFF;
    }

    public static int getUnsignedShortLE(byte[] b, int index) {
        return getShortLE( b, index ) & 0xFFFF;
    }

    public static byte[] getInt16Bytes(int value) {
        return new byte[]{
                (byte)((value >>> 8) & 0xFF),
                (byte)(value & 0xFF)
        };
    }

    public static byte[] getInt16BytesLE(int value) {
        return new byte[]{
                (byte)(value & 0xFF),
                (byte)((value >>> 8) & 0xFF)
        };
    }
}
