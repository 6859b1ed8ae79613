package com.lordador.clsskernel;

/**
 * How the kernel read the card: the process type and the kernel ID.
 */
public class ClssProcessTypeInfo {
    private int processType;
    private int kernelID;

    public ClssProcessTypeInfo(int processType, int kernelID) {
        this.processType = processType;
        this.kernelID = kernelID;
    }

    public int getProcessType() {
        return processType;
    }

    public int getKernelID() {
        return kernelID;
    }
}
