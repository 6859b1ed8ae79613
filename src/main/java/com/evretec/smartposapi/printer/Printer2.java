/*
 * Wraps one Printer and gives its calls under this package's types. Each method forwards to
 * mPrinter and turns the result through PrintRespCode.of, or turns an argument through Align.su
 * and FontLattice.su. Content is appended first and printed by a later startPrint, which the
 * print* methods call right after appending. Barcodes are drawn by BarcodeGenerator, get their
 * human-readable text from addHri, and are appended as images. Where the wrapped call throws
 * SDKException and the method does not declare it, the exception is thrown again inside a
 * RuntimeException.
 */
package com.evretec.smartposapi.printer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.welbera.command.printer.PrinterOperation;
import com.welbera.exception.SDKException;
import com.welbera.impl.graphics.BarcodeGenerator;
import com.welbera.smartposapi.printer.Printer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The printer of this backend: it holds the su806 Printer, which sends the same printer commands, and
 * gives its results under this backend's names. A barcode type or symbology is the ordinal of ZXing's
 * BarcodeFormat (4 = CODE_128, 11 = QR_CODE); a 1-D code is drawn 384 dots wide and stretched by its
 * pixel point, as the su806 appendBarCodeByPixel does.
 */
public class Printer2 {
    /**
     * Width passed to createOneDCode in barCode for every 1-D code, whatever barcodeType or
     * pixelPoint is given.
     */
    private static final int MAX_PX = 384;
    /**
     * The only printer every method forwards to. It is set once in the constructor, so appends and
     * startPrint on the same Printer2 work on the same Printer.
     */
    private final Printer mPrinter;

    /**
     * One band of a print job, as getPrintBuffer hands it out.
     */
    public static class PrintBuff extends Printer.PrintBuffer {
        /**
         * Subclassing Printer.PrintBuffer lets a list from getPrintBuffer be handed back to
         * startPrintBuffer, which copies it into a list of the base type.
         */
        public PrintBuff(byte[] header, byte[] data) {
            super(header, data);
        }
    }

    public Printer2() {
        mPrinter = new Printer();
    }

    /**
     * The context is passed straight to Printer(Context); the no-argument constructor uses
     * Printer() instead.
     */
    public Printer2(Context context) {
        mPrinter = new Printer(context);
    }

    public PrintRespCode initPrinter() throws SDKException {
        // PrintRespCode.of picks the value by ordinal, so this mapping holds only while both enums
        // declare their results in the same order.
        return PrintRespCode.of(mPrinter.initPrinter());
    }

    public PrintRespCode getPrinterStatus() throws SDKException {
        return PrintRespCode.of(mPrinter.getPrinterStatus());
    }

    public PrintRespCode startPrint() {
        return PrintRespCode.of(mPrinter.startPrint());
    }

