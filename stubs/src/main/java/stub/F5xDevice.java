/*
 * Stand-in for a JCM F5x bill dispenser, which can't be had here: a serial line (the SerialPort
 * stand-in) whose other end is a simulated F5x with up to four cassettes. Only a test's or a run's
 * own call jams a cassette, takes one out or puts it back, or cuts the line.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ru.softlogic.io.serial.SerialPort;

public class F5xDevice extends SerialPort {
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final byte ENQ = 0x05;
    private static final byte ACK = 0x06;
    private static final byte DLE = 0x10;
    private static final byte NAK = 0x15;
    private static final int ROM_VERSION = 7;
    private static final int NEAR_EMPTY = 10;

    private final int[] notes = new int[4];
    private final boolean[] fitted = new boolean[4];
    private final boolean[] jammed = new boolean[4];
    private final byte[] lastInit = new byte[12];
    private boolean connected = true;
    private byte[] answer;
    private boolean answerSent;

    /** One number of notes for each fitted cassette, from the first slot on. */
    public F5xDevice(String name, int... notes) {
        super(name);
        for (int i = 0; i < notes.length; i++) {
            this.notes[i] = notes[i];
            fitted[i] = true;
        }
    }

    /** The next count that reaches this cassette stops there with a bill jam. */
    public void jam(int box) {
        jammed[box] = true;
    }

    public void takeOut(int box) {
        fitted[box] = false;
    }

    public void putBack(int box, int notes) {
        fitted[box] = true;
        this.notes[box] = notes;
    }

    /** A cut line drops all that is written to it, so that reads time out. */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    protected void transmit(byte[] data) {
        if (!connected || data.length < 2 || data[0] != DLE) {
            return;
        }
        if (data[1] == ENQ) {
            receive(new byte[]{DLE, ACK});
        } else if (data[1] == STX) {
            takeCommand(data);
        } else if (data[1] == ACK && answer != null) {
            if (answerSent) {
                answer = null;
            } else {
                answerSent = true;
                receive(answer);
            }
        } else if (data[1] == NAK && answerSent) {
            receive(answer);
        }
    }

    private void takeCommand(byte[] frame) {
        int end = 4 + ((frame[2] & 0xFF) << 8 | frame[3] & 0xFF);
        if (frame.length != end + 4 || frame[end] != DLE || frame[end + 1] != ETX
                || crc(frame, 2, end + 2) != ((frame[end + 2] & 0xFF) | (frame[end + 3] & 0xFF) << 8)) {
            receive(new byte[]{DLE, NAK});
            return;
        }
        // The answer is built at once, with no time taken for moving bills as a real dispenser
        // would need.
        answer = frame(answer(Arrays.copyOfRange(frame, 4, end)));
        answerSent = false;
        receive(new byte[]{DLE, ACK, DLE, ENQ});
    }

    private byte[] answer(byte[] cmd) {
        switch ((cmd[0] & 0xFF) << 8 | cmd[1] & 0xFF) {
            case 0x6002: /* init: bill lengths and thicknesses */
                System.arraycopy(cmd, 4, lastInit, 0, lastInit.length);
                return status(cmd, 55);
            case 0x600E: /* device info */
                byte[] info = status(cmd, 132);
                // Model, ROM version and serial number are fixed values in this stub, while a real
                // F5x reports its own.
                ascii(info, 80, "F56");
                ascii(info, 106, String.format("%03d", ROM_VERSION));
                ascii(info, 112, "F5X0001234");
                return info;
            case 0x6003: /* count */
            case 0x6009: /* count and transport */
                return count(cmd);
            default: /* status (00 01), cancel (00 10) */
                return status(cmd, 39);
        }
    }

    private byte[] count(byte[] cmd) {
        int[] counted = new int[4];
        int error = 0;
        for (int i = 0; i < 4 && error == 0; i++) {
            int asked = number(cmd, 4 + i * 2);
            if (asked > 0 && jammed[i]) {
                jammed[i] = false;
                error = 0x7800 | i;
            } else {
                counted[i] = Math.min(asked, fitted[i] ? notes[i] : 0);
                notes[i] -= counted[i];
                if (counted[i] < asked) {
                    error = i << 12 | 0x0100;
                }
            }
        }
        byte[] res = status(cmd, 156);
        if (error != 0) {
            res[0] = (byte) 0xF0;
            res[3] = (byte) (error >> 8);
            res[4] = (byte) error;
        }
        if (error >> 8 == 0x78) {
            res[9] = 0x02; /* bill jam */
        }
        for (int i = 0; i < 4; i++) {
            digits(res, 39 + i * 2, counted[i]);
            // Rejected bills are always reported as zero here, so no count ever shows notes going
            // to the reject box.
            digits(res, 47 + i * 2, 0);
        }
        System.arraycopy(cmd, 4, res, 120, 16); /* the count and reject limits asked for */
        return res;
    }

    private byte[] status(byte[] cmd, int length) {
        byte[] res = new byte[length];
        res[0] = (byte) 0xE0;
        res[1] = cmd[1];
        res[2] = (byte) (length - 3);
        ascii(res, 7, "10");
        for (int i = 0; i < 4; i++) {
            res[18 + i] = (byte) (!fitted[i] ? 0x10 : notes[i] <= NEAR_EMPTY ? 0x80 : 0x00);
        }
        res[22] = ROM_VERSION;
        System.arraycopy(lastInit, 0, res, 23, lastInit.length);
        return res;
    }

    private static void ascii(byte[] res, int index, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, res, index, bytes.length);
    }

    /** Two ASCII digits, each with the top bit set where needed for an even number of ones. */
    private static void digits(byte[] res, int index, int value) {
        res[index] = parity('0' + value / 10);
        res[index + 1] = parity('0' + value % 10);
    }

    private static byte parity(int c) {
        return (byte) (Integer.bitCount(c) % 2 == 0 ? c : c | 0x80);
    }

    private static int number(byte[] data, int index) {
        return ((data[index] & 0x7F) - '0') * 10 + (data[index + 1] & 0x7F) - '0';
    }

    private static byte[] frame(byte[] data) {
        byte[] res = new byte[data.length + 8];
        res[0] = DLE;
        res[1] = STX;
        res[2] = (byte) (data.length >> 8);
        res[3] = (byte) data.length;
        System.arraycopy(data, 0, res, 4, data.length);
        res[res.length - 4] = DLE;
        res[res.length - 3] = ETX;
        int crc = crc(res, 2, res.length - 2);
        res[res.length - 2] = (byte) crc;
        res[res.length - 1] = (byte) (crc >> 8);
        return res;
    }

    /** CRC-16/KERMIT */
    private static int crc(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8408 : crc >>> 1;
            }
        }
        return crc;
    }
}
