package com.evretec.aidl.command;

import com.welbera.data.bean.RespResult;

/**
 * A reply of the SP command service as the evretec transports hand it on.
 */
public class TransferResult extends com.welbera.spcommandservice.command.TransferResult {

    public TransferResult(RespResult result) {
        super(result.getExecuteId(), result.getRespCode(), result.getRespCmd(), result.getParams());
    }
}
