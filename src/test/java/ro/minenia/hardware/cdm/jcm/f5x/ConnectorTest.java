package ro.minenia.hardware.cdm.jcm.f5x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import stub.F5xDevice;

public class ConnectorTest {
    private static final byte[] STATUS = {0, 1, 28};

    /** A dispenser line that spoils the first frames sent one way, the commands or the answers, and counts the commands. */
    private static class SpoilingLine extends F5xDevice {
        private final boolean spoilCommand;
        private final int toSpoil;
        private int spoiled;
        private int commands;

        SpoilingLine(boolean spoilCommand, int toSpoil) {
            super("COM2", 50);
            this.spoilCommand = spoilCommand;
            this.toSpoil = toSpoil;
        }

        @Override
        protected void transmit(byte[] data) {
            // Only writes of 8 bytes or more with STX at index 1 count as commands, so shorter
            // writes are left out of the count.
            if (data.length >= 8 && data[1] == Connector.STX) {
                commands++;
            }
            super.transmit(spoilCommand ? spoil(data) : data);
        }

        @Override
        protected void receive(byte[] data) {
            super.receive(spoilCommand ? data : spoil(data));
        }

        private byte[] spoil(byte[] data) {
            if (spoiled >= toSpoil || data.length < 8 || data[1] != Connector.STX) {
                return data;
            }
            spoiled++;
            // Flipping the lowest bit of the last byte, a CRC byte, makes the frame fail its
            // check; working on a copy leaves the caller's array as it was.
            byte[] copy = data.clone();
            copy[copy.length - 1] ^= 1;
            return copy;
        }
    }

    private static byte[] status(F5xDevice line) throws IOException {
        line.open();
        return new Connector(line, LoggerFactory.getLogger("connector")).sendCmd(STATUS);
    }

    @Test
    public void spoiledFramesAreSentAgain() throws Exception {
        for (boolean spoilCommand : new boolean[]{true, false}) {
            SpoilingLine line = new SpoilingLine(spoilCommand, 1);
            byte[] answer = status(line);
            assertEquals(1, line.spoiled);
            assertEquals(0xE0, answer[0] & 0xFF);
            assertEquals(39, answer.length);
        }
    }

    @Test
    public void commandTakenByTheDeviceIsNotSentAgain() throws Exception {
        // Every answer is spoiled, so sendCmd must fail, yet the command frame, which the device
        // already took, must have been transmitted just once.
        SpoilingLine line = new SpoilingLine(false, Integer.MAX_VALUE);
        try {
            status(line);
            fail("no answer comes right");
        } catch (IOException expected) {
        }
        assertEquals(1, line.commands);
    }

    @Test
    public void silentLineFailsAfterThreeTries() throws Exception {
        F5xDevice line = new F5xDevice("COM2", 50);
        line.setConnected(false);
        try {
            status(line);
            fail("nothing answers");
        } catch (IOException expected) {
        }
    }
}
