/*
 * Plain holder of a card number, its sequence number and an ignore flag. Setters store values as
 * given, and the pan array is shared by reference, not copied.
 */
package com.welbera.middleware.emvl2lib;

public class EmvExcept {
    //pan
    private byte[] pan;
    //panSn
    private byte panSn;
    //是否忽略panSn  默认检查SN  true - 仅检查PAN, false -检查PAN 和 PANSN
    private boolean isIgnorePanSn;

    public byte[] getPan() {
        return pan;
    }

    public void setPan(byte[] pan) {
        this.pan = pan;
    }

    public byte getPanSn() {
        return panSn;
    }

    public void setPanSn(byte panSn) {
        this.panSn = panSn;
    }

    public boolean isIgnorePanSn() {
        return isIgnorePanSn;
    }

    public void setIgnorePanSn(boolean ignorePanSn) {
        isIgnorePanSn = ignorePanSn;
    }
}
