/*
 * Holds an SM2 public key of type EMV_PK_SM2 as X and Y coordinates, their concatenation X||Y and
 * an ECC parameter flag. Either constructor form is enough: getX and getY split X||Y into halves
 * on first use and cache them, and getXY rebuilds the concatenation from those halves.
 */
package com.welbera.middleware.emvl2lib;

public class EmvSm2Pubkey extends EmvPubkey {
    /**
     * Null until a constructor sets it or getX splits it out of mXY.
     */
    private byte[] mX = null;
    private byte[] mY = null;
    private byte[] mXY = null;
    private byte[] mEccParamFlag = null;

    /**
     * 构造。
     * @param xy X坐标||Y坐标
     * @param eccParamFlag ECC参数标志
     */
    public EmvSm2Pubkey(byte[] xy, byte[] eccParamFlag) {
        super(EmvPubkeyType.EMV_PK_SM2);
        this.mEccParamFlag = eccParamFlag;
        this.mXY = xy;
    }

    /**
     * 构造
     * @param x X坐标
     * @param y Y坐标
     * @param eccParamFlag ECC参数标志
     */
    public EmvSm2Pubkey(byte[] x, byte[] y, byte[] eccParamFlag) {
        super(EmvPubkeyType.EMV_PK_SM2);
        this.mX = x;
        this.mY = y;
        this.mEccParamFlag = eccParamFlag;
        // This runs after mX and mY are assigned, so getX and getY return them unchanged and mXY
        // becomes x followed by y.
        this.mXY = this.getXY();
    }

    public byte[] getX() {
        if (mX == null) {
            // Only an even-length mXY is split. For 64 bytes, X takes bytes 0 to 31 and Y takes
            // bytes 32 to 63.
            if (mXY != null && mXY.length%2 == 0) {
                mX = new byte[mXY.length/2];
                for (int i=0; i<mXY.length/2; ++i) { mX[i]=mXY[i]; }
            }
        }
        return mX;
    }

    public byte[] getY() {
        if (mY == null) {
            if (mXY != null && mXY.length%2 == 0) {
                mY = new byte[mXY.length/2];
                for (int i=0; i<mXY.length/2; ++i) { mY[i] = mXY[i + mXY.length/2]; }
            }
        }
        return mY;
    }

    public byte[] getEccParamFlag() {
        return mEccParamFlag;
    }

    /**
     * 取x||y坐标
     */
    public byte[] getXY() {
        // 仅由x||y构造时，先从mXY拆分出x、y
        byte[] x = getX();
        byte[] y = getY();
        byte[] rtn = new byte[x.length + y.length];
        int i = 0;
        for (; i<x.length; ++i) { rtn[i] = x[i]; }
        // i carries on from x.length, so y is placed right after x. Two 32-byte halves give a
        // 64-byte result.
        for (; i<y.length+x.length; ++i) { rtn[i] = y[i-x.length]; }
        return rtn;
    }
}
