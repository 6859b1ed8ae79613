package com.welbera.smartpos.printer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartposapi.printer.Printer;

import java.io.IOException;
import java.util.List;

/**
 * Facade over two printer SDKs. DeviceMaster.mSu806Device decides at construction which SDK backs
 * this object, and every method branches on the same flag. Calls with no Su806 counterpart throw
 * UnsupportedOperationException on that device. FEEDING_PAPER, DETECT_BLACK_MARK and
 * CONTENT_TYPR_NONE all equal 0, so passing a constant from the wrong group is not caught.
 */
public class Printer2 {

    /**
     * 出纸（复印纸）
     */
    public static final int FEEDING_PAPER = 0;
    /**
     * 出纸（极薄打印纸）
     */
    public static final int FEEDING_PAPER_DOT_MATRIX = 1;
    /**
     * 黑标定位检测
     */
    public static final int DETECT_BLACK_MARK = 0;
    /**
     * 跳至标签纸的下一标签位置
     */
    public static final int CONTENT_TYPR_NONE = 0;
    /**
     * 标签在标记纸的标记前
     */
    public static final int CONTENT_TYPR_UP = 1;
    /**
     * 标签在标记纸的标记后
     */
    public static final int CONTENT_TYPR_DOWN = 2;
    /**
     * 为黑标定位模式，自动出纸到下一标签位置
     */
    public static final int CONTENT_TYPR_UP_DOWM = 3;


    /**
     * Exactly one of these two fields is non-null, chosen by the constructor from mSu806Device.
     * Methods test the flag again rather than the field, so the flag must not change once an
     * instance exists, or the null field gets dereferenced.
     */
    private com.evretec.smartposapi.printer.Printer2 mEvretecPrinter2;
    private Printer mSuPrinter;

    /*字体路径定义*/
    public static final String SYSTEM_FONTS_IMPACT_REGULAR_TTF = "system/fonts/IMPACT_REGULAR.TTF";
    public static final String SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";
    public static final String SYSTEM_FONTS_MSYH_TTF = "system/fonts/MSYH.TTF";
    public static final String SYSTEM_FONTS_SIMKAI_TTF = "system/fonts/SIMKAI.TTF";
    public static final String SYSTEM_FONTS_MSGOTHIC_TTC = "system/fonts/MSGOTHIC.TTC";
    public static final String SYSTEM_FONTS_SIMSUN_TTC = "system/fonts/simsun.ttc";
    public static final String SYSTEM_FONT_FZZDX_TTF = "system/fonts/fzzdx.ttf";
    public final static String boldTTFPath = "system/fonts/fzzdxct.ttf";

    /**
     * Shared by both getInstance overloads. Whichever runs first creates the object, and later
     * calls return it unchanged.
     */
    private static volatile Printer2 instance = null;

    /**
     * Creates the shared instance without a Context only if none exists yet.
     */
    public static synchronized Printer2 getInstance() {
        if (instance == null) {
            instance = new Printer2();
        }
        return instance;
    }

    /**
     * The context is used only when this call creates the instance. If getInstance() ran first,
     * the existing Context-less instance is returned and the argument is ignored.
     */
    public static Printer2 getInstance(Context context) {
        if (instance == null) {
            instance = new Printer2(context);
        }
        return instance;
    }

    /**
     * Builds only the SDK printer that matches the device flag and leaves the other field null.
     */
    public Printer2() {
        if (DeviceMaster.mSu806Device) {
            mSuPrinter = new Printer();
        } else {
            mEvretecPrinter2 = new com.evretec.smartposapi.printer.Printer2();
        }
    }

    public Printer2(Context context) {
        if (DeviceMaster.mSu806Device) {
            mSuPrinter = new Printer(context);
        } else {
            mEvretecPrinter2 = new com.evretec.smartposapi.printer.Printer2(context);
        }
    }

