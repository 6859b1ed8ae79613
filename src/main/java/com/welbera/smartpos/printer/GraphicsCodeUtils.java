package com.welbera.smartpos.printer;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

/**
 * 条码/二维码生成工具
 */
public class GraphicsCodeUtils {

    private  com.evretec.smartposapi.printer.GraphicsCodeUtils mEvretecGraphicsCodeUtils;

    public GraphicsCodeUtils() {
        mEvretecGraphicsCodeUtils= new com.evretec.smartposapi.printer.GraphicsCodeUtils();
    }

    /**
     * 生成自定义二维码
     * @param barcodeConten 条码内容
     * @param format {@link BarcodeFormat}
     * @param imageWidth 二维码宽
     * @param imageHeight 二维码高
     * @param ECCLevel 二维码的容错等级
     * @return Bitmap二维码图片
     */
    public static Bitmap Create2DCode(String barcodeConten, BarcodeFormat format, int imageWidth, int imageHeight, int ECCLevel){
        // Arguments pass unchanged to the same-named static method of the second-generation class,
        // so its checks, exceptions and results apply as they are. The two methods below work the
        // same way.
        return com.evretec.smartposapi.printer.GraphicsCodeUtils.Create2DCode(barcodeConten, format, imageWidth, imageHeight, ECCLevel);
    }

    /**
     *  生成一维码（用于商米设备）
     * @param content 条码内容
     * @param barcodeWidth 条码宽
     * @param barcodeHeight 条码高
     * @param format {@link BarcodeFormat}
     * @param pixelPoint 底部padding
     * @return Bitmap一维码图片
     */
    public static Bitmap CreateOneDCodeByPixel(String content, int barcodeWidth, int barcodeHeight, BarcodeFormat format, int pixelPoint) {
        // Argument order differs from Create2DCode: size comes before format, and the last value
        // is the bottom padding.
        return com.evretec.smartposapi.printer.GraphicsCodeUtils.CreateOneDCodeByPixel(content, barcodeWidth, barcodeHeight, format, pixelPoint);
    }

    /**
     * 生成二维码，自定义宽高
     * @param content 二维码内容
     * @param widthPix 二维码宽
     * @param heightPix 二维码高
     * @return Bitmap二维码
     */
    public static Bitmap generateQRCode( String content, int widthPix, int heightPix) {
        return com.evretec.smartposapi.printer.GraphicsCodeUtils.generateQRCode(content, widthPix, heightPix);
    }
}
