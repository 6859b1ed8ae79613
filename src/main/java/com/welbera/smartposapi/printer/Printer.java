/*
 * Builds print jobs for a 384-dot-wide printer as a queue of raster blocks, then sends them
 * through PrinterOperation.printData. Text entities are held until the next image, barcode, QR
 * code, feed or print call, then TextRenderer lays them out into one bitmap that is queued first,
 * so earlier text lands above later graphics. Bitmaps are cut by BitmapUtils.toByteBlocks into
 * blocks of up to 32 rows, each paired with a 6-byte BCD header in a PrintBuffer, and feeds become
 * blank blocks. The start calls hold an isBusy flag, send blocks in order, add each printed
 * block's row count to a total persisted in SharedPreferences, and on paper lack keep the unsent
 * tail to resend on a later call made with an empty queue.
 */
package com.welbera.smartposapi.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.welbera.command.magcard.CmdMagcard;
import com.welbera.command.printer.PrinterOperation;
import com.welbera.exception.SDKException;
import com.welbera.impl.graphics.BarcodeGenerator;
import com.welbera.impl.graphics.BitmapUtils;
import com.welbera.impl.graphics.Offset;
import com.welbera.impl.graphics.TextRenderer;
import com.welbera.smartposapi.card.CardReader;
import com.welbera.utils.BCDDecode;
import com.welbera.utils.BinaryUtils;
import com.welbera.utils.ByteUtil;
import com.welbera.utils.LengthUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * getInstance shares one object, but the public constructors can still create separate instances,
 * each with its own queues, busy flag and print total.
 */
public class Printer {
    private static final String TAG = Printer.class.getSimpleName();
    /**
     * Printer line width in dots; every image block header carries this width, and images wider
     * than it are scaled down to it.
     */
    private static final int MAX_PX = 384;
    /**
     * Same value as MAX_PX; offset-plus-width checks and composite canvas widths use this one,
     * while block headers use MAX_PX.
     */
    private final int BITMAP_MAX_WIDTH = 384; // bitmap 最大宽度.
    /**
     * Set only by getInstance, through the Context constructor.
     */
    private static Printer self = null;
    /**
     * Blocks waiting for the next start call, in paper order; every start call except
     * startPrintBuffer empties it.
     */
    private List<PrintBuffer> buffs = new ArrayList<>();
    /**
     * Job cache for startSaveCachePrint; it is filled from buffs only while empty and survives
     * print calls until clearPrintBuffer, so the same job can be printed again.
     */
    private List<PrintBuffer> buffsSave = new ArrayList<>();
    /**
     * Pending text rendered together into one bitmap when flushed by an append or print call.
     */
    private List<TextEntity> textEntities = new ArrayList<>();
    /**
     * Separate queue drawn one entity per line by getDrawBitmapInLine; only appendTakePaper and
     * startPrintWithTextInLine flush it.
     */
    private List<TextEntity> textInLineEntities = new ArrayList<>();

    // typeface
    private Typeface simsunTypeface = null;
    private Typeface simkaiTypeface = null;
    private Typeface fzzdxTypeface = null;
    private Typeface msgothicTypeface = null;
    private Typeface msyhTypeface = null;
    private Typeface impactRegularTypeface = null;
    private Typeface avenirNextCondensedBlodTypeface = null;
    /**
     * Application fonts for APP_SELF_DEFINE; getFontTypeFace uses them only when non-null and
     * otherwise keeps its default choice.
     */
    private Typeface appSelfDefineChnTypeface = null;
    private Typeface appSelfDefineEngTypeface = null;

    /**
     * Performs text layout (layoutEntities) and rendering (renderLines) and holds the system and
     * application fonts.
     */
    private TextRenderer parser = new TextRenderer();
    /**
     * Pixels between characters, applied only in block-text layout; setWordSpacing keeps it within
     * 0 to 300.
     */
    private int wordSpacing = 0;
    /**
     * Extra pixels between lines in both text renderers; setLineSpace keeps it within 0 to 99.
     */
    private int lineSpaceing = 0;
    /**
     * Read by every toByteBlocks call, so it affects bitmaps converted after it is set, not blocks
     * already queued.
     */
    private boolean reverseDisplay = false; // 反白
    /**
     * Set at the start of each print call and cleared in its finally block; initPrinter and
     * getPrinterStatus also answer PRINT_BUSY while it is set.
     */
    private boolean isBusy = false;
    /**
     * Applied when text is rendered into bitmaps; bitmaps handed to appendImage are queued as they
     * are.
     */
    private boolean reversePrint = false; //180度打印

    /**
     * Preference key under which the running total of printed dot rows is stored.
     */
    private static final String PRINT_HEIGHT_PIEX = "height_piex";
    /**
     * Running dot-row total: loaded at construction, raised after each block that prints
     * successfully, lowered by takeBackPaperLine, and saved on every change.
     */
    private long printHeightPixel = 0;
    /**
     * Stays null with the no-argument constructor, so saving is skipped and getHistoryPrintLength
     * returns -1.
     */
    private SharedPreferences mSpPrinter = null;

    /**
     * True after a print run stopped on paper lack; a run with fresh content or a completed resend
     * clears it.
     */
    private boolean printerNoPaper = false;
    /**
     * Blocks to resend after paper lack, or null when nothing is pending.
     */
    private List<PrintBuffer> nopaperPrintBuffs = null;
    private int limitPrintNumber = 0;

    private static final String SYSTEM_FONT_FZZDX_TTF = "system/fonts/fzzdx.ttf";
    private static final String SYSTEM_FONTS_SIMSUN_TTC = "system/fonts/simsun.ttc";
    private static final String SYSTEM_FONTS_SIMKAI_TTF = "system/fonts/SIMKAI.TTF";
    private static final String SYSTEM_FONTS_MSGOTHIC_TTC = "system/fonts/MSGOTHIC.TTC";
    private static final String SYSTEM_FONTS_MSYH_TTF = "system/fonts/MSYH.TTF";
    private static final String SYSTEM_FONTS_IMPACT_REGULAR_TTF = "system/fonts/IMPACT_REGULAR.TTF";
    private static final String SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";

    /**
     * Feed units: one line is 24 dot rows, one pixel is a single dot row.
     */
    public static final int FEEDING_PAPER_TYPE_LINE = 0;
    public static final int FEEDING_PAPER_TYPE_PIXEL = 1;
    /**
     * Return codes of the appendImage family and the barcode and QR helpers built on it.
     */
    public static final int APPEND_RESULT_SUCCESS = 0;
    public static final int APPEND_RESULT_IMAGE_DATA_NULL = -1;
    public static final int APPEND_RESULT_WIDTH_OVERFLOW = -2;
    /**
     * Text positions for addHri; NONE, like any value outside 1 to 3, returns the bitmap
     * unchanged.
     */
    public static final int HRI_LOCATION_NONE = 0;
    public static final int HRI_LOCATION_UP = 1;
    public static final int HRI_LOCATION_DOWN = 2;
    public static final int HRI_LOCATION_UP_DOWN = 3;

    /**
     * 自动纠错等级-低 L(%7)
     */
    public static final int ERROR_CORRECTION_LEVEL_L = 1;
    /**
     * 自动纠错等级-中 M(%15)
     */
    public static final int ERROR_CORRECTION_LEVEL_M = 0;
    /**
     * 自动纠错等级-较高 Q(%25)
     */
    public static final int ERROR_CORRECTION_LEVEL_Q = 3;
    /**
     * 自动纠错等级-高 H(%30)
     */
    public static final int ERROR_CORRECTION_LEVEL_H = 2;

    /**
     * The Context is used only on the first call; later calls ignore it and return the cached
     * object.
     */
    public static Printer getInstance(Context context) {
        if (self == null) {
            self = new Printer(context);
        }
        return self;
    }

    /**
     * Without a Context there are no SharedPreferences, so the printed length is neither stored
     * nor reported.
     */
    public Printer() {
        initTypefaces();
    }

    /**
     * Redirects the preferences directory before getSharedPreferences runs, so the file opened
     * there can be created in the changed folder.
     */
    public Printer(Context context) {
        initDbLibrary(context);
        initTypefaces();
    }

    /**
     * A stored value of -1 is the "absent" default and leaves the total at 0.
     */
    private void initDbLibrary(Context context) {
        createSharePreference(context, "printer");
        mSpPrinter = context.getSharedPreferences("Printer", Context.MODE_PRIVATE);
        if (mSpPrinter != null) {
            long state = mSpPrinter.getLong(PRINT_HEIGHT_PIEX, -1);
            if (state != -1) {
                printHeightPixel = state;
            }
        }
    }