    /**
     * 初始化打印机
     *
     * @throws SDKException
     */
    public PrintRespCode initPrinter() throws SDKException {
        // The Su806 result is mapped by ordinal and the Evretec result by constant name.
        // PrintRespCode must therefore follow the Su enum's order and contain a constant for every
        // name the Evretec enum can return.
        if (DeviceMaster.mSu806Device) {
            return PrintRespCode.valueOf(mSuPrinter.initPrinter().ordinal());
        } else {
            try {
                return PrintRespCode.valueOf(mEvretecPrinter2.initPrinter().name());
            } catch (com.evretec.exception.SDKException e) {
                // The Evretec exception becomes this SDK's SDKException carrying only the error
                // code. Its message and cause are not passed on, so the printed stack trace is the
                // only record of them.
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取打印机状态
     *
     * @throws SDKException
     */
    public PrintRespCode getPrinterStatus() throws SDKException {
        if (DeviceMaster.mSu806Device) {
            return PrintRespCode.valueOf(mSuPrinter.getPrinterStatus().ordinal());
        } else {
            try {
                return PrintRespCode.valueOf(mEvretecPrinter2.getPrinterStatus().name());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 启动打印
     */
    public PrintRespCode startPrint() {
        // Same result mapping as initPrinter: ordinal for Su806, name for Evretec.
        if(DeviceMaster.mSu806Device){
            return PrintRespCode.valueOf(mSuPrinter.startPrint().ordinal());
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.startPrint().name());
        }
    }

    /**
     * 添加行内文字
     *
     * @param textEntity
     */
    public void addTextInLine(TextEntity textEntity) {
        if (DeviceMaster.mSu806Device) {
            // Su806 has no equivalent for this call. Callers that may run on that device must
            // avoid it or catch UnsupportedOperationException; the same applies to every method
            // below that throws it.
            throw new UnsupportedOperationException("Unsupported");
        } else {
            mEvretecPrinter2.addTextInLine(textEntity.convert2EvretecTextEntity());
        }
    }

    /**
     * 启动打印
     */
    public PrintRespCode startPrintWithTextInLine() {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.startPrintWithTextInLine().name());
        }
    }

    /**
     * 清空打印队列
     */
    public void clearPrintBuffer() {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            mEvretecPrinter2.clearPrintBuffer();
        }
    }

    /**
     * 限时打印
     *
     * @param time  超时时间上限
     * @param datas 要执行打印的缓存对象
     */
    public PrintRespCode limitTimePrint(long time, List<com.evretec.smartposapi.printer.Printer2.PrintBuff> datas) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            // The list is handed to the Evretec printer as given; there is no conversion step.
            return PrintRespCode.valueOf(mEvretecPrinter2.limitTimePrint(time, datas).name());
        }
    }

