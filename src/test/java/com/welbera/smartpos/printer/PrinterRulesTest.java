/*
 * Checks the su806 printing rules that the facade relies on. A command interceptor placed ahead of
 * the simulated device's areas copies the parameters of every 0x1B50 band command into bands. The
 * tests then check how sensor bits map to response codes and how an image and paper feeds are
 * split into bands with MSB-first dot rows. They also show that a job survives a paper lack until
 * a retry prints it, and that a transport error comes back as an SDKException carrying its code.
 */
package com.welbera.smartpos.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.spcommandservice.command.TransferResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import host.Host;
import host.PrinterArea;
import host.SunSdk;

import static com.welbera.smartpos.printer.PrintRespCode.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The rules the printing jobs rest on, on the su806 path: status byte, band layout, paper-lack retry, transport faults. */
@RunWith(RobolectricTestRunner.class)
public class PrinterRulesTest {
    private SunSdk sunSdk;
    private PrinterArea printer;
    /**
     * Parameters of each band command, in the order they were sent.
     */
    private final List<byte[]> bands = new ArrayList<>();
    private Printer2 p;

    @Before
    public void setUp() {
        sunSdk = Host.install(true);
        printer = sunSdk.printer;
        // Added at index 0 so it sees each command ahead of the existing areas, and it records
        // only band commands.
        sunSdk.sp.areas.add(0, (cmd, params) -> {
            if (cmd == 0x1B50) {
                bands.add(params);
            }
            return null;
        });
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        p = Printer2.getInstance();
    }

    private static Bitmap image(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        return image;
    }

    @Test
    public void statusByteGivesTheResponseCode() throws Exception {
        // Pairs each sensor value with the code expected for it: both bits together give TooHot,
        // and a bit outside both gives the unknown code.
        int[] sensors = {0, PrinterArea.TOO_HOT, PrinterArea.BUSY, PrinterArea.TOO_HOT | PrinterArea.BUSY, 0x01};
        PrintRespCode[] codes = {Print_Success, Printre_TooHot, Printer_Busy, Printre_TooHot, print_Unknow};
        for (int i = 0; i < sensors.length; i++) {
            printer.sensors = sensors[i];
            assertEquals(codes[i], p.getPrinterStatus());
        }
        // With no paper rows left the status is paper lack.
        printer.paperRows = 0;
        assertEquals(Printer_PaperLack, p.getPrinterStatus());
    }

    @Test
    public void bandsCarryRowsOf384DotsMostSignificantFirst() throws Exception {
        // A 100x70 white image with black corners, placed at x offset 10, so the black dots land
        // in columns 10 and 109.
        Bitmap image = image(100, 70);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(99, 69, Color.BLACK);
        assertEquals(0, p.appendImage(10, 100, 70, image));
        p.appendTakePaper(Printer2.FEEDING_PAPER, 1);
        p.appendTakePaper(1, 10);
        assertEquals(Print_Success, p.startPrint());

        // Header bytes read as BCD width and row count: 0384 dots by 32 rows is 32 x 48 = 1536
        // bytes, and 6 rows is 288, so 32 + 32 + 6 = 70 image rows; the feeds are 1 dot by 24 rows
        // (24 bytes) and 64 dots by 10 rows (80 bytes).
        byte[][] headers = {{3, (byte) 0x84, 0, 0x32, 0, 0}, {3, (byte) 0x84, 0, 0x32, 0, 0}, {3, (byte) 0x84, 0, 6, 0, 0},
                {0, 1, 0, 0x24, 0, 0}, {0, 0x64, 0, 0x10, 0, 0}};
        int[] sizes = {1536, 1536, 288, 24, 80};
        assertEquals(5, bands.size());
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(headers[i], Arrays.copyOfRange(bands.get(i), 5, 11));
            // Each band carries 21 bytes ahead of its dot rows, and the header is at bytes 5 to 10
            // of that prefix.
            assertEquals(21 + sizes[i], bands.get(i).length);
        }
        // Dot 10 is in byte 1, and MSB-first it is bit 0x80 >> 2 = 0x20.
        assertEquals(0x20, bands.get(0)[21 + 1]);
        // Dot 109 in image row 69 falls in the third band at row 69 - 64 = 5, byte 109 / 8 = 13,
        // bit 0x80 >> (109 % 8) = 0x04.
        assertEquals(0x04, bands.get(2)[21 + 5 * 48 + 13]);
        BufferedImage out = ImageIO.read(printer.printouts.get(0));
        // The printout height is 70 image rows plus 24 and 10 feed rows.
        assertEquals(70 + 24 + 10, out.getHeight());
        assertEquals(0, out.getRGB(10, 0) & 0xFF);
        assertEquals(0, out.getRGB(109, 69) & 0xFF);
        assertEquals(255, out.getRGB(11, 0) & 0xFF);
    }

    @Test
    public void paperLackKeepsTheJobUntilARetryPrintsIt() {
        // With only 100 rows of paper the 200-row job stops after four bands and is kept rather
        // than dropped.
        printer.paperRows = 100;
        p.appendImage(0, 384, 200, image(384, 200));
        assertEquals(Printer_PaperLack, p.startPrint());
        assertEquals(4, bands.size());
        // Long.MAX_VALUE gives more paper than any job here can use.
        printer.loadPaper(Long.MAX_VALUE);
        // A too-hot printer refuses the retry but still keeps the job, so the next start prints
        // it.
        printer.sensors = PrinterArea.TOO_HOT;
        assertEquals(Printre_TooHot, p.startPrint());
        printer.sensors = 0;
        bands.clear();
        assertEquals(Print_Success, p.startPrint());
        assertEquals(6, bands.size());
        // The successful print uses up the job, so starting again finds no content.
        assertEquals(Print_NO_CONTENT, p.startPrint());
    }

    @Test
    public void aTransportFaultReachesTheCallerWithItsCode() {
        // Placed ahead of the band recorder, it answers every command with result -6, which
        // initPrinter must raise as an SDKException with the timeout code.
        sunSdk.sp.areas.add(0, (cmd, params) -> new TransferResult(-6, "00", null, null));
        try {
            p.initPrinter();
            fail();
        } catch (SDKException e) {
            assertEquals(SDKException.COMMUNICATE_ERROR_TIMEOUT[0], e.getErrCode());
        }
    }
}
