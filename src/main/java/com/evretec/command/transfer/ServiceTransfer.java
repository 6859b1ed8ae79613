/*
 * Wraps the shared com.welbera.command.Transfer. bind hands that Transfer the context, and each
 * translate splits the outgoing frame into its first two bytes, the command code, and the rest,
 * the params. Replies come back wrapped in the evretec TransferResult. The baud-rate and write
 * calls rethrow the checked SDKException as RuntimeException, while connect reports a failure as
 * false.
 */
package com.evretec.command.transfer;

import android.content.Context;

import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;
import com.welbera.command.Transfer;
import com.welbera.data.bean.RespResult;

import java.util.Arrays;

/**
 * The transport through the terminal's SP command service, which com.welbera.command.Transfer
 * binds. A frame is the two-byte command code followed by its params.
 */
public class ServiceTransfer {
    private static ServiceTransfer instance = null;

    private ServiceTransfer() {
    }

    public static synchronized ServiceTransfer getInstance() {
        if (instance == null) {
            instance = new ServiceTransfer();
        }
        return instance;
    }

    public void bind(Context context) {
        Transfer.getInstance().bindService(context);
    }

    public boolean isAvailable() {
        return Transfer.getInstance().isSupport();
    }

    public TransferResult translate(byte[] reqData, byte[] respData, int timeOut, int transferMode) throws SDKException {
        // respData and transferMode are not used; every call goes out as TRANS_TYPE_SEND_READ.
        // Example: the frame {0xD1,0x02,0x01} gives the code {0xD1,0x02} and the params {0x01}. A
        // frame shorter than two bytes makes copyOfRange throw IllegalArgumentException, because
        // its end index is below its start.
        return new TransferResult(Transfer.getInstance().translate(Arrays.copyOf(reqData, 2),
                Arrays.copyOfRange(reqData, 2, reqData.length), timeOut, Transfer.TRANS_TYPE_SEND_READ));
    }

    public TransferResult translateForEcho(byte[] reqData, byte[] respData, int timeOut) throws SDKException {
        RespResult result = Transfer.getInstance().translateForEcho(Arrays.copyOf(reqData, 2),
                Arrays.copyOfRange(reqData, 2, reqData.length), timeOut);
        // A null reply stays null and is not wrapped, since the TransferResult constructor reads
        // the reply's fields.
        return result == null ? null : new TransferResult(result);
    }

    public void setCustomBaudrateModel() {
        try {
            Transfer.getInstance().setCustomBaudrateModel();
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public void setNormalBaudrateModel() {
        try {
            Transfer.getInstance().setNormalBaudrateModel();
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean connect(int baudrate) {
        try {
            return Transfer.getInstance().connect(baudrate);
        } catch (SDKException e) {
            // A failed connect is reported as false instead of an exception, unlike the other
            // calls here.
            return false;
        }
    }

    public void write(byte[] reqData) {
        try {
            Transfer.getInstance().write(reqData);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }
}