    /**
     * 获取打印队列里所有已保存的打印任务
     *
     * @return List <PrintBuff>
     */
    public List<com.evretec.smartposapi.printer.Printer2.PrintBuff> getPrintBuffer() {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPrinter2.getPrintBuffer();
        }
    }

    /**
     * 启动队列打印
     */
    public PrintRespCode startPrintBuffer(List<com.evretec.smartposapi.printer.Printer2.PrintBuff> datas) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.startPrintBuffer(datas).name());
        }
    }

    /**
     * 启动打印,同时保存打印的缓存
     */
    public PrintRespCode startSaveCachePrint() {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.startSaveCachePrint().name());
        }
    }

    /**
     * 获取打印机是否设备状态
     *
     * @throws SDKException
     */
    public boolean havePrinter() throws SDKException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPrinter2.havePrinter();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 黑标检测
     */
    public int checkBlackmark1() {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            // Returns the Evretec SDK's raw int result without mapping it to PrintRespCode.
            return mEvretecPrinter2.checkBlackmark1();
        }
    }

    /**
     * 图片垂直翻转
     *
     * @param bitmap 原始图片
     * @return 返回翻转后的图片
     */
    public Bitmap createBitmapForWatermark(Bitmap bitmap) {
        // A null bitmap returns null instead of throwing. This method uses only Android graphics,
        // so it works the same on both devices.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Matrix m = new Matrix();
        // Scale (1, -1) mirrors rows top to bottom while keeping columns in place. For example, in
        // a 100-row image row 0 ends up as row 99 and row 99 as row 0.
        m.postScale(1, -1);   //镜像垂直翻转
        // The new bitmap keeps the source size w by h, since the matrix only flips. The last
        // argument requests filtered sampling.
        result = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        return result;
    }

    /**
     * Delegates to a static Evretec helper that does not use mEvretecPrinter2, yet it is still refused
     * on Su806.
     */
    public void saveBitmap(Bitmap mBitmap, String bitName) throws IOException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                com.evretec.smartposapi.printer.Printer2.saveBitmap(mBitmap, bitName);
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown as a new IOException carrying only the message. The original stack
                // trace survives only in the printed output.
                throw new IOException(e.getMessage());
            }
        }
    }


    /**
     * 获取历史累计打印长度
     */
    public long getHistoryPrintLength() {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPrinter2.getHistoryPrintLength();
        }
    }


    /**
     * 打印时，将图像像素数据在喷头上的实际分布发生颠倒
     *
     * @param isInversion 说明：true为执行颠倒，false为不颠倒
     */
    public void setInversion(boolean isInversion) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            mEvretecPrinter2.setInversion(isInversion);
        }
    }


    /**
     * 启动打印后同步打印指定的字符串
     *
     * @param text     要打印输出的字符串
     * @param fontSize 字号
     * @param ifBold   是否为粗体
     */
    @Deprecated
    public int appendPrnStr(String text, FontLattice fontSize, boolean ifBold) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPrinter2.appendPrnStr(text, fontSize.convert2EvretecEnum(), ifBold);
        }
    }

    /**
     * 启动打印后同步打印指定的字符串
     */
    public int appendTextEntity(TextEntity textEntity) {
        if (DeviceMaster.mSu806Device) {
            return mSuPrinter.appendTextEntity(textEntity.convert2SuTextEntity());
        } else {
            return mEvretecPrinter2.appendTextEntity(textEntity.convert2EvretecTextEntity());
        }
    }

    /**
     * 启动打印后同步打印指定的字符串
     */
    public int appendTextEntity2(TextEntity textEntity) {
        if (DeviceMaster.mSu806Device) {
            // Su806 has no second variant, so there this behaves exactly like appendTextEntity.
            // Only the Evretec path calls appendTextEntity2.
            return mSuPrinter.appendTextEntity(textEntity.convert2SuTextEntity());
        } else {
            return mEvretecPrinter2.appendTextEntity2(textEntity.convert2EvretecTextEntity());
        }
    }

    /**
     * 启动打印后同步打印指定的图片
     *
     * @param bmap 要打印输出的图片
     */
    public int appendImage(Bitmap bmap) {
        if (DeviceMaster.mSu806Device) {
            return mSuPrinter.appendImage(bmap);
        } else {
            return mEvretecPrinter2.appendImage(bmap);
        }
    }

    /**
     * 启动打印后同步打印指定的图片
     *
     * @param pixelPoint 对齐方式
     * @return 返回的结果代码
     */
    public int appendImage(Bitmap bmap, Align pixelPoint) {
        if (DeviceMaster.mSu806Device) {
            try {
                return mSuPrinter.appendImage(bmap, pixelPoint.convert2SuEnum());
            } catch (SDKException e) {
                // The Su806 call declares SDKException but this method does not. The exception is
                // therefore wrapped in an unchecked RuntimeException with the original as its
                // cause, and callers on that device must catch RuntimeException to see it.
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendImage(bmap, pixelPoint.convert2EvretecEnum());
        }
    }

    /**
     * 启动打印后同步打印指定的图片
     *
     * @param leftoffset 左偏移量
     */
    public int appendImage(int leftoffset, int maxPixelWidth, int maxPixelHigh, Bitmap bmap) {
        if (DeviceMaster.mSu806Device) {
            return mSuPrinter.appendImage(leftoffset, maxPixelWidth, maxPixelHigh, bmap);
        } else {
            return mEvretecPrinter2.appendImage(leftoffset, maxPixelWidth, maxPixelHigh, bmap);
        }
    }

    /**
     * 启动打印后同步打印指定的图片
     *
     * @param leftoffset 左偏移量
     * @param grayVal    灰度值
     */
    public int appendImage(int leftoffset, int maxPixelWidth, int maxPixelHigh, Bitmap bmap, int grayVal) {
        if (DeviceMaster.mSu806Device) {
            try {
                return mSuPrinter.appendImage(leftoffset, maxPixelWidth, maxPixelHigh, bmap, grayVal);
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendImage(leftoffset, maxPixelWidth, maxPixelHigh, bmap, grayVal);
        }
    }

    /**
     * 启动打印后同步打印指定的二维码
     *
     * @param leftOffsetPixel 左偏移量
     */
    public int appendQrCode(int maxPixelWidth, int maxPixelHigh, int leftOffsetPixel, String qrcodeContent) {
        if (DeviceMaster.mSu806Device) {
            try {
                return mSuPrinter.appendQrCode(maxPixelWidth, maxPixelHigh, leftOffsetPixel, qrcodeContent);
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendQrCode(maxPixelWidth, maxPixelHigh, leftOffsetPixel, qrcodeContent);
        }
    }

    /**
     * 启动打印后同步打印指定的二维码
     *
     * @param leftOffsetPixel         左偏移量
     * @param errorCorrectionDataBits 二维码容错等级
     */
    public int appendQrCode(int maxPixelWidth, int maxPixelHigh, int leftOffsetPixel, String qrcodeContent, int errorCorrectionDataBits) {
        if (DeviceMaster.mSu806Device) {
            try {
                return mSuPrinter.appendQrCode(maxPixelWidth, maxPixelHigh, leftOffsetPixel, qrcodeContent, errorCorrectionDataBits);
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendQrCode(maxPixelWidth, maxPixelHigh, leftOffsetPixel, qrcodeContent, errorCorrectionDataBits);
        }
    }

    /**
     * 启动打印后同步打印指定的二维码
     *
     * @param qrCodeEntitys 需要打印的二维码集合
     * @param pixelPoint    对齐方式
     */
    public int appendQrCodes(List<QrCodeEntity> qrCodeEntitys, Align pixelPoint) {
        if (DeviceMaster.mSu806Device) {
            try {
                // Each QrCodeEntity is converted before the call. A null list, null element or
                // null Align fails with NullPointerException before anything reaches the printer.
                return mSuPrinter.appendQrCodes(QrCodeEntity.convert2SuListQrCodeEntity(qrCodeEntitys), pixelPoint.convert2SuEnum());
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendQrCodes(QrCodeEntity.convert2EvretecListQrCodeEntity(qrCodeEntitys), pixelPoint.convert2EvretecEnum());
        }
    }


    /**
     * 启动打印后同步打印指定的条形码
     *
     * @param barcodetype 条码类型
     * @param content     条码码点
     */
    @Deprecated
    public int appendBarCode(int pixelPoint, int height, Align align, int barcodetype, String content) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPrinter2.appendBarCode(pixelPoint, height, align.convert2EvretecEnum(), barcodetype, content);
        }
    }

    /**
     * 启动打印后同步打印指定的条形码
     *
     * @param barcodetype 条码类型
     * @param content     条码码点
     */
    @Deprecated
    public int appendBarCode(int pixelPoint, int height, int leftoffset, int barcodetype, String content) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPrinter2.appendBarCode(pixelPoint, height, leftoffset, barcodetype, content);
        }
    }

    /**
     * 启动打印后同步打印指定的条形码
     *
     * @param unitWidth   码宽
     * @param height      码高
     * @param leftpos     左偏移量
     * @param barcodetype 条码类型
     * @param whichtext   文字说明位置
     * @param content     条码码点
     */
    @Deprecated
    public int appendBarCode(int unitWidth, int height, int leftpos, int barcodetype, int whichtext, String content) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPrinter2.appendBarCode(unitWidth, height, leftpos, barcodetype, whichtext, content);
        }
    }

    /**
     * 启动打印后同步打印指定的条形码
     *
     * @param unitWidth   码宽
     * @param height      码高
     * @param leftpos     左偏移量
     * @param barcodetype 条码类型
     * @param whichtext   文字说明位置
     * @param content     条码码点
     * @param grayVal     灰度值
     */
    @Deprecated
    public int appendBarCode(int unitWidth, int height, int leftpos, int barcodetype, int whichtext, String content, int grayVal) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPrinter2.appendBarCode(unitWidth, height, leftpos, barcodetype, whichtext, content, grayVal);
        }
    }

    /**
     * 走纸
     *
     * @throws SDKException
     */
    @Deprecated
    public boolean takePaperLine(int x) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPrinter2.takePaperLine(x);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 按指定方式走纸
     */
    public PrintRespCode takePaper(int way, int interval) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.takePaper(way, interval).name());
        }
    }

    /**
     * 清空缺纸时的打印缓存区
     */
    public void clearPaperLackPrintBuffer() {
        if (DeviceMaster.mSu806Device) {
            mSuPrinter.clearPaperLackPrintBuffer();
        } else {
            mEvretecPrinter2.clearPaperLackPrintBuffer();
        }
    }

    /**
     * 设置自定义字体
     *
     * @param AssetPrinterFontLibPath 字库文件所在的AssetManager
     * @param filenameOthers          字库文件名
     * @param filenameEng             英文字库文件名
     */
    public void setFontsDefineByApp(AssetManager AssetPrinterFontLibPath, String filenameOthers, String filenameEng) {
        if (DeviceMaster.mSu806Device) {
            mSuPrinter.setFontsDefineByApp(AssetPrinterFontLibPath, filenameOthers, filenameEng);
        } else {
            mEvretecPrinter2.setFontsDefineByApp(AssetPrinterFontLibPath, filenameOthers, filenameEng);
        }
    }

    /**
     * 位图转字节数组
     *
     * @param bitmap 位图
     */
    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        // Always uses the Evretec static helper whatever the device flag, and never touches the
        // instance fields, so it also runs on Su806.
        return com.evretec.smartposapi.printer.Printer2.Bitmap2Bytes(bitmap);
    }

    /**
     * 打印位图数据
     *
     * @param width  宽度
     * @param height 高度
     * @param offset 偏移量
     * @param data   位图数据
     * @throws SDKException
     */
    @Deprecated
    public PrintRespCode printBitmap(int width, int height, int offset, byte[] data) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return PrintRespCode.valueOf(mEvretecPrinter2.printBitmap(width, height, offset, data).name());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 打印二维条码
     *
     * @param type      打印类型
     * @param algorithm 码制
     * @param height    条码高度
     * @param align     对齐方式
     * @param data      条码数据
     * @throws SDKException
     */
    @Deprecated
    public PrintRespCode printDimensionalBarCode(int type, int algorithm, int height, int align, String data) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return PrintRespCode.valueOf(mEvretecPrinter2.printDimensionalBarCode(type, algorithm, height, align, data).name());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 打印条形码
     *
     * @param unitWidth   码宽
     * @param height      码高
     * @param leftpos     左偏移量
     * @param barcodetype 条码类型
     * @param barcode     条码码点
     */
    public PrintRespCode printBarCode(int unitWidth, int height, int leftpos, int barcodetype, String barcode) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.printBarCode(unitWidth, height, leftpos, barcodetype, barcode).name());
        }
    }

    /**
     * 打印条形码
     *
     * @param unitWidth   码宽
     * @param height      码高
     * @param align       对齐方式
     * @param barcodetype 条码类型
     * @param whichtext   文字说明位置
     * @param code        条码码点
     */
    public PrintRespCode printBarCodeWithContent(int unitWidth, int height, Align align, int barcodetype, int whichtext, String code) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.printBarCodeWithContent(unitWidth, height, align.convert2EvretecEnum(), barcodetype, whichtext, code).name());
        }
    }

    /**
     * 打印条形码
     *
     * @param pixelPoint  条码宽度像素点
     * @param height      码高
     * @param align       对齐方式
     * @param barcodetype 条码类型
     * @param whichtext   文字说明位置
     * @param code        条码码点
     */
    public PrintRespCode printBarCodeWithContentByPixel(int pixelPoint, int height, Align align, int barcodetype, int whichtext, String code) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.printBarCodeWithContentByPixel(pixelPoint, height, align.convert2EvretecEnum(), barcodetype, whichtext, code).name());
        }
    }

    @Deprecated
    public PrintRespCode printQrCode(int unitWidth, int height, int leftpos, String barcode) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.printQrCode(unitWidth, height, leftpos, barcode).name());
        }
    }

    /**
     * 打印空行
     *
     * @throws SDKException
     */
    public PrintRespCode printBlack() throws SDKException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return PrintRespCode.valueOf(mEvretecPrinter2.printBlack().name());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取打印灰度
     */
    public int getPrintGrayLevel() {
        if (DeviceMaster.mSu806Device) {
            return mSuPrinter.getPrintGrayLevel();
        } else {
            return mEvretecPrinter2.getPrintGrayLevel();
        }
    }

    /**
     * 设置打印灰度
     *
     * @param grayLevel 灰度级别
     */
    public void setPrintGrayLevel(int grayLevel) {
        if (DeviceMaster.mSu806Device) {
            try {
                mSuPrinter.setPrintGrayLevel(grayLevel);
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            mEvretecPrinter2.setPrintGrayLevel(grayLevel);
        }
    }

    /**
     * 设置行距
     *
     * @param height 高度
     */
    public void setLineSpace(int height) {
        if (DeviceMaster.mSu806Device) {
            mSuPrinter.setLineSpace(height);
        } else {
            mEvretecPrinter2.setLineSpace(height);
        }
    }

    /**
     * 回退纸
     *
     * @param shiftPaper 回退量
     * @return true 表示成功，false 表示失败
     * @throws SDKException
     */
    public boolean takeBackPaperLine(int shiftPaper) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            // On Su806 an SDKException from the SDK passes through unchanged without a printed
            // trace; only the Evretec exception is translated.
            return mSuPrinter.takeBackPaperLine(shiftPaper);
        } else {
            try {
                return mEvretecPrinter2.takeBackPaperLine(shiftPaper);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 设置打印字体样式
     *
     * @param fontStyle 字体样式
     */
    @Deprecated
    public boolean setFont(int fontStyle) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPrinter2.setFont(fontStyle);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 设置打印浓度
     *
     * @param f 浓度
     */
    public boolean setPrintConcentration(int f) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPrinter2.setPrintConcentration(f);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 设置是否反向打印
     *
     * @param isReverse true反向打印,false不是反向打印
     */
    public void setReverse(boolean isReverse) {
        if (DeviceMaster.mSu806Device) {
            mSuPrinter.setReversePrint(isReverse);
        } else {
            mEvretecPrinter2.setReverse(isReverse);
        }
    }

    /**
     * 设置打印机字间距
     *
     * @param num 字间距
     */
    public boolean setWordSpacing(int num) {
        if (DeviceMaster.mSu806Device) {
            return mSuPrinter.setWordSpacing(num);
        } else {
            return mEvretecPrinter2.setWordSpacing(num);
        }
    }

    /**
     * 获取分隔线
     *
     * @return 分隔符的Entity
     */
    public TextEntity getSeparatorLinetEntity() {
        // Returns a fresh entity on each call: 32 dashes at lattice TWENTY_FOUR, not bold,
        // centred. Callers can change it without affecting later calls.
        return new TextEntity("--------------------------------", FontLattice.TWENTY_FOUR, false, Align.CENTER);
    }

    /**
     * 添加打印二维码
     *
     * @param qrCodeEntity      需要打印的二维码
     * @param leftTextEntity    左侧文字
     * @param leftTextMaxWidth  左侧文字偏移
     * @param rightTextEntity   右侧文字
     * @param rightTextMaxWidth 右侧文字偏移
     * @param pixelPoint        对齐方式
     */
    public int appendQrCodeWithText(QrCodeEntity qrCodeEntity, TextEntity leftTextEntity, int leftTextMaxWidth, TextEntity rightTextEntity, int rightTextMaxWidth, Align pixelPoint) {
        if (DeviceMaster.mSu806Device) {
            try {
                // All three entities and the Align are converted before printing, so a null in any
                // of them throws NullPointerException on either device.
                return mSuPrinter.appendQrCodeWithText(qrCodeEntity.convertSuQrCodeEntity(), leftTextEntity.convert2SuTextEntity(), leftTextMaxWidth, rightTextEntity.convert2SuTextEntity(), rightTextMaxWidth, pixelPoint.convert2SuEnum());
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendQrCodeWithText(qrCodeEntity.convertEvretecQrCodeEntity(), leftTextEntity.convert2EvretecTextEntity(), leftTextMaxWidth, rightTextEntity.convert2EvretecTextEntity(), rightTextMaxWidth, pixelPoint.convert2EvretecEnum());
        }
    }

    /**
     * 启动打印后同步打印指定的条形码
     *
     * @param unitWidth   条码宽度像素点
     * @param height      码高
     * @param align       对齐方式
     */
    public int appendBarCodeByPixel(int unitWidth, int height, Align align, int barcodetype, String content) {
        if (DeviceMaster.mSu806Device) {
            try {
                // barcodetype is passed only to the Evretec printer. The Su806 call has no type
                // argument, so the value has no effect on that device.
                return mSuPrinter.appendBarCodeByPixel(unitWidth, height, align.convert2SuEnum(), content);
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendBarCodeByPixel(unitWidth, height, align.convert2EvretecEnum(), barcodetype, content);
        }
    }


    /**
     * 启动打印后同步打印指定的条形码
     *
     * @param unitWidth   条码宽度像素点
     * @param height      码高
     * @param leftoffset  左偏移量
     */
    public int appendBarCodeByPixel(int unitWidth, int height, int leftoffset, int barcodetype, String content) {
        if (DeviceMaster.mSu806Device) {
            try {
                // As in the Align overload, barcodetype reaches only the Evretec printer.
                return mSuPrinter.appendBarCodeByPixel(unitWidth, height, leftoffset, content);
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecPrinter2.appendBarCodeByPixel(unitWidth, height, leftoffset, barcodetype, content);
        }
    }

    /**
     * 添加走纸
     *
     * @param outputWay 走纸方式
     * @param interval  出纸高度
     */
    public PrintRespCode appendTakePaper(int outputWay, int interval) {
        if (DeviceMaster.mSu806Device) {
            try {
                // Combines the ordinal mapping for Su806 with wrapping its SDKException in a
                // RuntimeException. The Evretec branch maps by name.
                return PrintRespCode.valueOf(mSuPrinter.appendTakePaper(outputWay, interval).ordinal());
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return PrintRespCode.valueOf(mEvretecPrinter2.appendTakePaper(outputWay, interval).name());
        }
    }
}
