/*
 * Carries out the serial exchange for one command. sendCmd runs a DLE ENQ / DLE ACK handshake,
 * writes the frame from buildCommand and waits for DLE ACK. readPack then waits for the device's
 * own DLE ENQ, acknowledges it and reads one reply frame, returning its data field. A frame is DLE
 * STX, a big-endian 2-byte length, the data, DLE ETX, and a little-endian CRC from crc covering
 * length through ETX. The sendCmd methods are synchronized, so exchanges through one instance
 * cannot interleave on the port.
 */
package ro.minenia.hardware.cdm.jcm.f5x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.softlogic.io.ByteUtil;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.system.util.ThreadUtil;

public class Connector {
    public final static byte STX = 0x02;
    public final static byte ETX = 0x03;
    public final static byte ENQ = 0x05;
    public final static byte ACK = 0x06;
    public final static byte DLE = 0x10;
    public final static byte NAK = 0x15;

    /**
     * Default wait given to port.setTimeout. It is used by the one-argument sendCmd and for most
     * reads in readPack.
     */
    private final static int TIMEOUT = 5000;

    private final SerialPort port;
    private final Logger log;

    public Connector(SerialPort port, Logger log) {
        this.port = port;
        this.log = log;
    }

    /**
     * send command
     * @param data
     * @return return data field
     * @throws IOException
     */
    public synchronized byte[] sendCmd(byte[] data) throws IOException{
        return sendCmd(data, TIMEOUT);
    }

    /**
     * send command
     * @param data
     * @param timeout
     * @return return data field
     * @throws IOException
     */
    public synchronized byte[] sendCmd(byte[] data, int timeout) throws IOException {
        byte b;
        Exception last = null;
        boolean accepted = false;
        // Up to three attempts. A wrong handshake byte, a NAK or a busy reply moves on to the next
        // attempt, and a transport exception first reopens the port.
        for (int i = 0; i < 3; i++) {
            try {/* try to send command 3 times */
                // Pending input is read before the handshake, so a leftover byte is not taken for
                // the device's answer.
                if (port.avaliable() > 0){
                    port.read();
                }
                /* try to prepare device for recieve command */
                log.trace(">>" + ByteUtil.toString(new byte[]{DLE, ENQ}));
                port.write(new byte[]{DLE, ENQ});
                // Set after the write, this timeout governs the reads that follow in this attempt,
                // including the first DLE wait in readPack.
                port.setTimeout(timeout); // set wait timeout for device response

                b = (byte) port.readByte();
                log.trace("<<" + ByteUtil.toString(new byte[]{b}));
                if (b != DLE) {
                    log.debug("Unknown state. Get " + ByteUtil.toString(new byte[]{b}) + " but need " + ByteUtil.toString(new byte[]{DLE}));
                    continue;
                }
                b = (byte) port.readByte();
                log.trace("<<" + ByteUtil.toString(new byte[]{b}));
                if (b == ACK) {/* device ready to recieve command */
                    /* send command */
                    byte[] pack = buildCommand(data);
                    log.trace(">>" + ByteUtil.toString(pack));
                    port.write(pack);

                    b = (byte) port.readByte();
                    log.trace("<<" + ByteUtil.toString(new byte[]{b}));
                    if (b != DLE) {
                        log.debug("Unknown state. Get " + ByteUtil.toString(new byte[]{b}) + " but need " + ByteUtil.toString(new byte[]{DLE}));
                        continue;
                    }
                    b = (byte) port.readByte();
                    log.trace("<<" + ByteUtil.toString(new byte[]{b}));
                    // The device rejected the frame. Pausing a second before the next attempt
                    // gives it time before the handshake repeats.
                    if (b == NAK) {/* device not recieve command */
                        log.debug("Get NAK");
                        ThreadUtil.sleep(1000);
                        continue;
                    }
                    // Any byte other than NAK here is only logged, and the command still counts as
                    // received.
                    if (b != ACK) {
                        log.debug("Unknown state. Get " + ByteUtil.toString(new byte[]{b}) + " but need " + ByteUtil.toString(new byte[]{ACK}));
                    }
                    // Set before readPack, so a failure while reading the reply is reported
                    // instead of sending the command again.
                    accepted = true;
                    return readPack();
                } else {
                    log.debug("Device busy. Get " + ByteUtil.toString(new byte[]{b}) + " but need " + ByteUtil.toString(new byte[]{ACK}));
                }
            } catch (Exception ex) {/* error on transport. */
                // Reopen failures are ignored, and the next attempt finds out whether the port
                // works.
                log.debug(ex.getMessage(), ex);
                last = ex;
                try {
                    port.reopen();/* try to reconnect device */
                } catch (Exception exc) {
                }
                if (accepted) {/* the device took the command: sending it again could repeat it */
                    throw new IOException("No answer to the command", ex);
                }
            }
        }
        throw new IOException("Can't send command for 2 times", last);
    }

