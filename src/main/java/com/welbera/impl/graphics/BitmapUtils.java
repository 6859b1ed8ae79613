/*
 * Converts bitmaps to packed one-bit data and rescales them. Each pixel is reduced to a weighted
 * gray level and compared with a threshold, and a gray level below the threshold counts as dark
 * and yields 1. setBit writes these bits most significant first into byte arrays and skips
 * positions past the end. toByteBlocks emits 32-row slices with 384-bit rows, and toMonoBytes pads
 * each row to whole bytes.
 */
package com.welbera.impl.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    // Packs the bitmap into blocks of up to 32 rows, each row 384 bits wide.
    public static byte[][] toByteBlocks(Bitmap bitMap, int width, int height, int offset, boolean isInversed, int blackThreshold) {

        // Rounds height / 32 up; e.g. height 70 gives 2 + 1 = 3 blocks of 32, 32 and 6 rows.
        int divisionCount = height / 32 + (height % 32 != 0 ? 1 : 0);

        byte[][] streamBlocks = new byte[divisionCount][];

        for (int i = 0; i < height; i += 32) {
            // Only the last block can be shorter than 32 rows.
            int lineSize = height - i;
            if (lineSize > 32) {
                lineSize = 32;
            }
            int[] data = new int[width * lineSize];
            // Each row takes 384 bits (48 bytes) whatever the bitmap width, so a 6-row block is
            // 288 bytes.
            byte[] streamBlock = new byte[384 * lineSize / 8];
            bitMap.getPixels(data, 0, width, 0, i, width, lineSize);

            for (int j = 0; j < streamBlock.length; j++) {
                streamBlock[j] = 0;
            }

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < lineSize; y++) {
                    // Normally dark pixels set bits; when inverted, light pixels set them instead.
                    if (isInversed) {
                        if (grayThresholdBit(data[y * width + x], blackThreshold) == 0) {
                            // Row y starts at bit y * 384, and offset shifts the image right
                            // within the row.
                            setBit(streamBlock, y * 384 + x + offset);
                        }
                    } else {
                        if (grayThresholdBit(data[y * width + x], blackThreshold) == 1) {
                            setBit(streamBlock, y * 384 + x + offset);
                        }
                    }
                }
            }
            streamBlocks[i / 32] = streamBlock;
        }
        return streamBlocks;
    }


    public static byte[] toMonoBytes(Bitmap bitMap) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();

        // Rounds width up to a multiple of 8; e.g. width 12 gives 16, so each row is 2 bytes and
        // the 4 padding bits stay 0.
        int linewidth = width / 8 * 8 + (width % 8 != 0 ? 8 : 0);
        int data[] = new int[width * height];

        byte[] data1 = new byte[linewidth * height / 8];

        bitMap.getPixels(data, 0, width, 0, 0, width, height);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Fixed threshold 200: any pixel with gray level below 200 becomes a set bit.
                if (grayThresholdBit(data[y * width + x], 200) == 1) {
                    setBit(data1, y * linewidth + x);
                }
            }
        }

        return data1;
    }

    /**
     * Bits go most significant first: pos 10 goes to byte 1 with mask 1 << 5 = 0x20. A position
     * whose byte lies past the array end is ignored.
     */
    private static void setBit(byte[] bytes, int pos) {

        if (pos / 8 >= bytes.length) {
            return;
        }

        byte temp = bytes[pos / 8];
        bytes[pos / 8] = (byte) ((1 << (7 - pos % 8)) | temp);
    }

    /**
     * Same rule as grayThresholdBit, but reads one pixel straight from the bitmap.
     */
    public static byte pixelThresholdBit(int x, int y, Bitmap bitmap, int threshold) {
        int red = 0;
        int green = 0;
        int blue = 0;
        int color = 0;
        int grayPix = 0;

        color = bitmap.getPixel(x, y);
        // Alpha is masked off, so transparency does not affect the result.
        red = (color & 0x00ff0000) >> 16;
        green = (color & 0x0000ff00) >> 8;
        blue = (color & 0x000000ff);
        grayPix = toGray(red, green, blue);
        if (grayPix < threshold) {
            return 1;
        } else {
            return 0;
        }
    }

    public static byte grayThresholdBit(int color, int threshold) {
        int grayPix = 0;

        int red = 0;
        int green = 0;
        int blue = 0;

        red = (color & 0x00ff0000) >> 16;
        green = (color & 0x0000ff00) >> 8;
        blue = (color & 0x000000ff);
        grayPix = toGray(red, green, blue);
        if (grayPix < threshold) {
            return 1;
        } else {
            return 0;
        }

    }

    private static int toGray(int red, int green, int blue) {

        // Weighted luminance, truncated; e.g. pure red (255, 0, 0) gives 76, which counts as dark
        // at threshold 200.
        int gray = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
        return gray;
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, float scalePX, float newHeight) {
        float bitmapHeight = bitmap.getHeight();
        float bitmapWidth = bitmap.getWidth();
        // Both axes use the same factor, so the aspect ratio is kept; e.g. a 200 by 100 bitmap
        // with scalePX 384 scales by 1.92 to 384 by 192.
        float scale = scalePX / bitmapWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth,
                (int) bitmapHeight, matrix, true);
    }

    public static Bitmap scaleTo(Bitmap bitmap, float scaleX, float scaleY) {
        float bitmapHeight = bitmap.getHeight();
        float bitmapWidth = bitmap.getWidth();
        Matrix matrix = new Matrix();
        // Scales each axis separately to reach scaleX by scaleY pixels, so the aspect ratio can
        // change.
        matrix.postScale(scaleX / bitmapWidth, scaleY / bitmapHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth,
                (int) bitmapHeight, matrix, true);
    }
}
