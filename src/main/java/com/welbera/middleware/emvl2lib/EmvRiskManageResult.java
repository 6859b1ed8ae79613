package com.welbera.middleware.emvl2lib;

/**
 * What EmvCallback.termRiskManage hands back to the kernel: the amount already spent with the
 * card, and 1 when the card is in the black list.
 */
public class EmvRiskManageResult {
    private long amount;
    private int inBlackList;

    public EmvRiskManageResult(long amount, int inBlackList) {
        this.amount = amount;
        this.inBlackList = inBlackList;
    }
}
