/*
 * A shared set of printing tests for the Printer2 facade; a concrete subclass picks the simulated
 * device through su806(). setUp installs the host for that device and keeps its printer area,
 * whose printouts list holds one image per finished job. It then initialises DeviceMaster and
 * takes the Printer2 singleton. The first test queues text, images, QR codes and barcodes in one
 * job and checks the pixels of the single printout. The second covers status calls, gray level and
 * the bitmap and code helpers.
 */
package com.welbera.smartpos.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.welbera.smartpos.DeviceMaster;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

import host.Host;
import host.PrinterArea;

import static com.welbera.smartpos.printer.PrintRespCode.Print_Success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The printing API of the facade that both devices offer; a subclass runs it on one device. */
public abstract class PrinterApiJobs {
    /**
     * The simulated printer; tests read its printouts to see what a job actually printed.
     */
    protected PrinterArea printer;
    protected Printer2 p;

    protected abstract boolean su806();

    @Before
    public void setUp() {
        printer = Host.install(su806()).printer;
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        p = Printer2.getInstance();
    }

    /**
     * Filled fully black, so any pixel it covers reads as black.
     */
    protected static Bitmap square(int size) {
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        return square;
    }

    @Test
    public void textImagesCodesAndFeedsPrintInOneJob() throws Exception {
        p.setLineSpace(4);
        assertTrue(p.setWordSpacing(2));
        p.setReverse(false);
        // The append calls only queue content and return 0 on success; nothing is printed before
        // startPrint.
        assertEquals(0, p.appendTextEntity(new TextEntity("Total 12.00", FontLattice.THIRTY_TWO, true, Align.RIGHT)));
        assertEquals(0, p.appendTextEntity2(p.getSeparatorLinetEntity()));
        assertEquals(0, p.appendImage(square(40)));
        assertEquals(0, p.appendImage(square(40), Align.CENTER));
        assertEquals(0, p.appendImage(300, 40, 40, square(40)));
        assertEquals(0, p.appendImage(300, 40, 40, square(40), 128));
        assertEquals(0, p.appendQrCode(100, 100, 0, "qr"));
        assertEquals(0, p.appendQrCode(100, 100, 142, "qr", 3));
        assertEquals(0, p.appendQrCodes(Arrays.asList(new QrCodeEntity(100, 100, 10, "a", 2), new QrCodeEntity(100, 100, 10, "b", 2)), Align.CENTER));
        assertEquals(0, p.appendQrCodeWithText(new QrCodeEntity(100, 100, 142, "c", 2), new TextEntity("left", FontLattice.SIXTEEN, false, Align.LEFT), 4,
                new TextEntity("right", FontLattice.SIXTEEN, false, Align.LEFT), 4, Align.CENTER));
        assertEquals(0, p.appendBarCodeByPixel(1, 60, Align.CENTER, 4, "12345"));
        assertEquals(0, p.appendBarCodeByPixel(1, 60, 0, 4, "12345"));
        assertEquals(Print_Success, p.appendTakePaper(0, 1));
        assertEquals(Print_Success, p.startPrint());
        // Every append since the last start goes into one job, which gives exactly one printout.
        assertEquals(1, printer.printouts.size());
        BufferedImage out = ImageIO.read(printer.printouts.get(0));
        // The right-aligned text appended first should darken some pixel in column 380 within the
        // top 40 rows; only the blue channel is tested.
        assertTrue(IntStream.range(0, 40).anyMatch(y -> (out.getRGB(380, y) & 0xFF) == 0));
        // x 300 is the left edge of the black squares that were placed with offset 300.
        assertEquals(Color.BLACK, out.getRGB(300, 170));
    }

    @Test
    public void statusSettingsAndImageHelpers() throws Exception {
        assertEquals(Print_Success, p.initPrinter());
        assertEquals(Print_Success, p.getPrinterStatus());
        p.setPrintGrayLevel(6);
        assertEquals(6, p.getPrintGrayLevel());
        // takeBackPaperLine and clearPaperLackPrintBuffer run here only to show that the calls are
        // accepted.
        assertTrue(p.takeBackPaperLine(2));
        p.clearPaperLackPrintBuffer();
        assertEquals('P', p.Bitmap2Bytes(square(8))[1]);
        Bitmap top = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        top.setPixel(0, 0, Color.BLACK);
        // Only one pixel is checked: the one set in row 0 of the 4x4 source must come out black in
        // row 3.
        assertEquals(Color.BLACK, p.createBitmapForWatermark(top).getPixel(0, 3));
        // The code generators return bitmaps of the size that was asked for.
        assertEquals(120, GraphicsCodeUtils.Create2DCode("2d", BarcodeFormat.QR_CODE, 120, 120, 2).getWidth());
        assertEquals(120, GraphicsCodeUtils.generateQRCode("qr", 120, 120).getHeight());
        assertEquals(60, GraphicsCodeUtils.CreateOneDCodeByPixel("1d", 200, 60, BarcodeFormat.CODE_128, 1).getHeight());
    }
}