    /**
     * get print gray level
     */
    public int getPrintGrayLevel() {
        // If loading fails, the exception is only logged and offsetY comes back as a fresh
        // Offset holds it.
        Offset settings = new Offset();
        // Offset is used as a setting selector in offsetX and a value in offsetY; 7 is the same
        // selector that setPrintGrayLevel writes.
        settings.offsetX = 7;
        try {
            PrinterOperation.getInstance().loadPrinterSettings(settings);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return settings.offsetY;
    }

    /**
     * set print gray level
     *
     * @param level 灰度等级 [1 ～ 7]
     * @throws SDKException
     */
    public void setPrintGrayLevel(int level) throws SDKException {
        Log.d(TAG, "setPrintGrayLevel:  level = " + level);
        // Levels outside 1 to 7 throw before the device is contacted.
        if (level < 1 || level > 7) {
            Log.d(TAG, "setPrintGrayLevel: invalid level = " + level);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        Offset settings = new Offset();
        settings.offsetX = 7;
        // The level travels in offsetY under the same selector 7 that getPrintGrayLevel reads
        // back.
        settings.offsetY = level;
        try {
            // A device-side SDKException is caught and logged, so the method returns normally and
            // only an out-of-range level reaches the caller as an exception.
            PrinterOperation.getInstance().setPrinterSettings(settings);
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * init print
     *
     * @throws SDKException
     */
    public PrintRespCode initPrinter() throws SDKException {
        // While a print call runs, nothing is cleared and busy is returned.
        if (isBusy) {
            return PrintRespCode.PRINT_BUSY;
        }

        // Discards queued blocks and block text; in-line text, the saved job cache and paper-lack
        // leftovers are kept.
        if (buffs != null) {
            buffs.clear();
        }

        if (textEntities != null) {
            textEntities.clear();
        }

        // The result depends only on checkPrinter; the cleared queues are not restored on failure.
        if (PrinterOperation.getInstance().checkPrinter() == true) {
            return PrintRespCode.PRINT_SUCCESS;
        }
        return PrintRespCode.PRINT_FAIL;

    }

    /**
     * get printer status
     *
     * @throws SDKException
     */
    public PrintRespCode getPrinterStatus() throws SDKException {
        PrintRespCode resp = null;
        if (isBusy) {
            return PrintRespCode.PRINT_BUSY;
        }

        // The magnetic card reader is closed during the status query and reopened in finally only
        // when CardReader reports it open, so an exception from the query still restores it.
        CmdMagcard.getInstance().closeMagCardReader();
        try {
            // A busy answer is asked again up to 10 times with 100 ms pauses, so the wait is about
            // one second at most; the last answer is returned even if still busy, and an
            // interrupted sleep is only logged.
            resp = PrinterOperation.getInstance().getPrintStatus();
            if (resp == PrintRespCode.PRINT_BUSY) {
                for (int i = 0; i < 10; i++) {
                    resp = PrinterOperation.getInstance().getPrintStatus();
                    if (resp == PrintRespCode.PRINT_BUSY) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
        } finally {
            if (CardReader.getInstance().isMagOpen()) {
                CmdMagcard.getInstance().openMagCardReader();
            }
        }
        return resp;
    }

    /**
     * @param type   0: FEEDING_PAPER_TYPE_LINE  1: FEEDING_PAPER_TYPE_PIXEL
     * @param height type为0时 ：height范围 1-50; type为1时 ：height范围 1-200
     * @throws SDKException
     */
    public PrintRespCode appendTakePaper(int type, int height) throws SDKException {
        Log.d(TAG, "appendTakePaper: type = " + type + ", height = " + height);
        // Type must be line or pixel; otherwise a parameter error is thrown before anything is
        // queued.
        if (type != FEEDING_PAPER_TYPE_LINE && type != FEEDING_PAPER_TYPE_PIXEL) {
            Log.d(TAG, "appendTakePaper: invalid type = " + type);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // type为0时 ：height范围 1-50; type为1时 ：height范围 1-200
        if (type == FEEDING_PAPER_TYPE_LINE) {
            if (height > 50) {
                Log.d(TAG, "appendTakePaper: invalid line height = " + height);
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        } else if (type == FEEDING_PAPER_TYPE_PIXEL) {
            if (height > 200) {
                Log.d(TAG, "appendTakePaper: invalid pixel height = " + height);
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        }


        // In-line text is flushed before block text, so both print ahead of this feed and in-line
        // text comes first.
        if (textInLineEntities != null && textInLineEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmapInLine(textInLineEntities);
            textInLineEntities.clear();
            appendImage(mBitmap);
        }

        if (textEntities != null && textEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            // Cleared before appendImage because the overload it reaches flushes textEntities
            // itself; with the list still filled the same text would be rendered and queued again.
            textEntities.clear();
            appendImage(mBitmap);
        }
        PrintBuffer buff = null;
        if (type == FEEDING_PAPER_TYPE_LINE)// line
        {
            if (height > 50) {
                Log.d(TAG, "appendTakePaper: invalid LINE height = " + height);
                return PrintRespCode.PRINT_FAIL;
            }
            // A line feed is a blank block one unit wide with 24 rows per line and one zero byte
            // per row: height 2 gives a header of width 0001, height 0048 and 48 zero bytes.
            buff = getPrintBuff(1, 24 * height, new byte[1 * 24 * height]);
        } else if (type == FEEDING_PAPER_TYPE_PIXEL)//pixel
        {
            if (height > 200) {
                Log.d(TAG, "appendTakePaper: invalid PIXEL height = " + height);
                return PrintRespCode.PRINT_FAIL;
            }
            // A pixel feed is a blank block 64 dots wide, 8 bytes per row: height 10 gives 10 rows
            // and 80 zero bytes.
            buff = getPrintBuff(64, height, new byte[8 * height]);
        }
        // The feed is queued and prints in order with the other blocks.
        buffs.add(buff);
        return PrintRespCode.PRINT_SUCCESS;
    }


    /**
     * @param height [1,200]
     * @param type   value=0x00 单位为进纸的行数; 当值为0x01时, 单位为进纸的点数
     * @return 返回码
     */
    public PrintRespCode takePaperImmediately(int type, int height) throws SDKException {
        Log.d(TAG, "takePaperImmediately: height = " + height + ", type = " + type);
        if (type != FEEDING_PAPER_TYPE_LINE && type != FEEDING_PAPER_TYPE_PIXEL) {
            Log.d(TAG, "takePaperImmediately: invalid type-" + type);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // type为0时 ：height范围 1-50; type为1时 ：height范围 1-200
        if (type == FEEDING_PAPER_TYPE_LINE) {
            if (height > 50) {
                Log.d(TAG, "takePaperImmediately: invalid line height = " + height);
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        } else if (type == FEEDING_PAPER_TYPE_PIXEL) {
            if (height > 200) {
                Log.d(TAG, "takePaperImmediately: invalid pixel height = " + height);
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        }

        PrintBuffer buff = null;
        if (type == FEEDING_PAPER_TYPE_LINE)// line
        {
            if (height > 50) {
                Log.d(TAG, "takePaperImmediately: invalid LINE height = " + height);
                return PrintRespCode.PRINT_FAIL;
            }
            buff = getPrintBuff(1, 24 * height, new byte[1 * 24 * height]);
        } else if (type == FEEDING_PAPER_TYPE_PIXEL)//pixel
        {
            if (height > 200) {
                Log.d(TAG, "takePaperImmediately: invalid PIXEL height = " + height);
                return PrintRespCode.PRINT_FAIL;
            }
            buff = getPrintBuff(64, height, new byte[8 * height]);
        }
        // Eight 0xFF bytes, the same parameter block every printData call in this class sends.
        byte[] param = new byte[8];
        Arrays.fill(param, (byte) (0xFF));
        try {
            // Sends the single feed block at once instead of queueing it; it neither checks nor
            // sets isBusy and leaves queued blocks untouched.
            PrintRespCode resp = PrinterOperation.getInstance().printData((byte) 77, (byte) (0xff), (byte) 0x00, buff.header, param, buff.data);
            if (resp == PrintRespCode.PRINT_SUCCESS) {
                // The total grows only on success: 24 rows per line or one per dot, so type line
                // with height 3 adds 72.
                printHeightPixel += type == FEEDING_PAPER_TYPE_LINE ? 24 * height : height;
                savePrintHeightPiex(printHeightPixel);
            }
            return resp;
        } catch (SDKException e) {
            e.printStackTrace();
        }
        // Reached when printData throws; the exception is logged and turned into
        // PRINT_UNKNOWN_ERROR.
        return PrintRespCode.PRINT_UNKNOWN_ERROR;
    }

    public boolean takeBackPaperLine(int takeDistance) throws SDKException {
        // Distance is 1 to 85 lines and is sent as a single byte, which that range fits.
        if (takeDistance > 85 || takeDistance < 1) {
            Log.d(TAG, "takeBackPaperLine: invalid takeDistance = " + takeDistance);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        Log.d(TAG, "takeBackPaperLine: takeDistance = " + takeDistance);
        // The total drops by 24 rows per line before the command is sent and whatever it returns:
        // 2 lines subtract 48.
        printHeightPixel -= 24 * takeDistance;
        savePrintHeightPiex(printHeightPixel);
        // Returns whether setPrintParams accepted the back-feed; the total above is not restored
        // on false.
        return PrinterOperation.getInstance().setPrintParams((byte) 66, (byte) takeDistance);

    }

    /**
     * @param lineSpace [0,99] 默认0
     * @return 返回码
     * 行间距(默认0)
     */
    public boolean setLineSpace(int lineSpace) {
        Log.d(TAG, "setLineSpace: " + lineSpace);
        // Out-of-range values return false and keep the previous spacing; the new value affects
        // only text rendered afterwards.
        if (lineSpace < 0 || lineSpace > 99) {
            Log.d(TAG, "setLineSpace: invalid lineSpace");
            return false;
        }
        lineSpaceing = lineSpace;
        return true;
    }

    /**
     * @param wordSpace [0,300] 默认0 字间距(单位像素 默认0)
     * @return 返回码
     */
    public boolean setWordSpacing(int wordSpace) {
        Log.d(TAG, "setWordSpacing: " + wordSpace);
        // Out-of-range values return false and keep the previous spacing; only block text layout
        // reads it, not in-line text.
        if (wordSpace < 0 || wordSpace > 300) {
            Log.d(TAG, "setWordSpacing: invalid wordSpacing");
            return false;
        }
        wordSpacing = wordSpace;
        return true;
    }

    /**
     * 设置反白打印
     *
     * @param reverse true：反白   false ：不反白
     */
    public void setReverseDisplay(boolean reverse) {
        Log.d(TAG, "setReverseDisplay: " + reverse);
        // Takes effect for bitmaps converted after this call.
        reverseDisplay = reverse;
    }

    /**
     * 设置打印方向
     *
     * @param reverse true：180度   false ：默认方向
     */
    public void setReversePrint(boolean reverse) {
        Log.d(TAG, "setReversePrint: " + reverse);
        // Takes effect for text rendered after this call.
        reversePrint = reverse;
    }

    /**
     * 添加图片 默认图片左对齐（前提：位图图像的宽度≤384）
     *
     * @param bitmap 位图图像 (宽度≤384)
     */
    public int appendImage(Bitmap bitmap) {
        Log.d(TAG, "appendImage: bitmap = " + bitmap);
        // A null bitmap returns the null code before any pending text is flushed.
        if (bitmap == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        // Wider images are scaled to 384 dots wide, then queued left-aligned with the default gray
        // level 200 through the four-argument overload.
        if (bitmap.getWidth() > 384) {
            bitmap = BitmapUtils.scaleToWidth(bitmap, MAX_PX, 0);
        }
        return appendImage(0, bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    public int appendImage(int leftOffset, int width, int height, Bitmap bitmap) {
        Log.d(TAG, "appendImage: offset = " + leftOffset + ", width = " + width + ", height = " + height);

        // 非字体生成的图片,默认灰度等级为200.
        int grayLevel = 200;
        // Pending text is flushed first so it prints above the image; this happens even when the
        // bitmap turns out to be null or too wide.
        if (textEntities != null && textEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(mBitmap);
        }

        if (bitmap == null) {
            Log.d(TAG, "bitmap == null");
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        // Offset plus width must fit the 384-dot line: offset 100 with width 300 gives 400 and
        // returns the overflow code without queueing.
        if (leftOffset + width > BITMAP_MAX_WIDTH) {
            Log.d(TAG, "width + offset > BITMAP_MAX_WIDTH");
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        // Returns one byte array per block; the headers below assume every block but the last
        // holds 32 rows.
        byte[][] data = BitmapUtils.toByteBlocks(bitmap, width, height, leftOffset, reverseDisplay, grayLevel);
        // Rows in the last, partial block: height 100 gives 3 full blocks and a last block of 4
        // rows, while height 64 gives 0 and a full last block.
        int lostHeight = height % 32;

        for (int i = 0; i < data.length; i++) {
            if (i == data.length - 1) {
                if (lostHeight > 0) {
                    // Width in the header is 384 whatever the image width, because
                    // makePrintImageParam always writes MAX_PX and the offset is handled by
                    // toByteBlocks.
                    PrintBuffer buff = new PrintBuffer(makePrintImageParam(384, lostHeight), data[i]);
                    buffs.add(buff);
                } else {
                    PrintBuffer buff = new PrintBuffer(makePrintImageParam(384, 32), data[i]);
                    buffs.add(buff);
                }
            } else {
                PrintBuffer buff = new PrintBuffer(makePrintImageParam(384, 32), data[i]);
                buffs.add(buff);
            }
        }

        Log.d(TAG, "buffs.size = " + buffs.size());
        return APPEND_RESULT_SUCCESS;
    }

    public int appendImage(int leftOffset, int width, int height, Bitmap bitmap, int grayLevel) throws SDKException {
        Log.d(TAG, "appendImage: width =" + width + " height = " + height + " grayVal = " + grayLevel);

        // Unlike the four-argument overload, invalid input throws; all checks run before pending
        // text is flushed, so a rejected call leaves that text queued.
        if (bitmap == null) {
            Log.d(TAG, "appendImage:  bitmap is null");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Only the two thresholds 128 and 200 are accepted; 128 is the value the aligned image and
        // barcode helpers pass.
        if (grayLevel != 128 && grayLevel != 200) {
            Log.d(TAG, "appendImage: invalid grayVal = " + grayLevel);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if (leftOffset + width > BITMAP_MAX_WIDTH) {
            Log.d(TAG, "appendImage:  bitmap's width + offset > 384");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Flushes pending text so it prints above this image.
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(mBitmap);
        }

        byte[][] srcData = BitmapUtils.toByteBlocks(bitmap, width, height, leftOffset, reverseDisplay, grayLevel);
        // Same block split as the four-argument overload: only the last header carries the
        // remainder rows, and a remainder of 0 means a full 32-row block.
        int lostHeight = height % 32;
        Log.d(TAG, "appendImage:  debug before adding, src length is " + srcData.length);

        for (int i = 0; i < srcData.length; i++) {
            if (i == srcData.length - 1) {
                if (lostHeight > 0) {
                    PrintBuffer mainBuff = new PrintBuffer(makePrintImageParam(384, lostHeight), srcData[i]);
                    buffs.add(mainBuff);
                } else {
                    PrintBuffer mainBuff = new PrintBuffer(makePrintImageParam(384, 32), srcData[i]);
                    buffs.add(mainBuff);
                }
            } else {
                PrintBuffer mainBuff = new PrintBuffer(makePrintImageParam(384, 32), srcData[i]);
                buffs.add(mainBuff);
            }
        }

        Log.d(TAG, "appendImage:  finished, buff size is " + buffs.size());
        return APPEND_RESULT_SUCCESS;
    }

    /**
     * 可打印图片(自适应)
     *
     * @param bitmap 位图图像
     * @param align  位图图像打印对齐方式：{参见 类 Align}
     * @throws SDKException
     */
    public int appendImage(Bitmap bitmap, Align align) throws SDKException {
        if (bitmap == null) {
            Log.d(TAG, "appendImage: bitmap == null");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Only horizontal alignments are valid here; TOP, BOTTOM or null throw.
        if (align != Align.CENTER && align != Align.LEFT && align != Align.RIGHT) {
            Log.d(TAG, "appendImage: invalid align-" + align);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if (bitmap.getWidth() > 384) {
            bitmap = BitmapUtils.scaleToWidth(bitmap, MAX_PX, 0);
        }

        // Free space decides the offset: a 200-wide image leaves 184, giving 92 for CENTER, 0 for
        // LEFT and 184 for RIGHT.
        int temp = BITMAP_MAX_WIDTH - bitmap.getWidth();
        int leftOffset = align == Align.CENTER ? (temp / 2) : (align == Align.LEFT) ? 0 : temp;
        // Pending text is flushed inside this overload, after the offset is computed.
        return appendImage(leftOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap, 128);
    }

    /**
     * 可打印一维条码(CODE_128)
     *
     * @param pixelPoint
     * @param height     条码高度
     * @param align      条码排版对齐方式(参见类Align)
     * @param barcode    带打印条码
     * @throws SDKException
     */
    public int appendBarCodeByPixel(float pixelPoint, int height, Align align, String barcode) throws SDKException {
        Log.d(TAG, "appendBarCodeByPixel: pixelPoint: " + pixelPoint + ", barcode: " + barcode);
        // Empty or null content throws before anything is generated or flushed.
        if (TextUtils.isEmpty(barcode)) {
            Log.d(TAG, "appendBarCodeByPixel: barcode is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if (align != Align.CENTER && align != Align.LEFT && align != Align.RIGHT) {
            Log.d(TAG, "appendBarCodeByPixel: invalid align-" + align);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // The barcode is limited to 304 dots (384 minus 80) and then aligned; a null result makes
        // appendImage throw a parameter error.
        Bitmap bitmap = BarcodeGenerator.createOneDCode(barcode, BITMAP_MAX_WIDTH - 80, height, BarcodeFormat.CODE_128, pixelPoint);

        return appendImage(bitmap, align);
    }

    public int appendBarCodeByPixel(float pixelPoint, int height, int leftOffset, String barcode) throws SDKException {
        Log.d(TAG, "appendBarCodeByPixel: pixelPoint=" + pixelPoint + ", height=" + height + ", leftOffset=" + leftOffset + ", barcode=" + barcode);
        if (TextUtils.isEmpty(barcode)) {
            Log.e(TAG, "appendBarCodeByPixel: barcode is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Offset must be 0 to 383; the barcode width is checked against it later by the
        // five-argument overload, which throws if they overflow together.
        if (leftOffset < 0 || leftOffset >= BITMAP_MAX_WIDTH) {
            Log.e(TAG, "appendBarCodeByPixel: leftOffset invalid, " + leftOffset);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if (textEntities != null && textEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(mBitmap);
        }

        // Here the full 384-dot width is allowed, and a null bitmap is reported as width overflow
        // instead of an exception.
        Bitmap bitmap = BarcodeGenerator.createOneDCode(barcode, BITMAP_MAX_WIDTH, height, BarcodeFormat.CODE_128, pixelPoint);
        if (bitmap == null) {
            Log.e(TAG, "appendBarCodeByPixel: width out of bounds");
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }
        return appendImage(leftOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap, 128);
    }

    /**
     * 可打印二维码
     *
     * @param width      二维码宽度
     * @param height     二维码高度
     * @param leftOffset 打印的偏移值
     * @param qrData     保存在二维码的内容
     * @throws SDKException
     */
    public int appendQrCode(int width, int height, int leftOffset, String qrData) throws SDKException {
        if (TextUtils.isEmpty(qrData)) {
            Log.d(TAG, "appendQrCode: invalid param, barcode is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Uses the constant for the highest listed correction level.
        int errorCorrectionLevel = ERROR_CORRECTION_LEVEL_H;
        return appendQrCode(width, height, leftOffset, qrData, errorCorrectionLevel);
    }

    public int appendQrCode(int width, int height, int leftOffset, String qrData, int errorCorrectionLevel) throws SDKException {
        if (TextUtils.isEmpty(qrData)) {
            Log.d(TAG, "appendQrCode: invalid param, barcode is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Pending text is flushed so it prints above the code.
        if (textEntities != null && textEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(mBitmap);
        }

        Bitmap qrBitmap = BarcodeGenerator.encodeWithErrorLevel(qrData, BarcodeFormat.QR_CODE, width, height, errorCorrectionLevel);
        // Queued with gray level 200 through the four-argument overload, which returns the
        // overflow code if offset plus the encoded width exceeds 384.
        return appendImage(leftOffset, qrBitmap.getWidth(), qrBitmap.getHeight(), qrBitmap);
    }

    /**
     * 二维码（附带文字）
     *
     * @param qrcode 二维码
     * @param ltext  左侧文字
     * @param distL  左侧文字与二维码距离（处于二维码左侧）
     * @param rText  右侧文字
     * @param distR  右侧文字与二维码距离
     * @return 打印结果{@link #APPEND_RESULT_SUCCESS}
     * @throws SDKException
     */
    public int appendQrCodeWithText(
            QrCodeEntity qrcode,
            TextEntity ltext,
            int distL,//与二维码之间距离
            TextEntity rText,
            int distR,
            Align align) throws SDKException {
        if (qrcode == null) {
            Log.d(TAG, "appendQrCodeWithText: qrCode param is null");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Align here is vertical: it places the side texts against the QR code's height.
        if (align != Align.TOP && align != Align.CENTER && align != Align.BOTTOM) {
            Log.d(TAG, "appendQrCodeWithText: invalid param, align = " + align);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // The QR code itself must fit the line, otherwise nothing is queued.
        if (qrcode.leftOffset + qrcode.width > BITMAP_MAX_WIDTH) {
            Log.d(TAG, "appendQrCodeWithText: APPEND_RESULT_WIDTH_OVERFLOW");
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        Bitmap bitmap1 = null;
        Bitmap bitmap2 = null;
        // Side text boxes use the space beside the code: with leftOffset 120 and width 144, both
        // the left and right spaces are 120 dots.
        int lMax = qrcode.leftOffset;
        int rMax = BITMAP_MAX_WIDTH - qrcode.leftOffset - qrcode.width;
        // Scratch list so each side text is laid out alone, without touching the queued
        // textEntities.
        List<TextEntity> mTextEntitiesCache = new ArrayList<>();

        Bitmap qrBitmap = BarcodeGenerator.encodeWithErrorLevel(qrcode.barcode, BarcodeFormat.QR_CODE, qrcode.width, qrcode.height, qrcode.errorCorrectionLevel);
        // Left text is drawn only when there is space left of the code; with no space it is
        // skipped silently.
        if (ltext != null && lMax > 0) {
            if (distL > lMax) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }
            mTextEntitiesCache.add(ltext);
            List<TextRenderer.LineAttr> lines = null;
            // Centered text gets the gap on both sides: lMax 120 with distL 10 gives a 100-dot box
            // drawn at x 10, while other alignments get a 110-dot box.
            if (ltext.align == Align.CENTER) {
                int doubleDistL = distL * 2;
                if (doubleDistL > lMax) {
                    return APPEND_RESULT_WIDTH_OVERFLOW;
                }
                lines = parseTextEntities(mTextEntitiesCache, lMax - doubleDistL);
                bitmap1 = getDrawBitmap(lines, lMax - doubleDistL);
            } else {
                lines = parseTextEntities(mTextEntitiesCache, lMax - distL);
                bitmap1 = getDrawBitmap(lines, lMax - distL);
            }
            mTextEntitiesCache.clear();
            // Text taller than the QR code is rejected with the width-overflow code, since the
            // composite is only as tall as the code.
            if (bitmap1.getHeight() > qrcode.height) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }

        }

        // Right text follows the same rules, with its gap measured from the code's right edge.
        if (rText != null && rMax > 0) {
            if (distR > rMax) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }
            mTextEntitiesCache.add(rText);
            List<TextRenderer.LineAttr> lines = null;
            if (rText.align == Align.CENTER) {
                int doubleDistR = distR * 2;
                if (doubleDistR > rMax) {
                    return APPEND_RESULT_WIDTH_OVERFLOW;
                }
                lines = parseTextEntities(mTextEntitiesCache, rMax - doubleDistR);
                bitmap2 = getDrawBitmap(lines, rMax - doubleDistR);
            } else {
                lines = parseTextEntities(mTextEntitiesCache, rMax - distR);
                bitmap2 = getDrawBitmap(lines, rMax - distR);
            }
            mTextEntitiesCache.clear();
            if (bitmap2.getHeight() > qrcode.height) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }
        }

        // Composite is 384 dots wide and exactly as tall as the QR code, on a white background.
        Bitmap mBitmap = Bitmap.createBitmap(BITMAP_MAX_WIDTH, qrcode.height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawRGB(255, 255, 255);

        if (bitmap1 != null) {
            if (align == Align.TOP) {
                // LEFT and CENTER text sits distL from the left edge; RIGHT text starts at x 0 so
                // its gap lies next to the code.
                if (ltext.align == Align.LEFT || ltext.align == Align.CENTER)
                    mCanvas.drawBitmap(bitmap1, distL, 0, null);
                else
                    mCanvas.drawBitmap(bitmap1, 0, 0, null);
            } else if (align == Align.BOTTOM) {
                int top = qrcode.height - bitmap1.getHeight();
                if (ltext.align == Align.LEFT || ltext.align == Align.CENTER)
                    mCanvas.drawBitmap(bitmap1, distL, top, null);
                else
                    mCanvas.drawBitmap(bitmap1, 0, top, null);
            } else {
                // Vertical centering uses integer division: a 144-row code with 50 rows of text
                // puts the text top at 47.
                int top = (qrcode.height - bitmap1.getHeight()) / 2;
                if (ltext.align == Align.LEFT || ltext.align == Align.CENTER)
                    mCanvas.drawBitmap(bitmap1, distL, top, null);
                else
                    mCanvas.drawBitmap(bitmap1, 0, top, null);
            }
        }
        if (qrBitmap != null)
            mCanvas.drawBitmap(qrBitmap, qrcode.leftOffset, 0, null);
        if (bitmap2 != null) {
            if (align == Align.TOP) {
                // With leftOffset 120 and width 144, LEFT or CENTER text starts at 264 plus distR,
                // RIGHT text at 264 so its gap falls at the line's end.
                if (rText.align == Align.LEFT || rText.align == Align.CENTER)
                    mCanvas.drawBitmap(bitmap2, qrcode.leftOffset + qrcode.width + distR, 0, null);
                else
                    mCanvas.drawBitmap(bitmap2, qrcode.leftOffset + qrcode.width, 0, null);
            } else if (align == Align.BOTTOM) {
                int top = qrcode.height - bitmap2.getHeight();
                if (rText.align == Align.LEFT || rText.align == Align.CENTER)
                    mCanvas.drawBitmap(bitmap2, qrcode.leftOffset + qrcode.width + distR, top, null);
                else
                    mCanvas.drawBitmap(bitmap2, qrcode.leftOffset + qrcode.width, top, null);
            } else {
                int top = (qrcode.height - bitmap2.getHeight()) / 2;
                if (rText.align == Align.LEFT || rText.align == Align.CENTER)
                    mCanvas.drawBitmap(bitmap2, qrcode.leftOffset + qrcode.width + distR, top, null);
                else
                    mCanvas.drawBitmap(bitmap2, qrcode.leftOffset + qrcode.width, top, null);
            }
        }
        // The composite is queued left-aligned at gray level 200, and that call also flushes any
        // pending text.
        return appendImage(mBitmap);
    }

    /**
     * 打印多个二维码
     *
     * @param qrcodes
     * @param align
     * @throws SDKException
     */
    public int appendQrCodes(List<QrCodeEntity> qrcodes, Align align) throws SDKException {
        // An empty or null list throws before any code is generated.
        if (qrcodes == null || qrcodes.size() == 0) {
            Log.d(TAG, "appendQrCodes: qrCodeEntities is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if (align != Align.TOP && align != Align.CENTER && align != Align.BOTTOM) {
            Log.d(TAG, "appendQrCodes: invalid param, align = " + align);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        List<Bitmap> mQrBitmapCache = new ArrayList<>();
        int width = 0;
        int maxHeight = 0;
        // Each leftOffset is a gap after the previous code, so the total width is the sum of gaps
        // and widths: two codes with gap 10 and width 150 take 320 dots.
        for (QrCodeEntity mQrCodeEntity : qrcodes) {
            Bitmap temp = BarcodeGenerator.encodeWithErrorLevel(mQrCodeEntity.barcode, BarcodeFormat.QR_CODE, mQrCodeEntity.width, mQrCodeEntity.height, mQrCodeEntity.errorCorrectionLevel);
            mQrBitmapCache.add(temp);

            if (mQrCodeEntity.height > maxHeight) {
                maxHeight = mQrCodeEntity.height;
            }
            width += mQrCodeEntity.leftOffset + mQrCodeEntity.width;
        }

        // Every code is encoded before this check, so an overflowing set still pays for encoding.
        if (width > BITMAP_MAX_WIDTH) {
            Log.d(TAG, "appendQrCodes: APPEND_RESULT_WIDTH_OVERFLOW !");
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        // Canvas height is the tallest code; shorter codes are placed by the vertical align.
        Bitmap mBitmap = Bitmap.createBitmap(BITMAP_MAX_WIDTH, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawRGB(255, 255, 255);

        int mCurrentWidth = 0;
        if (align == Align.TOP) {
            for (int n = 0; n < qrcodes.size(); n++) {
                // x advances by gap plus width: the example codes land at x 10 and 170.
                mCanvas.drawBitmap(mQrBitmapCache.get(n), mCurrentWidth + qrcodes.get(n).leftOffset, 0, null);
                mCurrentWidth += qrcodes.get(n).leftOffset + qrcodes.get(n).width;
            }
        } else if (align == Align.BOTTOM) {
            for (int n = 0; n < qrcodes.size(); n++) {
                int left = qrcodes.get(n).leftOffset;
                int top = maxHeight - qrcodes.get(n).height;
                mCanvas.drawBitmap(mQrBitmapCache.get(n), mCurrentWidth + left, top, null);
                mCurrentWidth += qrcodes.get(n).leftOffset + qrcodes.get(n).width;
            }
        } else {
            for (int n = 0; n < qrcodes.size(); n++) {
                int left = qrcodes.get(n).leftOffset;
                // CENTER (the only remaining choice) places each code at half the height
                // difference, rounded down.
                int top = (maxHeight - qrcodes.get(n).height) / 2;
                mCanvas.drawBitmap(mQrBitmapCache.get(n), mCurrentWidth + left, top, null);
                mCurrentWidth += qrcodes.get(n).leftOffset + qrcodes.get(n).width;
            }
        }
        return appendImage(mBitmap);
    }

    public void clearPaperLackPrintBuffer() {
        Log.d(TAG, "clearPaperLackPrintBuffer: clear nopaperPrintBuffs !");
        // Only the saved blocks are dropped; printerNoPaper stays set, and an empty leftover list
        // makes the next call with an empty queue return PRINT_NO_CONTENT.
        if (nopaperPrintBuffs != null) {
            nopaperPrintBuffs.clear();
        }
    }
    /**
     * do the print action
     */
    public PrintRespCode startPrint() {
        if (isBusy) {
            return PrintRespCode.PRINT_BUSY;
        }
        // Set before text is flushed; the finally block below releases it.
        isBusy = true;

        if (textEntities != null && textEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(mBitmap);
        }

        // Queued blocks move to a local list and buffs is emptied, so later appends start a new
        // job.
        List<PrintBuffer> printBuffers = new ArrayList<>();
        printBuffers.addAll(buffs);

        Log.d(TAG, "startPrint: buffs size = " + buffs.size());
        buffs.clear();

        byte[] param = new byte[8];
        Arrays.fill(param, (byte) (0xFF));
        try {
            PrintRespCode resp = null;
            // With nothing queued, the leftovers from a paper-lack stop are resent, if any;
            // otherwise there is nothing to print.
            if (printBuffers.size() <= 0) {
                if (printerNoPaper && nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0) {
                    printBuffers = new ArrayList<>(nopaperPrintBuffs);
                } else {
                    return PrintRespCode.PRINT_NO_CONTENT;
                }
            } else {
                // Fresh content discards any pending leftovers, so they are never printed with or
                // after it.
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            int n = 0;
            Log.d(TAG, "startPrint: printBuffers.size is " + printBuffers.size());
            for (int i = 0; i < printBuffers.size(); i++) {
                Log.d(TAG, "startPrint: i = " + i);
                // Blocks go out in order; the loop stops at the first non-success answer.
                resp = PrinterOperation.getInstance().printData((byte) 77, (byte) (0xff), (byte) 0x00, printBuffers.get(i).header, param, printBuffers.get(i).data);
                Log.d(TAG, "startPrint:  print resp = " + resp);
                if (resp == PrintRespCode.PRINT_SUCCESS) {
                    byte[] temp = new byte[2];
                    // Header bytes 2 and 3 hold the block's row count in BCD, decoded by llvar2Len
                    // and added to the total: a 32-row block adds 32.
                    System.arraycopy(printBuffers.get(i).header, 2, temp, 0, 2);

                    int height = LengthUtil.llvar2Len(temp);
                    printHeightPixel += height;
                    savePrintHeightPiex(printHeightPixel);
                } else if (resp == PrintRespCode.PRINT_PAPER_LACK) {
                    // Index of the block that hit paper lack; other failures stop without saving
                    // anything to resend.
                    n = i;
                    break;
                } else {
                    break;
                }
            }

            // A completed resend ends paper-lack state; with fresh content the flag was already
            // cleared above.
            if (resp == PrintRespCode.PRINT_SUCCESS && printerNoPaper) {
                nopaperPrintBuffs.clear();
                nopaperPrintBuffs = null;
                printerNoPaper = false;
            }

            if (resp == PrintRespCode.PRINT_PAPER_LACK) {
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<>();

                // 缺纸时从失败位置往前回退两块重新打印
                if (n > 1) n = n - 1;
                if (n > 0) n = n - 1;
                for (int i = n; i < printBuffers.size(); i++) {
                    nopaperPrintBuffs.add(printBuffers.get(i));
                }
            }
            return resp;
        } catch (SDKException e) {
            e.printStackTrace();
            return PrintRespCode.PRINT_UNKNOWN_ERROR;
        } finally {
            // Only the local list is cleared; the leftovers list is a separate ArrayList holding
            // the same PrintBuffer objects, so it keeps them.
            printBuffers.clear();
            buffs.clear();
            isBusy = false;
        }
    }

    /** 使用应用自带的中英文字体
     * @param mAssetManager
     * @param chineseFontPath
     * @param englishFontPath
     */
    public void setFontsDefineByApp(AssetManager mAssetManager, String chineseFontPath, String englishFontPath){
        Log.d(TAG, "setFontsDefineByApp: pathChinese = " + chineseFontPath + ", pathEnglish = " +
                englishFontPath + (mAssetManager == null ? ", AssetManager is null." : ", AssetManager not null.") );
        // Only text rendered after this call uses the new fonts.
        parser.setAppFonts(mAssetManager, chineseFontPath, englishFontPath);
    }

    /**
     * append text entity
     *
     * @param textEntity
     */
    public int appendTextEntity(TextEntity textEntity) {
        // A null entity returns -5 and queues nothing.
        if (textEntity == null) return -5;
        // A copy is queued so later changes to the caller's object do not alter queued text,
        // though the defaults below are also written back into it.
        TextEntity temp = new TextEntity();

        temp.chineseFontType = textEntity.chineseFontType;
        temp.englishFontType = textEntity.englishFontType;
        temp.align = textEntity.align;
        // Missing sizes default to TWENTY_FOUR, and a missing English size copies the main size;
        // both defaults are stored in the caller's entity too.
        temp.fontSize = textEntity.fontSize == null ? (textEntity.fontSize = FontLattice.TWENTY_FOUR) : textEntity.fontSize;
        temp.englishFontSize = textEntity.englishFontSize == null ? (textEntity.englishFontSize = textEntity.fontSize) : textEntity.englishFontSize;
        temp.isBoldFont = textEntity.isBoldFont;
        temp.isUnderLined = textEntity.isUnderLined;
        temp.newline = textEntity.newline;
        temp.text = textEntity.text;
        temp.multipleWidth = textEntity.multipleWidth;
        temp.multipleHeight = textEntity.multipleHeight;
        temp.englishMultipleWidth = textEntity.englishMultipleWidth;
        temp.englishMultipleHeight = textEntity.englishMultipleHeight;
        // An English multiple of -1 means "use the main multiple", e.g. multipleWidth 2 with
        // englishMultipleWidth -1 gives 2 for both.
        temp.englishMultipleWidth = textEntity.englishMultipleWidth == -1 ? temp.multipleWidth : temp.englishMultipleWidth;
        temp.englishMultipleHeight = textEntity.englishMultipleHeight == -1 ? temp.multipleHeight : temp.englishMultipleHeight;
        temp.offset = textEntity.offset;
        temp.isItalic = textEntity.isItalic;
        temp.lineThrough = textEntity.lineThrough;

        // typeface
        temp.chnFontTypeface = textEntity.chnFontTypeface;
        temp.engFontTypeface = textEntity.engFontTypeface;
        temp.isLineBreak = textEntity.isLineBreak;

        if (textEntities == null) {
            return -1;
        }

        // Queued until the next image, barcode, QR code, feed or print call renders all pending
        // text as one bitmap.
        textEntities.add(temp);

        return 0;
    }

    public TextEntity getSeparatorLinetEntity() {
        // 32 dashes at size 24, centered; the entity is returned, not queued.
        TextEntity temp = new TextEntity("--------------------------------", FontLattice.TWENTY_FOUR, false, Align.CENTER);
        return temp;
    }

    /**
     * append text entity
     *
     * @param textEntity
     */
    public void addTextInLine(TextEntity textEntity) {
        // Same copy and defaults as appendTextEntity, but there is no null check and the entity
        // goes to the in-line queue.
        TextEntity temp = new TextEntity();
        temp.chineseFontType = textEntity.chineseFontType;
        temp.englishFontType = textEntity.englishFontType;
        temp.align = textEntity.align;
        temp.fontSize = textEntity.fontSize == null ? (textEntity.fontSize = FontLattice.TWENTY_FOUR) : textEntity.fontSize;
        temp.englishFontSize = textEntity.englishFontSize == null ? (textEntity.englishFontSize = textEntity.fontSize) : textEntity.englishFontSize;
        temp.isBoldFont = textEntity.isBoldFont;
        temp.isUnderLined = textEntity.isUnderLined;
        temp.newline = textEntity.newline;
        temp.text = textEntity.text;
        temp.multipleWidth = textEntity.multipleWidth;
        temp.multipleHeight = textEntity.multipleHeight;
        temp.englishMultipleWidth = textEntity.englishMultipleWidth;
        temp.englishMultipleHeight = textEntity.englishMultipleHeight;
        temp.englishMultipleWidth = textEntity.englishMultipleWidth == -1 ? temp.multipleWidth : temp.englishMultipleWidth;
        temp.englishMultipleHeight = textEntity.englishMultipleHeight == -1 ? temp.multipleHeight : temp.englishMultipleHeight;
        temp.offset = textEntity.offset;
        temp.isItalic = textEntity.isItalic;
        temp.lineThrough = textEntity.lineThrough;

        // typeface
        temp.chnFontTypeface = textEntity.chnFontTypeface;
        temp.engFontTypeface = textEntity.engFontTypeface;
        temp.isLineBreak = textEntity.isLineBreak;

        textInLineEntities.add(temp);
    }

    /**
     * Same flow as startPrint, but it flushes in-line text instead of block text and adds nothing
     * to the printed-length total.
     */
    public PrintRespCode startPrintWithTextInLine() {
        if (isBusy) {
            return PrintRespCode.PRINT_BUSY;
        }
        isBusy = true;
        // Pending block text in textEntities is not rendered here and stays queued for a later
        // call.
        if (textInLineEntities != null && textInLineEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmapInLine(textInLineEntities);
            textInLineEntities.clear();
            appendImage(mBitmap);
        }

        List<PrintBuffer> printBuffers = new ArrayList<>();
        printBuffers.addAll(buffs);
        buffs.clear();

        byte[] param = new byte[8];
        Arrays.fill(param, (byte) (0xFF));
        try {
            PrintRespCode resp = null;
            if (printBuffers.size() <= 0) {
                if (printerNoPaper && nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0) {
                    printBuffers = new ArrayList<>(nopaperPrintBuffs);
                } else {
                    return PrintRespCode.PRINT_NO_CONTENT;
                }
            } else {
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            int n = 0;
            for (int i = 0; i < printBuffers.size(); i++) {
                resp = PrinterOperation.getInstance().printData((byte) 77, (byte) (0xff), (byte) 0x00, printBuffers.get(i).header, param, printBuffers.get(i).data);
                if (resp == PrintRespCode.PRINT_SUCCESS) {
                    continue;
                }
                // Any non-success answer stops the loop; only paper lack records an index to
                // resend from.
                if (resp == PrintRespCode.PRINT_PAPER_LACK) {
                    n = i;
                }
                break;
            }

            if (resp == PrintRespCode.PRINT_SUCCESS && printerNoPaper) {
                nopaperPrintBuffs.clear();
                nopaperPrintBuffs = null;
                printerNoPaper = false;
            }

            if (resp == PrintRespCode.PRINT_PAPER_LACK) {
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<>();

                // Backs up to two blocks before the failing one, as in startPrint: failing at
                // index 4 saves from 2.
                if (n > 1) n = n - 1;
                if (n > 0) n = n - 1;
                for (int i = n; i < printBuffers.size(); i++) {
                    nopaperPrintBuffs.add(printBuffers.get(i));
                }
            }

            return resp;
        } catch (SDKException e) {
            e.printStackTrace();
            return PrintRespCode.PRINT_UNKNOWN_ERROR;
        } finally {
            printBuffers.clear();
            buffs.clear();
            isBusy = false;
        }
    }

    /**
     * Draws each entity as a single line with no wrapping; text wider than 384 dots is cut off at
     * the canvas edge.
     */
    private Bitmap getDrawBitmapInLine(List<TextEntity> textInLineEntities) {
        List<Float> textSizeList = new ArrayList<>();
        for (int i = 0; i < textInLineEntities.size(); i++) {
            TextEntity mTextEntrity = textInLineEntities.get(i);
            float chnScaleY = mTextEntrity.multipleHeight;
            float chnScaleX = mTextEntrity.multipleWidth;
            float engScaleX = mTextEntrity.englishMultipleWidth;
            float engScaleY = mTextEntrity.englishMultipleHeight;
            int chnTextSize = parseTextSize(mTextEntrity.fontSize);
            int engTextSize = parseTextSize(mTextEntrity.englishFontSize);
            Paint mPaint = new Paint();
            mPaint.setTypeface(mTextEntrity.chnFontTypeface);

            // Size is the base size times multipleHeight, truncated; scale X is multipleWidth over
            // multipleHeight: size 24 with heights 2 and width 1 gives 48 and 0.5.
            mPaint.setTextSize((int) (chnTextSize * chnScaleY));
            mPaint.setTextScaleX((float) (1d / chnScaleY * chnScaleX));

            textSizeList.add(mPaint.getTextSize());
        }

        int bitmapHeight = 0;
        for (float textSize : textSizeList) {
            // Each line takes its text size plus the line spacing, with 5 spare rows: two size-24
            // lines and spacing 4 give 61.
            bitmapHeight += textSize + lineSpaceing;
        }
        bitmapHeight += 5;
        Log.d(TAG, "bitmapHeight =" + bitmapHeight);

        Bitmap mBitmap = Bitmap.createBitmap(BITMAP_MAX_WIDTH, bitmapHeight, Bitmap.Config.RGB_565);
        mBitmap.eraseColor(Color.WHITE);
        Canvas mCanvas = new Canvas(mBitmap);

        Paint paint = new Paint();
        paint.setTextSize(textSizeList.get(0));

        int n = 0;
        float height = 0;
        for (int i = 0; i < textInLineEntities.size(); i++) {
            TextEntity mTextEntrity = textInLineEntities.get(i);
            float chnScaleY = mTextEntrity.multipleHeight;
            float chnScaleX = mTextEntrity.multipleWidth;
            float engScaleX = mTextEntrity.englishMultipleWidth;
            float engScaleY = mTextEntrity.englishMultipleHeight;
            int chnTextSize = parseTextSize(mTextEntrity.fontSize);
            int engTextSize = parseTextSize(mTextEntrity.englishFontSize);
            Paint mPaint = new Paint();
            mPaint.setTypeface(mTextEntrity.chnFontTypeface);

            mPaint.setTextSize((int) (chnTextSize * chnScaleY));
            mPaint.setTextScaleX((float) (1d / chnScaleY * chnScaleX));

            float x = 0;
            float length = mPaint.measureText(mTextEntrity.text);
            // CENTER uses (384 - text width) / 2, RIGHT uses 384 - text width, anything else
            // starts at 0.
            x = mTextEntrity.align == Align.CENTER ? ((BITMAP_MAX_WIDTH - length) / 2) : 0;
            x = mTextEntrity.align == Align.RIGHT ? BITMAP_MAX_WIDTH - length : x;
            // The baseline is the running sum of slot heights, so each line's baseline sits at the
            // bottom of its own slot.
            height += textSizeList.get(n++) + lineSpaceing;
            mCanvas.drawText(mTextEntrity.text, x, height, mPaint);
        }

        mCanvas.save();
        mCanvas.restore();

        // Rotates 180 degrees for reverse printing; otherwise a 0-degree rotation is applied, and
        // a null result is turned by appendImage into the null-image code.
        mBitmap = reversePrint ? adjustPhotoRotation(mBitmap, 180) : adjustPhotoRotation(mBitmap, 0);
        return mBitmap;
    }

    private Bitmap createBitmapForWatermark(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int newWidth = w;
        int newHeight = h;

        // 图片翻转
        Matrix m = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom; the size is unchanged.
        m.postScale(1, -1);   //镜像垂直翻转
        return Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight, m, true);
    }

    public Bitmap addHri(int location, String text, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Text size is twice the space per character, capped at 24: width 300 with 12 characters
        // gives 22, doubled to 44, capped to 24; width 200 with 20 characters gives 16.
        int textSize = (width - 30) / text.length();
        textSize = 2 * textSize;
        textSize = textSize >= 24 ? 24 : textSize;
        // Locations outside 1 to 3 return the input unchanged, after the size computation above.
        if (location > 3 || location < 1) {
            return bitmap;
        }

        int tw = width;
        // Each text band adds its size plus 7 rows; UP_DOWN adds two bands.
        int th = height + textSize + 7;
        th = location == 3 ? (th + textSize + 7) : th;

        // 文字转换成图片
        Bitmap tb = Bitmap.createBitmap(tw, th, Bitmap.Config.RGB_565);
        tb.eraseColor(Color.WHITE);
        Canvas tc = new Canvas(tb);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        // Text is centered by its measured width on the barcode's width.
        float x = (tw - paint.measureText(text)) / 2;

        float hr = 0;
        float br = 0;
        // hr is where the barcode is drawn and br the text baseline; for UP_DOWN with height 80
        // and size 24 the canvas is 142 rows, the barcode starts at 31 and the lower baseline is
        // at 135.
        switch (location) {
            case HRI_LOCATION_UP:
                hr = textSize + 7;
                br = textSize;
                tc.drawText(text, x, br, paint);
                break;
            case HRI_LOCATION_DOWN:// 下方hri
                br = height + textSize;
                tc.drawText(text, x, br, paint);
                break;
            case HRI_LOCATION_UP_DOWN:// 上下方hri
                hr = textSize + 7;
                br = textSize;
                tc.drawText(text, x, br, paint);
                br += height + textSize + 7;
                tc.drawText(text, x, br, paint);
                break;
        }

        // image --  text
        Paint paint2 = new Paint();
        paint2.setColor(Color.BLACK);
        // A new bitmap is returned; nothing is queued.
        tc.drawBitmap(bitmap, 0, hr, paint2);
        return tb;
    }

    /**
     * 使用方法 createSharePreference(this, "printer");
     *
     * @param context
     * @param filePath
     */
    private void createSharePreference(Context context, String filePath) {
        try {
            // Uses reflection on the framework's ContextImpl to replace its preferences directory
            // with a new_shared_pres folder under filePath on external storage, only when that
            // storage is mounted.
            Class<?> mCC = Class.forName("android.app.ContextImpl");
            Method getImpl = mCC.getDeclaredMethod("getImpl", Context.class);
            getImpl.setAccessible(true);
            Object mContextImpl = getImpl.invoke(null, context);
            Log.d(TAG, "mContextImpl=" + mContextImpl);
            // 获取ContextImpl类中mPreferencesDir的变量
            Field mpd = mCC.getDeclaredField("mPreferencesDir");
            mpd.setAccessible(true);

            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File mPreferencesDir = new File("/mnt/sdcard/" + filePath, "new_shared_pres");
                if (!mPreferencesDir.exists()) {
                    mPreferencesDir.mkdirs();
                }

                mpd.set(mContextImpl, mPreferencesDir); // 改变值
                Log.d(TAG, "修改sp路径成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePrintHeightPiex(long mHeightPiex) {
        if (mSpPrinter != null) {
            SharedPreferences.Editor mEditor = mSpPrinter.edit();
            mEditor.putLong(PRINT_HEIGHT_PIEX, mHeightPiex);
            // commit writes synchronously, and this runs after every printed block.
            mEditor.commit();
        }

    }

    public long getHistoryPrintLength() {
        if (mSpPrinter != null) {
            // Reads the stored value, not the field, and returns -1 when no preferences exist or
            // nothing is stored.
            long state = mSpPrinter.getLong(PRINT_HEIGHT_PIEX, -1);
            if (state >= 0) {
                // Divides dot rows by 8 with rounding: 1000 gives 125, and 1004 gives 125.5,
                // rounded to 126.
                long printHeightPixel = Math.round(state * 0.125);
                return printHeightPixel;
            }
        }
        return -1;
    }

    private byte[] makePrintImageParam(int width, int height) {
        byte[] buff = new byte[6];

        // Header layout: width as four BCD digits in two bytes, height the same, then two zero
        // bytes; 384 becomes 0x03 0x84 and a height of 20 becomes 0x00 0x20.
        byte[] temp = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", MAX_PX));
        System.arraycopy(temp, 0, buff, 0, 2);

        // The width argument is not used; the header width is always MAX_PX.
        temp = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height));
        System.arraycopy(temp, 0, buff, 2, 2);

        temp = new byte[]{(byte) (0x00), (byte) (0x00)};
        System.arraycopy(temp, 0, buff, 4, 2);
        return buff;
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Flushes block text, then hands over the queued blocks and empties the queue, for sending
     * later with startPrintBuffer; in-line text is not flushed.
     */
    public List<PrintBuffer> getPrintBuffer() {
        if (textEntities != null && textEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(mBitmap);
        }

        List<PrintBuffer> printBuffers = new ArrayList<>();
        if (buffs != null) {
            printBuffers.addAll(buffs);
            buffs.clear();
        }
        return printBuffers;
    }

    /**
     * Sends the given list without touching the queue, the printed-length total or paper-lack
     * state.
     */
    public PrintRespCode startPrintBuffer(List<PrintBuffer> buffer) {
        if (isBusy) {
            return PrintRespCode.PRINT_BUSY;
        }
        isBusy = true;
        // A null list releases the busy flag before throwing, since the throw happens outside the
        // try block.
        if (buffer == null) {
            isBusy = false;
            throw new IllegalArgumentException("buffer is not null");
        }

        byte[] param = new byte[8];
        Arrays.fill(param, (byte) (0xFF));
        PrintRespCode resp = null;
        try {
            for (int i = 0; i < buffer.size(); i++) {
                resp = PrinterOperation.getInstance().printData((byte) 77, (byte) (0xff), (byte) 0x00, buffer.get(i).header, param, buffer.get(i).data);
                // Stops at the first non-success answer and returns it; an empty list returns
                // null.
                if (resp != PrintRespCode.PRINT_SUCCESS) {
                    break;
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return PrintRespCode.PRINT_UNKNOWN_ERROR;
        } finally {
            isBusy = false;
        }

        return resp;
    }

    public static void saveBitmap(Bitmap bmp, String path) {
        // Writes a JPEG at quality 90 under the external storage root, deleting any existing file
        // first.
        File myCaptureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path);
        Log.d(TAG, myCaptureFile.getAbsolutePath());
        if (myCaptureFile.exists()) {
            myCaptureFile.delete();
        }
        try {
            FileOutputStream fs = new FileOutputStream(myCaptureFile);
            try {
                // The stream is flushed only when compression succeeded, and closed in every case.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, fs)) {
                    fs.flush();
                }
            } finally {
                fs.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearPrintBuffer() {
        // Only the job cache is emptied, so the next startSaveCachePrint takes the newly queued
        // blocks.
        if (buffsSave != null) {
            buffsSave.clear();
        }
    }

    /**
     * Reprints a cached job: the first call moves the queue into buffsSave, and later calls
     * reprint it until clearPrintBuffer.
     */
    public PrintRespCode startSaveCachePrint() {
        if (isBusy) {
            return PrintRespCode.PRINT_BUSY;
        }
        isBusy = true;

        if (textEntities != null && textEntities.size() > 0) {
            // draw textLines
            Bitmap mBitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(mBitmap);
        }
        List<PrintBuffer> printBuffers = new ArrayList<>();
        // When a cached job exists, buffs is left alone, so new appends accumulate there and wait
        // behind the cache.
        if (buffsSave.size() <= 0) {
            buffsSave.addAll(buffs);
            buffs.clear();
        }
        printBuffers.addAll(buffsSave);

        byte[] param = new byte[8];
        Arrays.fill(param, (byte) (0xFF));
        int n = 0;
        try {
            PrintRespCode resp = null;
            if (printBuffers.size() <= 0) {
                if (printerNoPaper && nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0) {
                    printBuffers = new ArrayList<>(nopaperPrintBuffs);
                } else {
                    return PrintRespCode.PRINT_NO_CONTENT;
                }
            } else {
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            for (int i = 0; i < printBuffers.size(); i++) {
                // Same send loop as startPrint, adding each printed block's header height to the
                // saved total.
                resp = PrinterOperation.getInstance().printData((byte) 77, (byte) (0xff), (byte) 0x00, printBuffers.get(i).header, param, printBuffers.get(i).data);
                if (resp == PrintRespCode.PRINT_SUCCESS) {
                    byte[] temp = new byte[2];
                    System.arraycopy(printBuffers.get(i).header, 2, temp, 0, 2);

                    int height = LengthUtil.llvar2Len(temp);
                    printHeightPixel += height;
                    savePrintHeightPiex(printHeightPixel);
                } else if (resp == PrintRespCode.PRINT_PAPER_LACK) {
                    n = i;
                    break;
                } else {
                    break;
                }
            }

            if (resp == PrintRespCode.PRINT_SUCCESS && printerNoPaper) {
                nopaperPrintBuffs.clear();
                nopaperPrintBuffs = null;
                printerNoPaper = false;
            }

            if (resp == PrintRespCode.PRINT_PAPER_LACK) {
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<>();

                // Backs up to two blocks before the failing one, as in startPrint.
                if (n > 1) n = n - 1;
                if (n > 0) n = n - 1;
                for (int i = n; i < printBuffers.size(); i++) {
                    nopaperPrintBuffs.add(printBuffers.get(i));
                }
            }
            return resp;
        } catch (SDKException e) {
            e.printStackTrace();
            return PrintRespCode.PRINT_UNKNOWN_ERROR;
        } finally {
            // Neither buffs nor buffsSave is cleared, so the cached job survives for the next
            // call.
            printBuffers.clear();
            isBusy = false;
        }
    }

    // #### internal ops ####

    private List<TextRenderer.LineAttr> parseTextEntities(List<TextEntity> mTextEntities) {
        // Uses the full 384-dot line width.
        return parseTextEntities(mTextEntities, 384);
    }

    private List<TextRenderer.LineAttr> parseTextEntities(List<TextEntity> mTextEntities, int maxWidth) {
        // Word spacing is applied at layout time; line spacing and reverse printing come later in
        // getDrawBitmap.
        return parser.layoutEntities(mTextEntities, maxWidth, wordSpacing);
    }

    /**
     * True when the code point lies in one of four inclusive ranges: U+0600–U+06FF, U+0750–U+077F,
     * U+08A0–U+08FF or U+0900–U+097F.
     */
    private boolean isArabic(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("\u0600");
        int ARABIC_MIN = sb.codePointAt(0);
        sb = new StringBuilder();
        sb.append("\u06ff");
        int ARABIC_MAX = sb.codePointAt(0);
        sb = new StringBuilder();
        sb.append("\u0750");
        int ARABIC1_MIN = sb.codePointAt(0);
        sb = new StringBuilder();
        sb.append("\u077f");
        int ARABIC1_MAX = sb.codePointAt(0);
        sb = new StringBuilder();
        sb.append("\u08a0");
        int ARABIC2_MIN = sb.codePointAt(0);
        sb = new StringBuilder();
        sb.append("\u08ff");
        int ARABIC2_MAX = sb.codePointAt(0);
        sb = new StringBuilder();
        sb.append("\u0900");
        int ARABIC3_MIN = sb.codePointAt(0);
        sb = new StringBuilder();
        sb.append("\u097f");
        int ARABIC3_MAX = sb.codePointAt(0);

        if ((index >= ARABIC_MIN && index <= ARABIC_MAX) ||
                (index >= ARABIC1_MIN && index <= ARABIC1_MAX) ||
                (index >= ARABIC2_MIN && index <= ARABIC2_MAX) ||
                (index >= ARABIC3_MIN && index <= ARABIC3_MAX)) {
            return true;
        }
        return false;
    }

    private Bitmap getDrawBitmap(List<TextRenderer.LineAttr> lineAttrs) {
        return getDrawBitmap(lineAttrs, BITMAP_MAX_WIDTH);
    }

    private Bitmap getDrawBitmap(List<TextRenderer.LineAttr> lineAttrs, int maxWidth) {
        // Line spacing and reverse printing are read at render time, so the values set when text
        // is flushed apply, not those set when it was appended.
        return parser.renderLines(lineAttrs, maxWidth, lineSpaceing, reversePrint);
    }

    /**
     * 图片旋转
     *
     * @param bm
     * @param orientationDegree
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, int orientationDegree) {
        Matrix m = new Matrix();
        // Rotates around the bitmap's center with filtering; an exception during creation is
        // logged and null is returned.
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        try {
            Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            return bm1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private float getCode2EOffset(Paint paint) {
        // Changes the typeface of the paint passed in, so the caller's paint is left set to the
        // default typeface.
        paint.setTypeface(Typeface.DEFAULT);
        float w1 = paint.measureText(String.valueOf('.'));
        Paint newPaint = new Paint();
        newPaint.setTextSize(paint.getTextSize());
        newPaint.setTextScaleX(paint.getTextScaleX());
        newPaint.setTypeface(getFontTypeFace(FontType.SIMSUM, true));

        float w2 = newPaint.measureText(String.valueOf('.'));
        // Half the width difference of '.' between SIMSUM and the default typeface: widths 12 and
        // 8 give 2.
        float w3 = (w2 - w1) / 2;
        return w3;
    }

    private int parseTextSize(FontLattice fontLattice) {
        // Null or unlisted sizes, including TWENTY_FOUR, give 24 pixels.
        int size = 24;
        if (fontLattice != null) {
            switch (fontLattice) {
                case EIGHT:
                    size = 8;
                    break;
                case SIXTEEN:
                    size = 16;
                    break;
                case EIGHTEEN:
                    size = 18;
                    break;
                case TWENTY:
                    size = 20;
                    break;
                case TWENTY_TWO:
                    size = 22;
                    break;
                case TWENTY_SIX:
                    size = 26;
                    break;
                case TWENTY_EIGHT:
                    size = 28;
                    break;
                case THIRTY:
                    size = 30;
                    break;
                case THIRTY_TWO:
                    size = 32;
                    break;
                case THIRTY_SIX:
                    size = 36;
                    break;
                case FORTY:
                    size = 40;
                    break;
                case FORTY_FOUR:
                    size = 44;
                    break;
                case FORTY_EIGHT:
                    size = 48;
                    break;
            }

        }
        return size;
    }

    private void initTypefaces() {
        // Font loading is left entirely to the renderer.
        parser.loadSystemFonts();
    }

    private Typeface getFontTypeFace(FontType fontType, boolean isEnglish) {
        Log.d(TAG, "getFontTypeFace: fontType = " + fontType + ", " + isEnglish);
        Typeface typeface = null;
        // Fallback before the switch: English text takes simsun, or fzzdx if simsun is null; other
        // text takes the default typeface.
        if (isEnglish) {
            typeface = simsunTypeface != null ? simsunTypeface : fzzdxTypeface;
        } else {
            typeface = Typeface.DEFAULT;
        }

        try {
            // A null fontType makes the switch throw NullPointerException, which the catch below
            // logs, so the fallback is returned.
            switch (fontType) {
                case DEFAULT:
                    typeface = Typeface.DEFAULT;
                    break;
                case SIMSUM:
                    typeface = simsunTypeface;
                    break;
                case SIMKAI:
                    typeface = simkaiTypeface;
                    break;
                case FZZDX:
                    typeface = fzzdxTypeface;
                    break;
                case MSGOTHIC:
                    // MSGOTHIC, IMPACT_REGULAR and AVENIR_NEXT_CONDENSED_BLOD apply only to
                    // English text; other text keeps the fallback.
                    if (isEnglish) {
                        typeface = msgothicTypeface;
                    }
                    break;
                case MSYH:
                    typeface = msyhTypeface;
                    break;
                case IMPACT_REGULAR:
                    if (isEnglish) {
                        typeface = impactRegularTypeface;
                    }
                    break;
                case AVENIR_NEXT_CONDENSED_BLOD:
                    if (isEnglish) {
                        typeface = avenirNextCondensedBlodTypeface;
                    }
                    break;
                case APP_SELF_DEFINE:
                    if (isEnglish) {
                        if (appSelfDefineEngTypeface != null) {
                            typeface = appSelfDefineEngTypeface;
                        }
                    } else {
                        if (appSelfDefineChnTypeface != null) {
                            typeface = appSelfDefineChnTypeface;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    private void addUnderLined(int left, int right) {
        // Builds one 384-dot row with dots from left up to, but not including, right set; values
        // outside 0 to 384 throw ArrayIndexOutOfBoundsException.
        boolean mDatasTemp[][] = new boolean[1][384];
        Arrays.fill(mDatasTemp[0], false);
        for (int x = left; x < right; x++) {
            mDatasTemp[0][x] = true;
        }

        byte[] data_temp = new byte[0];
        for (int i = 0; i < mDatasTemp.length; i++) {
            StringBuffer buffer = new StringBuffer();
            for (int j = 0; j < mDatasTemp[i].length; j++) {
                if (mDatasTemp[i][j] == false) {
                    buffer.append(0);
                } else {
                    buffer.append(1);
                }
            }
            // The 384-character bit string is packed into bytes and appended to the row data.
            byte[] data_temp1 = BinaryUtils.byte2String(buffer.toString());
            data_temp = ByteUtil.append(data_temp, data_temp1);
        }

        // Header for a 384-wide, 1-row block; the row is queued directly as an underline.
        byte[] header = new byte[6];
        byte[] temp = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", BITMAP_MAX_WIDTH));
        System.arraycopy(temp, 0, header, 0, 2);

        temp = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", 1));
        System.arraycopy(temp, 0, header, 2, 2);

        temp = new byte[]{(byte) (0x00), (byte) (0x00)};
        System.arraycopy(temp, 0, header, 4, 2);
        PrintBuffer buff = new PrintBuffer(header, data_temp);
        buffs.add(buff);
    }

    private void addLineSpace() {
        // Queues a blank block for spacing values 1 to 98: width 1, lineSpaceing rows and one zero
        // byte per row.
        if (lineSpaceing > 0 && lineSpaceing < 99) {
            byte[] datas = new byte[1 * lineSpaceing];
            PrintBuffer buff = getPrintBuff(1, lineSpaceing, datas);
            buffs.add(buff);
        }
    }

    // helper for print buff

    private PrintBuffer getPrintBuff(int width, int height, byte[] data) {
        // Generic header: width and height as four BCD digits each, then two zero bytes; width 64
        // and height 10 become 0x00 0x64 0x00 0x10.
        byte[] header = new byte[6];
        byte[] temp = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", width));
        System.arraycopy(temp, 0, header, 0, 2);

        temp = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height));
        System.arraycopy(temp, 0, header, 2, 2);

        temp = new byte[]{(byte) (0x00), (byte) (0x00)};
        System.arraycopy(temp, 0, header, 4, 2);

        return new PrintBuffer(header, data);
    }

    /**
     * One print block: the 6-byte header and the raster bytes it describes, stored as given.
     */
    public static class PrintBuffer {
        public byte[] header = new byte[6];
        public byte[] data = new byte[0];

        public PrintBuffer(byte[] header, byte[] data) {
            this.data = data;
            this.header = header;
        }
    }
}
