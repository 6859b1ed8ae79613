/*
 * Initialises DeviceMaster, prints the API version, then sets up the printer: it sets and reads
 * back the gray level, and appends a centred bold title, a separator, a QR code, a barcode and a
 * paper feed, printing each call's return value before startPrint is called last.
 */
package example;

import android.content.Context;

import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.printer.Align;
import com.welbera.smartpos.printer.FontLattice;
import com.welbera.smartpos.printer.Printer2;
import com.welbera.smartpos.printer.TextEntity;

import org.robolectric.RuntimeEnvironment;

/**
 * The README's library example: a few calls of the printing API, each printed with what it returned.
 * Run: ./run main example.PrintExample (DEVICE=other for the other device).
 */
public class PrintExample {
    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceMaster master = DeviceMaster.getInstance();
        System.out.println("init: " + master.init(context));
        System.out.println("version: " + master.getApiVersionName() + " (" + master.getApiVersionCode() + ")");
        Printer2 printer = Printer2.getInstance();
        System.out.println("initPrinter: " + printer.initPrinter());
        System.out.println("getPrinterStatus: " + printer.getPrinterStatus());
        // The level is set, then read back on the next line, so the print shows the value that was
        // kept.
        printer.setPrintGrayLevel(5);
        System.out.println("getPrintGrayLevel: " + printer.getPrintGrayLevel());
        System.out.println("appendTextEntity: " + printer.appendTextEntity(new TextEntity("Receipt 0042", FontLattice.THIRTY_TWO, true, Align.CENTER)));
        // The separator is an entity the printer itself supplies, appended like any text.
        System.out.println("appendTextEntity: " + printer.appendTextEntity(printer.getSeparatorLinetEntity()));
        System.out.println("appendQrCode: " + printer.appendQrCode(200, 200, 92, "https://www.vendor.example/r/0042"));
        System.out.println("appendBarCodeByPixel: " + printer.appendBarCodeByPixel(1, 80, Align.CENTER, 4, "0042"));
        System.out.println("appendTakePaper: " + printer.appendTakePaper(0, 2));
        System.out.println("startPrint: " + printer.startPrint());
    }
}
