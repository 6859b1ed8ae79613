package host;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * Stand-in for the other end of the terminal's serial lines (the PC or the device on the cable):
 * each device path is a loopback line, a named pipe (FIFO) in a folder of this run, so the bytes
 * that one end writes are read at the other end, or back at the same end. The SDK reaches a line
 * through the "sunsdk" service's PC port (SunSdk) or through the serial-port natives
 * (ShadowSerialPort); the run reaches the same line with open(path).
 */
public class SerialLine {
    private static File dir;
    private final RandomAccessFile file;
    private final FileInputStream in;
    private final FileOutputStream out;

    private SerialLine(File fifo) throws IOException {
        file = new RandomAccessFile(fifo, "rw");
        in = new FileInputStream(file.getFD());
        out = new FileOutputStream(file.getFD());
    }

    public static synchronized SerialLine open(String path) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("serial").toFile();
            dir.deleteOnExit();
        }
        File fifo = new File(dir, path.replace('/', '_'));
        if (!fifo.exists()) {
            try {
                if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0) {
                    throw new IOException("mkfifo " + fifo);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            fifo.deleteOnExit();
        }
        return new SerialLine(fifo);
    }

    public FileDescriptor fd() throws IOException {
        return file.getFD();
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    /**
     * Reads what came within timeoutMs, up to len bytes, and returns the count (0 when nothing
     * came); a negative timeout waits for the first byte however long it takes.
     */
    public int read(byte[] buffer, int len, long timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (timeoutMs >= 0 && in.available() < len && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (timeoutMs >= 0 && in.available() == 0) {
            return 0;
        }
        return in.read(buffer, 0, Math.min(len, buffer.length));
    }

    public void close() throws IOException {
        file.close();
    }
}
