package com.welbera.exception;

/**** SDK 业务异常: the codes are those of com.evretec.exception.SDKException ****/
public class SDKException extends com.evretec.exception.SDKException {

    private static final long serialVersionUID = 1L;

    public SDKException(String errCode) {
        super(errCode);
    }

    public SDKException(String[] errInfo) {
        super(errInfo);
    }
}