    /**
     * Where the next pass of readPack starts. ENQ waits for the device's DLE ENQ announcement, and
     * DATA expects the DLE STX frame.
     */
    private enum ReceiveState{
        ENQ,
        DATA
    }
    /**
     * func for read packet from device
     * @return data field
     * @throws IOException
     */
    private byte[] readPack() throws IOException {
        byte b;
        ByteArrayOutputStream controlBlock;
        ReceiveState state = ReceiveState.ENQ;
        // Three passes in all, shared by every retry path. Each NAK sent, unexpected byte or
        // repeated ENQ uses one pass, and running out throws ProtocolException.
        for (int i = 0; i < 3; i++) {
            if (state == ReceiveState.ENQ) {
                try {
                    readDLE();
                } catch (IOException ex){
                    log.debug("Timeout on read DLE. Send [DLE, NAK]");
                    port.write( new byte[]{DLE, NAK} );
                    continue;
                }
                try {
                    // From here on, reads use the fixed TIMEOUT instead of the caller's value.
                    port.setTimeout(TIMEOUT);
                    b = (byte) port.readByte();
                } catch (IOException ex){
                    log.debug("Timeout on read DLE. Send [DLE, NAK]");
                    port.write( new byte[]{DLE, NAK} );
                    continue;
                }
                log.trace("<<" + ByteUtil.toString(new byte[]{b}));
                if (b != ENQ) {
                    log.debug("Unknown state. Get " + ByteUtil.toString(new byte[]{b}) + " but need " + ByteUtil.toString(new byte[]{ENQ}));
                    continue;
                }
                log.trace(">>" + ByteUtil.toString(new byte[]{DLE, ACK}));
                port.write(new byte[]{DLE, ACK});
            }
            // Once a pass reaches this point it stays in DATA, so after a bad frame or CRC the
            // next pass expects the device to resend the frame. Only failures before STX fall back
            // to ENQ.
            state = ReceiveState.DATA;
            try {
                readDLE();
            } catch (IOException ex) {
                log.debug("Timeout on read DLE. Send [DLE, NAK]");
                port.write(new byte[]{DLE, NAK});
                state = ReceiveState.ENQ;
                continue;
            }
            try {
                b = (byte) port.readByte();
            } catch (IOException ex){
                log.debug("Timeout on read DLE. Send [DLE, NAK]");
                log.trace(">>" + ByteUtil.toString(new byte[]{DLE, NAK}));
                port.write(new byte[]{DLE, NAK});
                state = ReceiveState.ENQ;
                continue;
            }
            log.trace("<<" + ByteUtil.toString(new byte[]{b}));
            if (b == STX) {
                try {
                    // Collects the length, data, DLE and ETX bytes as received, which is the same
                    // span buildCommand gives to crc.
                    controlBlock = new ByteArrayOutputStream();
                    byte[] lenBytes = port.read(2);
                    log.trace("<<" + ByteUtil.toString(lenBytes));
                    controlBlock.write(lenBytes);

                    // The length is big-endian: bytes 0x00 0x0C mean 12 data bytes follow.
                    int len = JCMF5XUtil.getShort(lenBytes, 0);
                    log.debug("Data len {}", len);
                    byte[] dataBytes = port.read(len);
                    log.trace("<<" + ByteUtil.toString(dataBytes));
                    controlBlock.write(dataBytes);

                    b = (byte) port.readByte();
                    log.trace("<<" + ByteUtil.toString(new byte[]{b}));
                    if (b != DLE) {
                        log.trace(">>" + ByteUtil.toString(new byte[]{DLE, NAK}));
                        port.write(new byte[]{DLE, NAK});
                        continue;
                    }
                    controlBlock.write(b);

                    b = (byte) port.readByte();
                    log.trace("<<" + ByteUtil.toString(new byte[]{b}));
                    if (b != ETX) {
                        log.trace(">>" + ByteUtil.toString(new byte[]{DLE, NAK}));
                        port.write(new byte[]{DLE, NAK});
                        continue;
                    }
                    controlBlock.write(b);

                    byte[] crcBytes = port.read(2);
                    log.trace("<<" + ByteUtil.toString(crcBytes));
                    // The CRC arrives low byte first, so 0x34 0x12 reads as 0x1234.
                    int crc = JCMF5XUtil.getUnsignedShortLE(crcBytes, 0);

                    int calculatedCRC = crc(controlBlock.toByteArray());
                    if (crc != calculatedCRC) {
                        log.debug("CRC wrong. Read {} but must be {}", crc, calculatedCRC);
                        log.trace(">>" + ByteUtil.toString(new byte[]{DLE, NAK}));
                        port.write(new byte[]{DLE, NAK});
                        continue;
                    }
                    log.trace(">>" + ByteUtil.toString(new byte[]{DLE, ACK}));
                    port.write(new byte[]{DLE, ACK});

                    // Only the data field is returned; the length, markers and CRC are dropped
                    // once checked.
                    return dataBytes;
                } catch (IOException ex) {
                    log.debug("Timeout on read DLE. Send [DLE, NAK]");
                    log.trace(">>" + ByteUtil.toString(new byte[]{DLE, NAK}));
                    port.write(new byte[]{DLE, NAK});
                    continue;
                }
            } else if (b != ENQ) {
                // A stray DLE or an unknown byte is only logged. ETX, ACK or NAK is also answered
                // with DLE NAK. Either way the pass is used up.
                if (b == DLE) {
                    log.debug("Read DLE. ???");
                } else if (b == ETX || b == ACK || b == NAK) {
                    log.debug("Read {}", ByteUtil.toString(new byte[]{b}));
                    log.trace(">>" + ByteUtil.toString(new byte[]{DLE, NAK}));
                    port.write(new byte[]{DLE, NAK});
                } else {
                    log.debug("Unknown state. Get " + ByteUtil.toString(new byte[]{b}) + " but need " + ByteUtil.toString(new byte[]{ENQ}));
                }
            } else {
                // A repeated DLE ENQ is acknowledged again. The state stays DATA, so the next pass
                // reads the frame.
                log.debug("Read ENQ");
                log.trace(">>" + ByteUtil.toString(new byte[]{DLE, ACK}));
                port.write(new byte[]{DLE, ACK});
            }
        }
        throw new ProtocolException("Can't read answer for 3 times");
    }

