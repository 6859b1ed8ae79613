/*
 * Turns text into black-and-white Android bitmaps using ZXing encoders. Each public method encodes
 * the content into a BitMatrix, then copies set modules as black pixels and clear ones as white
 * into a row-major int array, and builds a bitmap from that array. createOneDCode uses the
 * class-wide hints and can stretch its result horizontally, while encodeWithErrorLevel builds its
 * own hints from an integer level. A WriterException is caught and printed, and the method then
 * returns null.
 */
package com.welbera.impl.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class BarcodeGenerator {
    private static final String TAG = "GraphicsCodeUtils";
    /**
     * Class-wide hints read by createOneDCode: UTF-8 text, error correction level H and no
     * quiet-zone margin, filled once by an instance initializer block.
     */
    private static Map<EncodeHintType, Object> encodeHints = new HashMap<EncodeHintType, Object>() {

        {
            put(EncodeHintType.CHARACTER_SET, "utf-8");
            put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            put(EncodeHintType.MARGIN, 0);
        }
    };


    /**
     * Index i + j * w puts column i of row j at its row-major slot, so the column-first loop order
     * does not change the result; e.g. with w = 3, module (2, 1) lands at index 5. RGB_565 is
     * enough because only black and white are written.
     */
    private static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // No hints are passed here, so margin and error correction are the writer's defaults
            // rather than those in encodeHints.
            final BitMatrix encode = writer.encode(content, BarcodeFormat.QR_CODE, width, height);
            bitmap = toBitmap(encode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap createOneDCode(String contents, int width, int height, BarcodeFormat barcodeFormat, float pixelPoint) {
        Log.d(TAG, "createOneDCodeByPixel: barcodeWidth=" + width + ", barcodeHeight=" + height + ", pixelPoint=" + pixelPoint + ", content=" + contents);
        BitMatrix matrix = null;
        Bitmap bitmap = null;

        try {
            // The returned matrix can be larger than the requested size, so everything below uses
            // the matrix's own width and height.
            matrix = (new MultiFormatWriter()).encode(contents, barcodeFormat, width, height, encodeHints);
            int imageWidth = matrix.getWidth();
            int imageHeight = matrix.getHeight();
            Log.d(TAG, "createOneDCodeByPixel: width=" + imageWidth + ", height=" + imageHeight);

            int[] pixels = new int[imageWidth * imageHeight];
            for (int y = 0; y < imageHeight; ++y) {
                int offset = y * imageWidth;
                for (int x = 0; x < imageWidth; ++x) {
                    if (matrix.get(x, y)) {
                        pixels[offset + x] = Color.BLACK;
                    } else {
                        pixels[offset + x] = Color.WHITE;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

            // pixelPoint stretches only horizontally, and a value of exactly 1.0 skips the
            // stretch.
            if (pixelPoint != 1.0) {
                Log.d(TAG, "createOneDCodeByPixel: scale = " + pixelPoint);
                // The stretched width must fit the requested width: a matrix 95 wide with
                // pixelPoint 2 gives 190, which fits 200, but pixelPoint 3 gives 285 and the
                // method returns null.
                if (imageWidth * pixelPoint > width) {
                    Log.d(TAG, "createOneDCodeByPixel: image width overflow, width*pixelPoint=" + (imageWidth * pixelPoint) + ", barcodeWidth=" + width);
                    return null;
                }
                bitmap = scaleWidth(bitmap, pixelPoint);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Scales x by the ratio and keeps y unchanged, returning a new filtered bitmap about width
     * times ratio pixels wide.
     */
    private static Bitmap scaleWidth(Bitmap bitmap, float incrementalRatio) {
        Matrix matrix = new Matrix();
        matrix.postScale(incrementalRatio, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap encodeWithErrorLevel(String contents, BarcodeFormat format, int img_width, int img_height, int errorCorrectionLevel) {

        Bitmap bitmap = null;
        try {
            ErrorCorrectionLevel level = ErrorCorrectionLevel.Q;
            // Maps 0 to M, 1 to L and 2 to H, and any other value keeps Q.
            switch (errorCorrectionLevel) {
                case 0:
                    level = ErrorCorrectionLevel.M;
                    break;
                case 1:
                    level = ErrorCorrectionLevel.L;
                    break;
                case 2:
                    level = ErrorCorrectionLevel.H;
                    break;
            }
            // Built on each call so the chosen level does not touch the class-wide hints.
            Map hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");/*设置字符集编码*/
            hints.put(EncodeHintType.MARGIN, 0);//set the margin of the qrcode
            hints.put(EncodeHintType.ERROR_CORRECTION, level);//使用Hashtable设置参数
            BitMatrix matrix = (new MultiFormatWriter()).encode(contents, format, img_width, img_height, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[offset + x] = Color.BLACK;
                    } else {
                        pixels[offset + x] = Color.WHITE;
                    }
                }
            }
            // ARGB_8888 here, unlike the RGB_565 used by the other methods, so each pixel takes
            // four bytes.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
            Log.d(TAG, "WriterException>>" + e.getMessage());
        }
        return bitmap;
    }
}
