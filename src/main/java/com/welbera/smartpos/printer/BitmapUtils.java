/*
 * Turns Android bitmaps into packed one-bit-per-dot printer data, with the leftmost dot in the
 * high bit of each byte. Each pixel goes through RGB2Gray and is thresholded by px2Byte, and each
 * dot to print is set through setPointData. drawPxPonit cuts the image into bands of at most 32
 * rows, each laid out on a fixed 384-dot line. getBitmapPonit packs the whole image with its row
 * width padded to a multiple of 8. The ratio helpers rescale a bitmap with a Matrix before
 * conversion.
 */
package com.welbera.smartpos.printer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具类
 */
public class BitmapUtils {
	
	/**
	 * 商米版本通过逐像素打印图片
	 * @param printDataTemp 待转换的图片
	 * @param w 图片的宽
	 * @param h 图片的高
	 * @param pix 通常为0
	 * @param flag 反色标志，true为反色
	 * @param threshold 灰度起始值
	 * @return 按32行分块的点数据
	 */
    public static byte[][] drawPxPonit(Bitmap printDataTemp, int w, int h, int pix, boolean flag, int threshold) {
        byte[][] draw2PxPoint = null;
        int rowHeight = 32;
        // Rounds up to whole bands, so h = 70 gives 2 + 1 = 3 bands.
        int count = h / rowHeight + ((h % rowHeight != 0) ? 1 : 0);

        draw2PxPoint = new byte[count][];
        byte[] temp;
        int[] data;

        // With 384 dots, each band row takes 48 bytes, and the alignment check below leaves the
        // width unchanged.
        int width = 384;//48*8 , 58mm打印头的宽度为:48 MM ,按照8个像素为1MM就有48*8个像素。
        if (width % 8 != 0) {
            width = (width / 8) * 8 + 8;
        }


        for (int i = 0, index = 0; i < h; ) {
            // i always starts on a band boundary, so this is the rows still left. For h = 70, the
            // bands get 32, 32 and then 6 rows.
            int hPrint = h - rowHeight * (i / rowHeight);
            hPrint = hPrint > rowHeight ? rowHeight : hPrint;

            data = new int[w * hPrint];
            // A full 32-row band is 384 * 32 / 8 = 1536 bytes.
            temp = new byte[width * hPrint / 8];

            // Reads only the w by hPrint block that starts at row i, with stride w, so data is
            // indexed as t * w + j.
            printDataTemp.getPixels(data, 0, w, 0, i, w, hPrint);

            for (int a = 0; a < temp.length; a++) {
                temp[a] = 0x00;
            }

            // When flag is set, light pixels (px2Byte returns 0) become dots, which inverts the
            // image.
            if (flag) {
                for (int j = 0; j < w; j++) {
                    for (int t = 0; t < hPrint; t++) {
                        if (0 == px2Byte(data[t * w + j], threshold)) {
                            // pix shifts every dot to the right within the 384-dot line, and
                            // offsets past the end of the band are dropped by setPointData.
                            temp = setPointData(temp, j + t * width + pix);
                        }
                    }
                }
            } else {
                for (int j = 0; j < w; j++) {
                    for (int t = 0; t < hPrint; t++) {
                        if (1 == px2Byte(data[t * w + j], threshold)) {
                            temp = setPointData(temp, j + t * width + pix);
                        }
                    }
                }
            }


            draw2PxPoint[index++] = temp;
            i += hPrint;

        }

        return draw2PxPoint;
    }
    
    /**
     * 将Bitmap位图转为byte数组（适用于商米机型）
     * @param img 位图Bitmap
     * @return byte数组
     */
    public static byte[] getBitmapPonit(Bitmap img) {
        byte[] buffer;
        int w = img.getWidth();
        int h = img.getHeight();
        // 每行宽度按8像素对齐
        int width = w;
        // Pads each row to whole bytes, so w = 100 gives 104 dots, or 13 bytes per row.
        if (width % 8 != 0) {
            width = (width / 8) * 8 + 8;
        }
        int[] temp = new int[w * h];
        buffer = new byte[width * h / 8];
        img.getPixels(temp, 0, w, 0, 0, w, h);

        for (int j = 0; j < w; j++) {
            for (int t = 0; t < h; t++) {
                // Uses a fixed threshold of 200, so any pixel with gray below 200 is printed.
                if (1 == px2Byte(temp[t * w + j], 200)) {
                    buffer = setPointData(buffer, t * width + j);
                }
            }
        }
        return buffer;
    }
    