    public PrintRespCode appendTakePaper(int type, int height) {
        try {
            return PrintRespCode.of(mPrinter.appendTakePaper(type, height));
        } catch (SDKException e) {
            // Wrapping the SDKException lets this method keep a signature without throws; callers
            // see an unchecked exception whose cause is the original.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param way 0: lines, 1: dots
     */
    public PrintRespCode takePaper(int way, int interval) {
        try {
            // way and interval go to takePaperImmediately unchanged.
            return PrintRespCode.of(mPrinter.takePaperImmediately(way, interval));
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean takePaperLine(int lines) throws SDKException {
        // The welbera result is compared before any mapping, so only PRINT_SUCCESS gives true and
        // every other result gives false.
        return mPrinter.takePaperImmediately(Printer.FEEDING_PAPER_TYPE_LINE, lines) == com.welbera.smartposapi.printer.PrintRespCode.PRINT_SUCCESS;
    }

    public boolean takeBackPaperLine(int lines) throws SDKException {
        return mPrinter.takeBackPaperLine(lines);
    }

    /**
     * Prints one blank line.
     */
    public PrintRespCode printBlack() throws SDKException {
        // This is the same one-line feed as takePaperLine(1), but it returns the mapped code
        // instead of a boolean.
        return PrintRespCode.of(mPrinter.takePaperImmediately(Printer.FEEDING_PAPER_TYPE_LINE, 1));
    }

    public boolean havePrinter() throws SDKException {
        // Asks the PrinterOperation singleton, not mPrinter, so it works without any printer
        // set-up on this object.
        return PrinterOperation.getInstance().checkPrinter();
    }

    public int checkBlackmark1() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean setFont(int style) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean setPrintConcentration(int level) throws SDKException {
        // Returns true whenever setPrintGrayLevel returns; a failure reaches the caller as
        // SDKException, never as false.
        mPrinter.setPrintGrayLevel(level);
        return true;
    }

    public int getPrintGrayLevel() {
        return mPrinter.getPrintGrayLevel();
    }

    public void setPrintGrayLevel(int level) {
        try {
            // Same setter as setPrintConcentration, but the exception is rewrapped so nothing has
            // to be declared.
            mPrinter.setPrintGrayLevel(level);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean setLineSpace(int lineSpace) {
        return mPrinter.setLineSpace(lineSpace);
    }

    public boolean setWordSpacing(int wordSpace) {
        return mPrinter.setWordSpacing(wordSpace);
    }

    public void setReverse(boolean reverse) {
        // setReverse and setInversion both set setReversePrint, so whichever of them is called
        // last decides the setting.
        mPrinter.setReversePrint(reverse);
    }

    public void setInversion(boolean inversion) {
        mPrinter.setReversePrint(inversion);
    }

    public void setFontsDefineByApp(AssetManager assetManager, String chineseFontPath, String englishFontPath) {
        mPrinter.setFontsDefineByApp(assetManager, chineseFontPath, englishFontPath);
    }

    public void clearPaperLackPrintBuffer() {
        mPrinter.clearPaperLackPrintBuffer();
    }

    public int appendTextEntity(TextEntity textEntity) {
        // This package's TextEntity extends the welbera one, so it is passed on without
        // conversion; appendTextEntity2 makes the same call.
        return mPrinter.appendTextEntity(textEntity);
    }

    public int appendTextEntity2(TextEntity textEntity) {
        return mPrinter.appendTextEntity(textEntity);
    }

    public int appendPrnStr(String text, FontLattice fontSize, boolean bold) {
        // Alignment is always LEFT here. A null fontSize throws NullPointerException at su().
        return mPrinter.appendTextEntity(new com.welbera.smartposapi.printer.TextEntity(text, fontSize.su(), bold, com.welbera.smartposapi.printer.Align.LEFT));
    }

    public void addTextInLine(TextEntity textEntity) {
        mPrinter.addTextInLine(textEntity);
    }

    public PrintRespCode startPrintWithTextInLine() {
        return PrintRespCode.of(mPrinter.startPrintWithTextInLine());
    }

    public void clearPrintBuffer() {
        mPrinter.clearPrintBuffer();
    }

    public List<PrintBuff> getPrintBuffer() {
        List<PrintBuff> buffs = new ArrayList<>();
        // Each band becomes a new PrintBuff around the same header and data arrays. The arrays are
        // not copied here, but the returned list is a new one.
        for (Printer.PrintBuffer buffer : mPrinter.getPrintBuffer()) {
            buffs.add(new PrintBuff(buffer.header, buffer.data));
        }
        return buffs;
    }

    public PrintRespCode startPrintBuffer(List<PrintBuff> buffs) {
        // null is passed through as null. Otherwise the list is copied into a new ArrayList typed
        // as Printer.PrintBuffer, because a List<PrintBuff> is not a List<Printer.PrintBuffer>.
        return PrintRespCode.of(mPrinter.startPrintBuffer(buffs == null ? null : new ArrayList<Printer.PrintBuffer>(buffs)));
    }

    public PrintRespCode startSaveCachePrint() {
        return PrintRespCode.of(mPrinter.startSaveCachePrint());
    }

    /**
     * Prints the bands within timeMs; past it, print_Unknow is returned while the bands already sent
     * finish.
     */
    public PrintRespCode limitTimePrint(long timeMs, List<PrintBuff> buffs) {
        // A fresh single-thread executor for each call, so concurrent calls do not queue behind
        // each other here.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<PrintRespCode> result = executor.submit(() -> startPrintBuffer(buffs));
        try {
            // Waits at most timeMs. For example, with timeMs 3000 and a print that takes 5000 ms,
            // print_Unknow comes back at 3 s. A timeMs of 0 or less gives print_Unknow unless the
            // task has already finished.
            return result.get(timeMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Every failure is caught here and gives print_Unknow: a timeout, an interrupt, or an
            // exception thrown by startPrintBuffer.
            e.printStackTrace();
            return PrintRespCode.print_Unknow;
        } finally {
            // shutdown stops new tasks but does not interrupt the running print; its thread ends
            // when that print returns.
            executor.shutdown();
        }
    }

    public long getHistoryPrintLength() {
        return mPrinter.getHistoryPrintLength();
    }

    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        Printer.saveBitmap(bitmap, path);
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        return Printer.Bitmap2Bytes(bitmap);
    }

    public int appendImage(Bitmap bitmap) {
        return mPrinter.appendImage(bitmap);
    }

    public int appendImage(Bitmap bitmap, Align align) {
        try {
            // A null align throws NullPointerException at su() before anything is appended.
            return mPrinter.appendImage(bitmap, align.su());
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public int appendImage(int leftOffset, int width, int height, Bitmap bitmap) {
        return mPrinter.appendImage(leftOffset, width, height, bitmap);
    }

    public int appendImage(int leftOffset, int width, int height, Bitmap bitmap, int grayLevel) {
        try {
            return mPrinter.appendImage(leftOffset, width, height, bitmap, grayLevel);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public int appendQrCode(int width, int height, int leftOffset, String qrData) {
        try {
            return mPrinter.appendQrCode(width, height, leftOffset, qrData);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public int appendQrCode(int width, int height, int leftOffset, String qrData, int errorCorrectionLevel) {
        try {
            return mPrinter.appendQrCode(width, height, leftOffset, qrData, errorCorrectionLevel);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public int appendQrCodes(List<QrCodeEntity> qrCodes, Align align) {
        try {
            // The list is copied into an ArrayList of the base entity type, which the wrapped call
            // takes. A null list throws NullPointerException in the ArrayList constructor.
            return mPrinter.appendQrCodes(new ArrayList<com.welbera.smartposapi.printer.QrCodeEntity>(qrCodes), align.su());
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public int appendQrCodeWithText(QrCodeEntity qrCode, TextEntity leftText, int distL, TextEntity rightText, int distR, Align align) {
        try {
            // QrCodeEntity and TextEntity extend the welbera entities, so they go through without
            // conversion; only align is converted.
            return mPrinter.appendQrCodeWithText(qrCode, leftText, distL, rightText, distR, align.su());
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only CODE_128 is made here, whatever barcodeType says.
     */
    public int appendBarCodeByPixel(int pixelPoint, int height, Align align, int barcodeType, String content) {
        try {
            return mPrinter.appendBarCodeByPixel(pixelPoint, height, align.su(), content);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public int appendBarCodeByPixel(int pixelPoint, int height, int leftOffset, int barcodeType, String content) {
        try {
            // barcodeType is not passed here either. The position comes from leftOffset instead of
            // an alignment.
            return mPrinter.appendBarCodeByPixel(pixelPoint, height, leftOffset, content);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public int appendBarCode(int pixelPoint, int height, Align align, int barcodeType, String content) {
        // Unlike appendBarCodeByPixel, barcodeType here chooses the ZXing format. No
        // human-readable text is added. If the generator returns null,
        // APPEND_RESULT_IMAGE_DATA_NULL is returned and nothing is appended.
        Bitmap bitmap = barCode(pixelPoint, height, barcodeType, Printer.HRI_LOCATION_NONE, content);
        return bitmap == null ? Printer.APPEND_RESULT_IMAGE_DATA_NULL : appendImage(bitmap, align);
    }

    public int appendBarCode(int pixelPoint, int height, int leftOffset, int barcodeType, String content) {
        return appendBarCode(pixelPoint, height, leftOffset, barcodeType, Printer.HRI_LOCATION_NONE, content);
    }

    /**
     * @param whichText where the human-readable text goes: 0 none, 1 above, 2 below, 3 both
     */
    public int appendBarCode(int unitWidth, int height, int leftOffset, int barcodeType, int whichText, String content) {
        Bitmap bitmap = barCode(unitWidth, height, barcodeType, whichText, content);
        // The image is appended at the size of the bitmap as drawn and given text, not at a size
        // chosen by the caller.
        return bitmap == null ? Printer.APPEND_RESULT_IMAGE_DATA_NULL : appendImage(leftOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    public int appendBarCode(int unitWidth, int height, int leftOffset, int barcodeType, int whichText, String content, int grayLevel) {
        Bitmap bitmap = barCode(unitWidth, height, barcodeType, whichText, content);
        return bitmap == null ? Printer.APPEND_RESULT_IMAGE_DATA_NULL : appendImage(leftOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap, grayLevel);
    }

    public PrintRespCode printBarCode(int unitWidth, int height, int leftOffset, int barcodeType, String content) {
        // The append result is not returned. startPrint runs either way, and only its code comes
        // back.
        appendBarCode(unitWidth, height, leftOffset, barcodeType, content);
        return startPrint();
    }

    public PrintRespCode printBarCodeWithContent(int unitWidth, int height, Align align, int barcodeType, int whichText, String content) {
        Bitmap bitmap = barCode(unitWidth, height, barcodeType, whichText, content);
        // When no bitmap could be drawn, nothing is appended, but startPrint still prints whatever
        // was already appended.
        if (bitmap != null) {
            appendImage(bitmap, align);
        }
        return startPrint();
    }

    public PrintRespCode printBarCodeWithContentByPixel(int pixelPoint, int height, Align align, int barcodeType, int whichText, String content) {
        // pixelPoint is passed in the unitWidth position, which barCode uses as the pixel point
        // anyway.
        return printBarCodeWithContent(pixelPoint, height, align, barcodeType, whichText, content);
    }

    public PrintRespCode printQrCode(int unitWidth, int height, int leftOffset, String content) {
        appendQrCode(unitWidth, height, leftOffset, content);
        return startPrint();
    }

    /**
     * A square code of the given height; type is its error correction level (as appendQrCode's) and
     * align the ordinal of Align.
     */
    public PrintRespCode printDimensionalBarCode(int type, int symbology, int height, int align, String data) throws SDKException {
        // symbology indexes BarcodeFormat.values() and align indexes Align.values(), so align 1
        // means CENTER. An index out of range throws ArrayIndexOutOfBoundsException.
        Bitmap bitmap = BarcodeGenerator.encodeWithErrorLevel(data, BarcodeFormat.values()[symbology], height, height, type);
        mPrinter.appendImage(bitmap, Align.values()[align].su());
        return startPrint();
    }

    /**
     * @param data an image file's bytes, as Bitmap2Bytes gives them
     */
    public PrintRespCode printBitmap(int width, int height, int leftOffset, byte[] data) throws SDKException {
        // The gray level is always 200. decodeByteArray returns null for bytes it cannot decode,
        // and that null is passed on to appendImage. A null data array throws NullPointerException
        // at data.length.
        mPrinter.appendImage(leftOffset, width, height, BitmapFactory.decodeByteArray(data, 0, data.length), 200);
        return startPrint();
    }

    private Bitmap barCode(int pixelPoint, int height, int barcodeType, int whichText, String content) {
        // A null bitmap from the generator stays null, so callers can return
        // APPEND_RESULT_IMAGE_DATA_NULL. Otherwise addHri places the content text according to
        // whichText.
        Bitmap bitmap = BarcodeGenerator.createOneDCode(content, MAX_PX, height, BarcodeFormat.values()[barcodeType], pixelPoint);
        return bitmap == null ? null : mPrinter.addHri(whichText, content, bitmap);
    }
}
