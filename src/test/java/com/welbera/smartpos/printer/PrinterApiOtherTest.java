/*
 * Runs the shared PrinterApiJobs tests on the non-su806 device and adds one test for the members
 * that only that device's backend offers. Text added through a separate Printer object and through
 * p ends up in the same printer. The evretec print buffer can be read out and sent back to
 * startPrintBuffer and limitTimePrint. A cached job stays printable until clearPrintBuffer empties
 * it. Direct print calls, paper feeds, settings and file saving are also checked, and two members
 * are shown to throw UnsupportedOperationException.
 */
package com.welbera.smartpos.printer;

import com.welbera.smartpos.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static com.welbera.smartpos.printer.PrintRespCode.Print_NO_CONTENT;
import static com.welbera.smartpos.printer.PrintRespCode.Print_Success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The facade's printing API on the other device, with the members only its backend offers. */
@RunWith(RobolectricTestRunner.class)
public class PrinterApiOtherTest extends PrinterApiJobs {
    /**
     * Returning false makes setUp install the host for the other device.
     */
    @Override
    protected boolean su806() {
        return false;
    }

    @Test
    public void membersOfTheOtherBackendPrintThroughTheSamePrinter() throws Exception {
        // Text added through a new Printer goes to the same backend that p prints, so
        // startPrintWithTextInLine prints it together with p's text.
        new Printer().addTextInLine("inline", null);
        p.addTextInLine(new TextEntity("second", FontLattice.TWENTY_FOUR, false, Align.CENTER));
        assertEquals(Print_Success, p.startPrintWithTextInLine());
        assertEquals(0, p.appendPrnStr("prn", FontLattice.TWENTY_FOUR, false));
        // The buffer list that comes back is handed straight back to the two buffer-printing
        // calls.
        List<com.evretec.smartposapi.printer.Printer2.PrintBuff> job = p.getPrintBuffer();
        assertEquals(Print_Success, p.startPrintBuffer(job));
        assertEquals(Print_Success, p.limitTimePrint(5000, job));
        p.appendImage(square(32));
        // startSaveCachePrint keeps the job, so a second call prints it again; once
        // clearPrintBuffer has run, it reports no content.
        assertEquals(Print_Success, p.startSaveCachePrint());
        assertEquals(Print_Success, p.startSaveCachePrint());
        p.clearPrintBuffer();
        assertEquals(Print_NO_CONTENT, p.startSaveCachePrint());
        assertEquals(0, p.appendBarCode(1, 60, Align.CENTER, 4, "123"));
        assertEquals(0, p.appendBarCode(1, 60, 0, 4, "123"));
        assertEquals(0, p.appendBarCode(1, 60, 0, 4, 2, "123"));
        assertEquals(0, p.appendBarCode(1, 60, 0, 4, 3, "123", 128));
        assertEquals(Print_Success, p.printBarCode(1, 60, 0, 4, "123"));
        assertEquals(Print_Success, p.printBarCodeWithContent(1, 60, Align.CENTER, 4, 2, "123"));
        assertEquals(Print_Success, p.printBarCodeWithContentByPixel(1, 60, Align.CENTER, 4, 1, "123"));
        assertEquals(Print_Success, p.printQrCode(120, 120, 0, "qr"));
        assertEquals(Print_Success, p.printDimensionalBarCode(2, 11, 150, 1, "2d"));
        assertEquals(Print_Success, p.printBitmap(64, 64, 10, p.Bitmap2Bytes(square(64))));
        assertTrue(p.takePaperLine(1));
        assertEquals(Print_Success, p.takePaper(1, 10));
        assertEquals(Print_Success, p.printBlack());
        assertTrue(p.havePrinter());
        // Concentration and gray level share one setting, so the value set here is what
        // getPrintGrayLevel reads.
        assertTrue(p.setPrintConcentration(4));
        assertEquals(4, p.getPrintGrayLevel());
        p.setInversion(false);
        assertEquals(-1, p.getHistoryPrintLength());
        // The file is written under the external storage directory, which is where the next line
        // looks for it.
        p.saveBitmap(square(8), "logo.jpg");
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "logo.jpg").exists());
        assertThrows(UnsupportedOperationException.class, () -> p.checkBlackmark1());
        assertThrows(UnsupportedOperationException.class, () -> p.setFont(1));
    }
}
