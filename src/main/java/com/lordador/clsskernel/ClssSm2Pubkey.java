/*
 * Holds an SM2 public key given either as one X‖Y byte array or as separate X and Y coordinates,
 * together with an ECC parameter flag. getX and getY split an even-length XY array into halves on
 * first use and cache the results, while getXY joins X and Y back into one array.
 */
package com.lordador.clsskernel;

public class ClssSm2Pubkey extends ClssPubkey {
	private byte[] mX = null;
	private byte[] mY = null;
	private byte[] mXY;
	private byte[] mEccParamFlag;

	public ClssSm2Pubkey(byte[] xy,byte[] eccParamFlag)
    {
		super(ClssPubkeyType.EMV_PK_SM2);
		this.mEccParamFlag = eccParamFlag;
		this.mXY = xy;
    }
	
	
	public ClssSm2Pubkey(byte[] x,byte[] y,byte[] eccParamFlag) {
		super(ClssPubkeyType.EMV_PK_SM2);
		this.mX = x;
		this.mY = y;
		this.mEccParamFlag = eccParamFlag;
		this.mXY=getXY();
	}

	public byte[] getX() {
		// Splits only when no X was given and XY has even length; e.g. a 64-byte XY yields X =
		// bytes 0..31.
		if ((mX == null) && (this.mXY != null)) {
			if (this.mXY.length % 2 == 0) {
				byte[] xcoord = new byte[this.mXY.length / 2];

				for (int i = 0; i < this.mXY.length / 2; i++) {
					xcoord[i] = this.mXY[i];
				}
				this.mX = xcoord;
			}
		}
		return this.mX;
	}

	public byte[] getY() {
		if ((mY == null) && (this.mXY != null)) {
			if (this.mXY.length % 2 == 0) {
				byte[] ycoord = new byte[this.mXY.length / 2];

				for (int i = 0; i < this.mXY.length / 2; i++) {
					// Y is the second half; for a 64-byte XY, ycoord[i] comes from index 32 + i.
					ycoord[i] = this.mXY[this.mXY.length / 2 + i];
				}
				this.mY = ycoord;
			}
		}
		return this.mY;
	}
	
	public byte[] getEccParamFlag()
	{
		return this.mEccParamFlag;
	}
	
	public byte[] getXY()
	{
	    // getX and getY are called first so mX and mY are filled from mXY before the loops below
	    // read the fields directly.
	    byte xy[] = new byte[getX().length + getY().length];
        int i = 0;
        for(; i < mX.length; i++) {
            xy[i] = mX[i];
        }
        for(; i < mY.length + mX.length; i++) {
            xy[i] = mY[i - mX.length];
        }
        return xy;
	}
}
