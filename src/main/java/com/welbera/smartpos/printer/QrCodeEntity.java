/*
 * Holds one QR code's size, left offset, content and error-correction level, and copies them into
 * the QR entity type of either printer SDK. The list helpers convert each element in turn into a
 * new ArrayList, so Printer2 can pass a list of these to whichever SDK it is using.
 */
package com.welbera.smartpos.printer;

import java.util.ArrayList;
import java.util.List;

public class QrCodeEntity {
    //宽度
    public int width = 0;
    //高度
    public int height = 0;
    //偏移量
    public int leftOffset = 0;
    //条码
    public String barcode;
    //二维码容错等级
    public int errorCorrectionLevel = 2;

    /**
     * Leaves the field defaults: width, height and leftOffset at 0, barcode null, and
     * errorCorrectionLevel 2.
     */
    public QrCodeEntity() {
    }

    /**
     * Stores the values as given, with no range or null checks.
     */
    public QrCodeEntity(int width, int height, int leftOffset, String barcode, int errorCorrectionLevel) {
        this.width = width;
        this.height = height;
        this.leftOffset = leftOffset;
        this.barcode = barcode;
        this.errorCorrectionLevel = errorCorrectionLevel;
    }

    /**
     * Passes the five fields by position, so they must stay in the target constructor's order.
     */
    com.evretec.smartposapi.printer.QrCodeEntity convertEvretecQrCodeEntity() {
        return new com.evretec.smartposapi.printer.QrCodeEntity(width, height, leftOffset, barcode, errorCorrectionLevel);
    }

    com.welbera.smartposapi.printer.QrCodeEntity convertSuQrCodeEntity() {
        return new com.welbera.smartposapi.printer.QrCodeEntity(width, height, leftOffset, barcode, errorCorrectionLevel);
    }

    static List<com.evretec.smartposapi.printer.QrCodeEntity> convert2EvretecListQrCodeEntity(List<QrCodeEntity> qrCodeEntitys) {
        List<com.evretec.smartposapi.printer.QrCodeEntity> mEvretecListQrCodeEntity = new ArrayList<>();
        // A null element throws NullPointerException when it is converted, and the elements before
        // it are already added to the list, which is then discarded.
        for (QrCodeEntity qrCodeEntity : qrCodeEntitys) {
            mEvretecListQrCodeEntity.add(qrCodeEntity.convertEvretecQrCodeEntity());
        }
        return mEvretecListQrCodeEntity;
    }

    /**
     * Same rules as the Evretec conversion: order kept, empty stays empty, and null fails.
     */
    static List<com.welbera.smartposapi.printer.QrCodeEntity> convert2SuListQrCodeEntity(List<QrCodeEntity> qrCodeEntitys) {
        List<com.welbera.smartposapi.printer.QrCodeEntity> mSuListQrCodeEntity = new ArrayList<>();
        for (QrCodeEntity qrCodeEntity : qrCodeEntitys) {
            mSuListQrCodeEntity.add(qrCodeEntity.convertSuQrCodeEntity());
        }
        return mSuListQrCodeEntity;
    }
}
