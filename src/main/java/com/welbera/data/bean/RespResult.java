/*
 * Plain mutable holder for one device reply: executeId, response code, response command bytes and
 * params, all unset until the setters run.
 */
package com.welbera.data.bean;

/**
 * A device reply as com.welbera.command.Transfer hands it to the command classes.
 */
public class RespResult {
    private int executeId;
    private String respCode;
    private byte[] respCmd;
    private byte[] params;

    public int getExecuteId() {
        return executeId;
    }

    public void setExecuteId(int executeId) {
        this.executeId = executeId;
    }

    public String getRespCode() {
        return respCode;
    }

    /**
     * Returns this so the call can be chained, e.g. new RespResult().setRespCode(code); the other
     * setters return void.
     */
    public RespResult setRespCode(String respCode) {
        this.respCode = respCode;
        return this;
    }

    public byte[] getRespCmd() {
        return respCmd;
    }

    public void setRespCmd(byte[] respCmd) {
        this.respCmd = respCmd;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }
}
