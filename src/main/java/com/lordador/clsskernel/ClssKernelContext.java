package com.lordador.clsskernel;

/**
 * A kernel instance, made by ClssKernelApi.ClssKernelInit, with the parameters of its transaction.
 */
public class ClssKernelContext {
    private ClssTransParam transParam;
    private ClssTransHistoryParam historyParam;

    public void setTransParam(ClssTransParam transParam) {
        this.transParam = transParam;
    }

    public void setHistoryParam(ClssTransHistoryParam historyParam) {
        this.historyParam = historyParam;
    }
}
