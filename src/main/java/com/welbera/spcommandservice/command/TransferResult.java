/*
 * Parcelable form of a command reply: the service side writes it with writeToParcel, and the
 * caller's side rebuilds it through CREATOR.
 */
package com.welbera.spcommandservice.command;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reply of the SP command service: the transport's executeId (0 when the frame came back),
 * the device's response code and command, and the reply's params.
 */
public class TransferResult implements Parcelable {
    private int executeId;
    private String respCode;
    private byte[] respCmd;
    private byte[] params;

    public TransferResult() {
    }

    public TransferResult(int executeId, String respCode, byte[] respCmd, byte[] params) {
        this.executeId = executeId;
        this.respCode = respCode;
        this.respCmd = respCmd;
        this.params = params;
    }

    /**
     * Reads the fields in writeToParcel's order: executeId, respCode, respCmd, params; changing
     * one side without the other garbles every later field.
     */
    protected TransferResult(Parcel in) {
        this(in.readInt(), in.readString(), in.createByteArray(), in.createByteArray());
    }

    /**
     * Used by CommandTransfer.Stub.Proxy to rebuild the reply after its leading flag.
     */
    public static final Creator<TransferResult> CREATOR = new Creator<TransferResult>() {
        public TransferResult createFromParcel(Parcel in) {
            return new TransferResult(in);
        }

        public TransferResult[] newArray(int size) {
            return new TransferResult[size];
        }
    };

    public int getExecuteId() {
        return executeId;
    }

    public String getRespCode() {
        return respCode;
    }

    public byte[] getRespCmd() {
        return respCmd;
    }

    public byte[] getParams() {
        return params;
    }

    /**
     * 0, because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(executeId);
        dest.writeString(respCode);
        // A null array is written as length -1 and comes back null from createByteArray.
        dest.writeByteArray(respCmd);
        dest.writeByteArray(params);
    }
}
