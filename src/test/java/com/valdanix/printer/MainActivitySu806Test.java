/*
 * Starts MainActivity through the host harness with intents built from argument lists, then checks
 * what it prints or launches. The first button prints a centred text line and a ticket. The second
 * launches a payment app, or falls back to a web page. Sent images and PDF pages are scaled to the
 * paper width and printed once the requested permission is granted, and printouts are read back as
 * image files from the host printer.
 */
package com.valdanix.printer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.printer.PrintRespCode;
import com.welbera.smartpos.printer.Printer2;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;

import host.Host;
import host.PdfRendererShadow;
import host.PrinterArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's jobs, run the way ./run runs them, on the su806. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfRendererShadow.class, PdfRendererShadow.PageShadow.class})
public class MainActivitySu806Test {
    // Holds the printer of the host installed for the current test; its printouts list collects
    // each printed image file.
    private PrinterArea printer;

    @Before
    public void setUp() {
        printer = Host.install(true).printer;
    }

    private static Activity start(String... args) {
        return Robolectric.buildActivity(MainActivity.class, Host.intentOf(args)).setup().get();
    }

    /** Leftmost and rightmost black dot of the rows from y0 to y1. */
    private static int[] span(BufferedImage image, int y0, int y1) {
        // Starts as width and -1, so an area with no dark dot returns a left edge lying past the
        // right one.
        int[] span = {image.getWidth(), -1};
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The low byte of the ARGB value is the blue channel, and a value below 128 counts
                // as a dot.
                if ((image.getRGB(x, y) & 0xFF) < 128) {
                    span[0] = Math.min(span[0], x);
                    span[1] = Math.max(span[1], x);
                }
            }
        }
        return span;
    }

    @Test
    public void startOpensTheScreenAndBindsTheSdk() throws Exception {
        // Uses Host.start instead of the helper, and the resulting activity becomes DeviceMaster's
        // context.
        Activity activity = Host.start(Host.intentOf(new String[0]));
        assertNotNull(activity.findViewById(R.id.btn_test));
        assertNotNull(activity.findViewById(R.id.btn_test2));
        assertSame(activity, DeviceMaster.getInstance().getContext());
        assertEquals(PrintRespCode.Print_Success, Printer2.getInstance().initPrinter());
    }

    @Test
    public void testButtonPrintsTheAddressCentredThenTheTicket() throws Exception {
        start().findViewById(R.id.btn_test).performClick();
        BufferedImage out = ImageIO.read(printer.printouts.get(0));
        int[] text = span(out, 0, 30), ticket = span(out, 60, 100);
        // The line is 384 dots wide, so 383 is the last column, and the left and right margins of
        // the text may differ by at most 2.
        assertTrue(text[1] > text[0] && Math.abs(text[0] - (383 - text[1])) <= 2);
        assertEquals(92, ticket[0]);
        assertEquals(291, ticket[1]);
    }

    @Test
    public void payButtonTriesThePaymentAppsInOrderThenTheWebPage() {
        start().findViewById(R.id.btn_test2).performClick();
        // With no payment app installed, the click falls back to a web page intent carrying an
        // extra.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.vendor.example/pda", web.getDataString());
        assertEquals("vendor.example", web.getStringExtra("Lottery"));

        // The first app is registered without an action and the second with one. The intent that
        // then starts carries the second app's action and an amount of 20000.
        Host.installApp(new ComponentName("com.xc.payment", "com.xc.payment.MainActivity"), null, null);
        Host.installApp(new ComponentName("ir.totan.pos", "ir.totan.pos.Cart"), "ir.totan.pos.view.cart.TXN", null);
        start().findViewById(R.id.btn_test2).performClick();
        Intent totan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("ir.totan.pos.view.cart.TXN", totan.getAction());
        assertEquals(20000L, totan.getLongExtra("amount", 0));
    }

    @Test
    public void sentImagePrintsAtPaperWidthOnceThePermissionIsGranted() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // Builds a 600 by 400 white image with a black band across rows 100 to 300.
        BufferedImage photo = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 400);
        g.setColor(Color.BLACK);
        g.fillRect(0, 100, 600, 200);
        ImageIO.write(photo, "png", file);

        Activity activity = start("send", file.getPath(), "image/png");
        // Nothing prints until the permission request raised at start is granted.
        assertTrue(printer.printouts.isEmpty());
        assertTrue(Host.grantRequested(activity));
        BufferedImage out = ImageIO.read(printer.printouts.get(0));
        // Scaling 600 to 384 columns gives 400 * 384 / 600 = 256 rows, and the printout has 45
        // rows more.
        assertEquals(256 + 45, out.getHeight());
        // Row 128 lies inside the scaled band, rows 64 to 192, and its dots reach the last column,
        // so the image fills the width.
        assertEquals(383, span(out, 128, 129)[1]);
        assertTrue(activity.isFinishing());

        // An unsupported MIME type, and then a path that is not a file, each raise their own
        // toast.
        start("view", file.getPath(), "text/plain");
        assertEquals("نوع فایل پشتیبانی نمی‌شود", ShadowToast.getTextOfLatestToast());
        start("send", "-", "image/png");
        assertEquals("فایل معتبر نیست", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfPrintsEachPageInItsOwnProportions() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.pdf");
        try (PDDocument pdf = new PDDocument()) {
            // Makes an A4 page of 595 by 842 points and a page of 595 by 420, both filled black.
            for (PDRectangle size : new PDRectangle[]{PDRectangle.A4, new PDRectangle(595, 420)}) {
                PDPage page = new PDPage(size);
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.addRect(0, 0, size.getWidth(), size.getHeight());
                    content.fill();
                }
            }
            pdf.save(file);
        }
        Activity activity = start("view", file.getPath(), "application/pdf");
        Host.settle();
        List<File> pages = printer.printouts;
        assertEquals(2, pages.size());
        // Each page is scaled to 384 columns: 842 * 384 / 595 is about 543 and 420 * 384 / 595 is
        // about 271. Both get the same 45 extra rows, within one row.
        assertEquals(543 + 45, ImageIO.read(pages.get(0)).getHeight(), 1);
        assertEquals(271 + 45, ImageIO.read(pages.get(1)).getHeight(), 1);
        // The black fill reaches column 0.
        assertFalse(span(ImageIO.read(pages.get(0)), 0, 543)[0] > 0);
        assertTrue(activity.isFinishing());
    }
}
