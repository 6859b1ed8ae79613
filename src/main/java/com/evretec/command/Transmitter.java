/*
 * Hands a command frame to the shared AbsTransfer and repackages the reply it returns as a
 * RawResponse, whose getData yields the reply's params.
 */
package com.evretec.command;

import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;

/**
 * Sends a command frame (a two-byte command code followed by its params) through AbsTransfer.
 */
public class Transmitter {
    private static Transmitter instance = null;

    private Transmitter() {
    }

    /**
     * Built on first request; synchronized so concurrent first calls share one instance.
     */
    public static synchronized Transmitter getInstance() {
        if (instance == null) {
            instance = new Transmitter();
        }
        return instance;
    }

    public RawResponse transmit(byte[] senBuf, byte[] recBuf, int timeOut, int transMode) throws SDKException {
        TransferResult result = AbsTransfer.getInstance().translate(senBuf, recBuf, timeOut, transMode);
        RawResponse response = new RawResponse();
        // The four fields are copied one at a time because callers get a RespResult subtype, not
        // the transport's TransferResult.
        response.setExecuteId(result.getExecuteId());
        response.setRespCode(result.getRespCode());
        response.setRespCmd(result.getRespCmd());
        response.setParams(result.getParams());
        return response;
    }
}
