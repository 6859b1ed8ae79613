package com.evretec.smartposapi.icc;

import android.os.SystemClock;

import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.scanner.ScannerManager;
import com.welbera.exception.SDKException;

/**
 * The evretec IC/PSAM/RF card calls, served by the su806 Icc under its names (E1 01/03/04/05,
 * D1 09, D1 0A). su806 checkCardOn has another return type and a throws clause, so this holds it.
 */
public class Icc {
    private final com.welbera.smartposapi.icc.Icc mIcc = com.welbera.smartposapi.icc.Icc.getInstance();

    public byte checkCardOn(byte num) {
        try {
            return (byte) mIcc.checkCardOn(num);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public byte checkRfc() throws SDKException {
        return (byte) mIcc.detectRfc();
    }

    public boolean close(byte type) throws SDKException {
        return mIcc.powerDown(type);
    }

    public byte[] detection(byte type) throws SDKException {
        return mIcc.detectIcc(type);
    }

    public int Icc_Ready() throws SDKException {
        return mIcc.getInsertCardStatus();
    }

    public byte[] iccInit(byte type) throws SDKException {
        return mIcc.powerOnForNoCards(type);
    }

    public byte[] init(byte type) throws SDKException {
        return mIcc.powerOn(type);
    }

    public byte[] IsoCommand(byte slot, byte[] capdu) throws SDKException {
        return mIcc.sendApduCommand(slot, capdu);
    }

    public RFSearchResult RF_Ready() throws SDKException {
        com.welbera.data.bean.RFSearchResult result = mIcc.getRFCardStatus();
        return result == null ? null : new RFSearchResult(result);
    }

    /**
     * Power-on (E1 03) has no warm or cold reset field, so mode is not sent.
     */
    public byte[] psamReset(byte slot, byte mode) throws SDKException {
        return mIcc.powerOn(slot);
    }

    /**
     * The APDU exchange (E1 05) has no delay field, so delay is not sent.
     */
    public byte[] SAMCommond(byte slot, byte delay, byte[] data) throws SDKException {
        return mIcc.sendApduCommand(slot, data);
    }

    /**
     * Reads a QR code through the scanner: powered on, read until a code comes or the seconds
     * pass (null then), powered off.
     */
    public byte[] QRCode(byte seconds) throws SDKException {
        ScannerManager scanner = ScannerManager.getInstance();
        try {
            scanner.powerOn();
            try {
                long end = SystemClock.uptimeMillis() + seconds * 1000L;
                do {
                    byte[] code = scanner.read();
                    if (code != null && code.length > 0) {
                        return code;
                    }
                    SystemClock.sleep(100);
                } while (SystemClock.uptimeMillis() < end);
                return null;
            } finally {
                scanner.powerOff();
            }
        } catch (com.evretec.exception.SDKException e) {
            throw new SDKException(e.getErrCode());
        }
    }
}
