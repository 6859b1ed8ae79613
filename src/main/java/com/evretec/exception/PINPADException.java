package com.evretec.exception;

/**** PINPAD 业务异常 (com.welbera.exception.PINPADException extends it and holds the code table) ****/
public class PINPADException extends Exception {

    private static final long serialVersionUID = 1L;
    public PINPADException(String message) {
        super(message);
    }

    public String getErrCode() {
        return getMessage();
    }
}
