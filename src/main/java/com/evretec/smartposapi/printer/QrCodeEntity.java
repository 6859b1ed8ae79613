package com.evretec.smartposapi.printer;

/**
 * One QR code to print; the su806 entity holds it.
 */
public class QrCodeEntity extends com.welbera.smartposapi.printer.QrCodeEntity {

    public QrCodeEntity(int width, int height, int leftOffset, String barcode, int errorCorrectionLevel) {
        super(width, height, leftOffset, barcode, errorCorrectionLevel);
    }
}
