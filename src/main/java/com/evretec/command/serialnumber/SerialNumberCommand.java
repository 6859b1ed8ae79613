/*
 * Forwards serial-number queries and loads to the shared SerialNumberOperation, keeping the
 * argument order terminal model, algorithm, data. Queries go straight through. The two load
 * methods first check that the app holds the WELBERA_PRIV_API permission, using the context that
 * DeviceMaster keeps, and pass their byte-array text fields through StringUtil.byteToGBK before
 * sending.
 */
package com.evretec.command.serialnumber;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;
import com.welbera.command.serial.SerialNumberOperation;
import com.welbera.smartposapi.DeviceMaster;

/**
 * The serial-number (4B xx) commands of this backend, sent by the su806 command class. The
 * arguments keep the facade's order: terminal model, algorithm, then the data.
 */
public class SerialNumberCommand {
    private static SerialNumberCommand self = null;
    /**
     * Fetched once when the singleton is built; every method here delegates to it.
     */
    private final SerialNumberOperation mOperation = SerialNumberOperation.getInstance();

    private SerialNumberCommand() {
    }

    public static synchronized SerialNumberCommand getInstance() {
        if (self == null) {
            self = new SerialNumberCommand();
        }
        return self;
    }

    public byte[] queryTerminalSn(byte terminalModel, byte randomLength) throws SDKException {
        return mOperation.queryKeyInfo(terminalModel, randomLength);
    }

    public byte[] getEncryptedSn(byte terminalModel, byte algorithm, byte[] random) throws SDKException {
        return mOperation.processData(terminalModel, algorithm, random);
    }

    public boolean isEncryptKeyExist() throws SDKException {
        return mOperation.isEncryptKeyExist();
    }

    /**
     * Loading needs android.permission.WELBERA_PRIV_API, as on the su806 (TusnManager); without it
     * nothing is sent and false is returned.
     */
    public boolean loadEncryptSnKey(byte terminalModel, byte algorithm, byte[] sn, byte[] key, byte[] kcv) throws SDKException {
        // Only sn goes through byteToGBK; key and kcv reach setSerialNumber as raw bytes.
        return hasPrivApi() && mOperation.setSerialNumber(terminalModel, algorithm, StringUtil.byteToGBK(sn), key, kcv);
    }

    public boolean loadVnAndTerminalType(byte terminalModel, byte[] vendorNumber, byte[] terminalType) throws SDKException {
        // Same gate as loadEncryptSnKey: without the permission, setSerialInfo is never called and
        // the result is false. Both vendorNumber and terminalType go through byteToGBK.
        return hasPrivApi() && mOperation.setSerialInfo(terminalModel, StringUtil.byteToGBK(vendorNumber), StringUtil.byteToGBK(terminalType));
    }

    public boolean externalCertification(byte terminalModel, byte algorithm, byte[] data) throws SDKException {
        // Every call throws UnsupportedOperationException, which is unchecked and so passes
        // through the SDKException-only signature.
        throw new UnsupportedOperationException("Unsupported");
    }

    private boolean hasPrivApi() {
        // A null context counts as lacking the permission, so both loads then return false.
        Context context = DeviceMaster.getInstance().getContext();
        return context != null && context.checkSelfPermission("android.permission.WELBERA_PRIV_API") == PackageManager.PERMISSION_GRANTED;
    }
}