    /**
     * 设置points点数据。
     *
     * @param b 存放点数据的数组。
     * @param i 要设置的点的偏移量。
     * @return 设置好的数组。
     */
    private static byte[] setPointData(byte[] b, int i) {
        // Offsets beyond the array are ignored and the array is returned unchanged.
        if (i / 8 >= b.length) {
            return b;
        }
        // Dots fill each byte from the high bit down. For i = 10, byte 1 gets mask 0x80 >> 2 =
        // 0x20.
        b[i / 8] = (byte) (b[i / 8] | (0x80 >> (i % 8)));
        return b;
    }

    /**
     * 将像素点转成0或1.
     *
     * @param x    图片像素点坐标x。
     * @param y    图片像素点坐标y。
     * @param bit  图片
     * @param g1   灰度值。用于二值化。
     * @return 返回该点所代表的0或1的数值。
     */
    public static byte px2Byte(int x, int y, Bitmap bit, int g1) {
        // 得到指定点的像素值
        int pixel = bit.getPixel(x, y);
        // 得到RGB
        int red = ((pixel & 0x00FF0000) >> 16);
        int green = ((pixel & 0x0000FF00) >> 8);
        int blue = pixel & 0x000000FF;
        // 根据red,green,blue得到灰度数值
        int result = RGB2Gray(red, green, blue);
        // 二值化处理
        if (result < g1) {
            return (byte) 1;
        } else {
            return (byte) 0;
        }
    }


    /**
     * 将一个像素的0xFF000000值转成0或1.
     *
     * @param pixelValue 像素的0xFF000000值。
     * @param g1         灰度值。用于二值化。
     * @return 返回这个像素代表的0或1数据。
     */
    public static byte px2Byte(int pixelValue, int g1) {


        // 得到RGB
        int red = ((pixelValue & 0x00FF0000) >> 16);
        int green = ((pixelValue & 0x0000FF00) >> 8);
        int blue = pixelValue & 0x000000FF;
        // 根据red,green,blue得到灰度数值
        int result = RGB2Gray(red, green, blue);
        // 二值化处理
        if (result < g1) {
            return (byte) 1;
        } else {
            return (byte) 0;
        }
    }

    /**
     * RGB颜色转灰度。
     *
     * @param r 颜色R
     * @param g 颜色G
     * @param b 颜色B
     * @return 灰度数值。
     */
    private static int RGB2Gray(int r, int g, int b) {
        // 根据red,green,blue得到灰度数值，存放到int变量gray中
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);
        return gray;
    }

    /**
     * 按比例缩放图片，宽高都按目标宽度的比例缩放
     *
     * @param origin   原图
     * @param widthPX  目标宽度
     * @param heightPX 目标高度（未使用）
     * @return 新的bitmap
     */
    public static Bitmap ratio(Bitmap origin, float widthPX, float heightPX) {
        float width = origin.getWidth();
        float height = origin.getHeight();
        Matrix matrix = new Matrix();
        // A single factor taken from the width scales both axes, so the aspect ratio is kept. For
        // example, 768 to 384 gives 0.5 and halves the height too.
        float scaleWidht = (widthPX / width);

        matrix.postScale(scaleWidht, scaleWidht);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
        return newBM;
    }

    /**
     * 按比例缩放图片
     *
     * @param origin 原图
     * @return 新的bitmap
     */
    public static Bitmap ratio2(Bitmap origin, float widthPX, float heightPX) {
        float width = origin.getWidth();
        float height = origin.getHeight();
        Matrix matrix = new Matrix();

        float scaleWidht = (widthPX / width);
        // The axes are scaled separately, so the result is exactly widthPX by heightPX and can be
        // stretched.
        float scaleHeight = ( heightPX/ height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
        return newBM;
    }

}
