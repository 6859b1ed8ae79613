/*
 * Holds one entry of the array kept by ClssRupayServiceCombi: a boolean flag, a one-byte index and
 * two byte arrays. Each setter stores its argument by reference with no checks, and each getter
 * returns it unchanged, so an unset array reads as null and the flag as false.
 */
package com.lordador.clsskernel;

public class ClssPRMacqCombi {
    private boolean legecy;
    private byte PRMacq_Index;
    private byte[] PRMacq_Key;
    private byte[] PRMacq_KCV;

    public boolean isLegecy() {
        return legecy;
    }

    public void setLegecy(boolean legecy) {
        this.legecy = legecy;
    }

    public byte getPRMacq_Index() {
        return PRMacq_Index;
    }

    public void setPRMacq_Index(byte PRMacq_Index) {
        this.PRMacq_Index = PRMacq_Index;
    }

    public byte[] getPRMacq_KCV() {
        return PRMacq_KCV;
    }

    public void setPRMacq_KCV(byte[] PRMacq_KCV) {
        this.PRMacq_KCV = PRMacq_KCV;
    }

    public byte[] getPRMacq_Key() {
        return PRMacq_Key;
    }

    public void setPRMacq_Key(byte[] PRMacq_Key) {
        this.PRMacq_Key = PRMacq_Key;
    }
}