    /**
     * Skips up to 2000 bytes that are not DLE and returns at the first DLE. A failed port read
     * propagates from here, and using up the count throws RuntimeException.
     */
    private void readDLE() throws IOException {
        byte b;
        for (int k = 0; k < 2000; k++) {
            b = (byte) port.readByte();
            log.trace("<<" + ByteUtil.toString(new byte[]{b}));
            if (b == DLE) {
                return;
            } else {
                log.debug("Unknown state. Get " + ByteUtil.toString(new byte[]{b}) + " but need " + ByteUtil.toString(new byte[]{DLE}));
            }
        }
        throw new RuntimeException("DLE not read for 2000 times");
    }

    /**
     * Builds a frame of 8 bytes plus the data. For data {0,1,28} it gives 11 bytes: 10 02 00 03 00
     * 01 1C 10 03 and two CRC bytes. Null data gives an empty frame with length 0.
     */
    private byte[] buildCommand(byte[] data) {
        int dataLen = data == null ? 0 : data.length;
        byte[] res = new byte[8 + dataLen];
        res[0] = DLE;
        res[1] = STX;
        System.arraycopy(JCMF5XUtil.getInt16Bytes(dataLen), 0, res, 2, 2);
        if (data != null) {
            System.arraycopy(data, 0, res, 4, dataLen);
        }

        res[res.length - 4] = DLE;
        res[res.length - 3] = ETX;
        // The range stops before the CRC slot, so it covers the length, data, DLE and ETX bytes.
        int crc = crc(Arrays.copyOfRange(res, 2, res.length - 2));
        System.arraycopy(JCMF5XUtil.getInt16BytesLE(crc), 0, res, res.length - 2, 2);
        return res;
    }

    /**
     * Feeds each byte least significant bit first into a shift register with polynomial 0x1021,
     * starting at zero. It then bit-reverses the register, giving a value in 0 to 65535. An empty
     * array gives 0.
     */
    public static int crc(byte[] data){
        int crc = 0;
        boolean bit;
        boolean c15;

        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < 8; j++) {
                bit   = (((data[i] >> j) & 1) == 1);
                c15   = (((crc >> 15) & 1) == 1);
                // The shift lets bits climb past bit 15 of the int. Only bit 15 is tested, and the
                // final reverse with >>> 16 keeps the reversed low 16 bits, so the extra bits
                // never reach the result.
                crc <<= 1;
                if (c15 ^ bit) crc ^= 0x1021;
            }
        }
        return (Integer.reverse(crc) >>> 16);
    }
}
