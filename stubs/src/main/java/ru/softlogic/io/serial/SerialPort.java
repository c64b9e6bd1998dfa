/* Stand-in for the kiosk hardware framework (ru.softlogic), the host of this driver; no registry serves it. */
package ru.softlogic.io.serial;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A serial line with nothing attached: what the other end sends waits in the input buffer, and a
 * read with nothing to read fails at once with a timeout. A device attaches by overriding
 * {@link #transmit(byte[])} and answering through {@link #receive(byte[])}.
 */
public class SerialPort {
    private final String name;
    private final Deque<Byte> input = new ArrayDeque<>();
    private boolean open;
    private int timeout;

    public SerialPort(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void open() throws IOException {
        input.clear();
        open = true;
    }

    public void close() {
        open = false;
        input.clear();
    }

    public void reopen() throws IOException {
        close();
        open();
    }

    public int avaliable() {
        return input.size();
    }

    public byte[] read() throws IOException {
        return read(input.size());
    }

    public byte[] read(int n) throws IOException {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            data[i] = (byte) readByte();
        }
        return data;
    }

    public int readByte() throws IOException {
        Byte b = input.poll();
        if (b == null) {
            throw new IOException("Timeout " + timeout + " ms on " + name);
        }
        return b & 0xFF;
    }

    public void write(byte[] data) throws IOException {
        if (!open) {
            throw new IOException(name + " is closed");
        }
        transmit(data);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** What is written goes to the other end of the line; here nothing is attached. */
    protected void transmit(byte[] data) {
    }

    /** The other end of the line sends data. */
    protected void receive(byte[] data) {
        for (byte b : data) {
            input.add(b);
        }
    }
}
