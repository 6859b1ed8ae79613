package com.lordador.clsskernel;

/**
 * The outcome of a kernel step: its return code, an error code, and the CVM (1: online PIN).
 */
public class ClssKernelResult {
    private int retCode;
    private int errorCode;
    private int cvm;

    public ClssKernelResult(int retCode, int errorCode, int cvm) {
        this.retCode = retCode;
        this.errorCode = errorCode;
        this.cvm = cvm;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCvm() {
        return cvm;
    }
}
