package com.evretec.command;

import com.welbera.data.bean.RespResult;

/**
 * A device reply as Transmitter hands it to BaseCommand.
 */
public class RawResponse extends RespResult {

    public byte[] getData() {
        return getParams();
    }
}
