package host;

import com.welbera.spcommandservice.command.TransferResult;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the terminal's thermal printer (384 dots a line), as the secure processor drives it. Each band printed is laid down dot by dot from its
 * data bits on the paper of the current printout, which is written as a PNG under target/printout/. A
 * printout ends when the run tears it off (cut) or when no band came for half a second.
 */
public class PrinterArea implements SpDevice.Area {
    public static final int WIDTH = 384;
    public static final int PAPER_LACK = 0x08, TOO_HOT = 0x20, BUSY = 0x40;

    /** Dot rows of paper left on the roll. */
    public long paperRows = Long.MAX_VALUE;
    /** Status bits the printer's sensors report besides paper lack (TOO_HOT, BUSY). */
    public int sensors = 0;
    public final Map<Integer, Integer> settings = new HashMap<>(Map.of(7, 3));
    public final List<File> printouts = new ArrayList<>();

    private final File dir;
    private static final String STAMP = String.format("%1$tH%1$tM%1$tS", System.currentTimeMillis());
    private static int count;
    private BufferedImage paper;
    private int y, bottom;
    private long lastBand;

    public PrinterArea(File dir) {
        this.dir = dir;
    }

    public TransferResult handle(int cmd, byte[] p) throws Exception {
        switch (cmd) {
            case 0x1B50:
                return SpDevice.ok(cmd, (byte) printBand(p));
            case 0x1B49:
                return SpDevice.ok(cmd);
            case 0x1B47:
                return SpDevice.ok(cmd, (byte) ((paperRows <= 0 ? PAPER_LACK : 0) | sensors));
            case 0x1B46: // 'B' n: feed n lines back
                y = Math.max(0, y - 24 * p[1]);
                paperRows = paperRows + 24 * p[1] < 0 ? Long.MAX_VALUE : paperRows + 24 * p[1];
                return SpDevice.ok(cmd);
            case 0x1B51:
                settings.put((int) p[0], (int) p[1]);
                return SpDevice.ok(cmd);
            case 0x1B52:
                return SpDevice.ok(cmd, (byte) (int) settings.getOrDefault((int) p[0], 0));
            default:
                return null;
        }
    }

    /** Params: 3 format bytes, LL 00 06, header (BCD width, BCD height, 00 00), 8 title bytes, LL n, n data bytes. */
    private int printBand(byte[] p) throws Exception {
        int width = bcd(p[5], p[6]), height = bcd(p[7], p[8]), n = bcd(p[19], p[20]), rowBytes = (width + 7) / 8;
        if (bcd(p[3], p[4]) != 6 || n != p.length - 21 || n != rowBytes * height || width > WIDTH) {
            throw new IllegalArgumentException("band " + width + "x" + height + " with " + n + " bytes");
        }
        if (sensors != 0) {
            return sensors;
        }
        if (paperRows < height) {
            paperRows = 0;
            return PAPER_LACK;
        }
        if (paper == null || System.currentTimeMillis() - lastBand > 500) {
            cut();
            paper = blank(4096);
            printouts.add(new File(dir, "print-" + STAMP + "-" + ++count + ".png"));
        }
        if (y + height > paper.getHeight()) {
            BufferedImage longer = blank(Math.max(2 * paper.getHeight(), y + height));
            longer.getRaster().setRect(paper.getRaster());
            paper = longer;
        }
        for (int row = 0; row < height; row++, y++) {
            for (int x = 0; x < width; x++) {
                if ((p[21 + row * rowBytes + x / 8] >> (7 - x % 8) & 1) == 1) {
                    paper.getRaster().setSample(x, y, 0, 0);
                }
            }
        }
        paperRows -= height;
        bottom = Math.max(bottom, y);
        dir.mkdirs();
        ImageIO.write(paper.getSubimage(0, 0, WIDTH, bottom), "png", printouts.get(printouts.size() - 1));
        lastBand = System.currentTimeMillis();
        return 0;
    }

    /** Tears off the current printout; the next band starts a new one. */
    public void cut() {
        paper = null;
        y = bottom = 0;
    }

    /** A new roll of paper: the printout in progress ends with the old roll. */
    public void loadPaper(long rows) {
        cut();
        paperRows = rows;
    }

    private static BufferedImage blank(int rows) {
        BufferedImage image = new BufferedImage(WIDTH, rows, BufferedImage.TYPE_BYTE_GRAY);
        Arrays.fill(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), (byte) 0xFF);
        return image;
    }

    private static int bcd(byte high, byte low) {
        return Integer.parseInt(String.format("%02X%02X", high, low));
    }
}
