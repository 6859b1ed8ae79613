package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.welbera.impl.graphics.BarcodeGenerator;

/**
 * Barcode and QR code images, made by BarcodeGenerator. ECCLevel follows the generator's codes
 * (0 = M, 1 = L, 2 = H, 3 = Q).
 */
public class GraphicsCodeUtils extends BarcodeGenerator {

    public static Bitmap Create2DCode(String content, BarcodeFormat format, int width, int height, int ECCLevel) {
        return encodeWithErrorLevel(content, format, width, height, ECCLevel);
    }

    public static Bitmap CreateOneDCodeByPixel(String content, int width, int height, BarcodeFormat format, int pixelPoint) {
        return createOneDCode(content, width, height, format, pixelPoint);
    }

    public static Bitmap generateQRCode(String content, int width, int height) {
        return createQrCode(content, width, height);
    }
}
