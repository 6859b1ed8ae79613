/*
 * Fronts DUKPT key storage and crypto operations for two back ends, chosen by
 * DeviceMaster.mSu806Device when the object is built. The constructor creates only one of mSuDukpt
 * and mEvretecDukpt, and each method branches on the same flag. Key checks, loading, deletion, KSN
 * reading and data encryption work on both paths. Track reading, PIN block encryption and MAC
 * calculation throw UnsupportedOperationException on the mSu806Device path. The other back end's
 * checked exceptions become this SDK's SDKException or PINPADException with the same error code.
 */
package com.welbera.smartpos.gmalgorithm;

import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.magcard.CardInfo;
import com.welbera.smartpos.ped.MACResult;
import com.welbera.utils.StringUtil;

public class Dukpt {
	private com.welbera.smartposapi.dukpt.Dukpt mSuDukpt;
	private com.evretec.smartposapi.gmalgorithm.Dukpt mEvretecDukpt;

	/**
	 * Not volatile; getInstance is synchronized, so creating and reading this field go through one
	 * lock.
	 */
	private static Dukpt self = null;
	
	/**
	 * The constructor is public, so instances other than the shared one can exist. Each method
	 * reads the flag again, so the flag must keep the value it had here, or a method would pick
	 * the field that was never created.
	 */
	public Dukpt() {
		if (DeviceMaster.mSu806Device) {
			mSuDukpt = new com.welbera.smartposapi.dukpt.Dukpt();
		} else {
			mEvretecDukpt = new com.evretec.smartposapi.gmalgorithm.Dukpt();
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls create a single shared instance; every
	 * later call still takes the lock.
	 */
	public static synchronized Dukpt getInstance() {
		if (self == null){
			 self=new Dukpt();
		}
		return self;
	}
	
	
	/**
	 * 判断指定ID的dukpt(DES/SM4)密钥是否已注入
	 *
	 * @param keyId
	 * @return
	 * @throws PINPADException 
	 * @throws SDKException 
	 */
	public boolean isDukptKeyExist(byte keyId) throws SDKException, PINPADException {
		if (DeviceMaster.mSu806Device) {
			return mSuDukpt.isDukptKeyExisted(keyId);
		} else {
			try {
				return mEvretecDukpt.isDukptKeyExist(keyId);
			} catch (com.evretec.exception.SDKException e) {
				// Both checked exception types map to their counterparts carrying only the error
				// code; the original stack is printed here and not chained.
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}



	/**
	 * 对对应加密密钥的DUKPT密钥进行删除操作
	 *
	 * @param keyId
	 *            需要的加密密钥的KTK_ID
	 * @throws PINPADException 
	 * @throws SDKException 
	 */
	
	public void delDukptKey(byte keyId) throws SDKException, PINPADException {
		if (DeviceMaster.mSu806Device) {
			mSuDukpt.deleteDukptKey(keyId);
		} else {
			try {
				mEvretecDukpt.delDukptKey(keyId);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}


	/**
	 * 加载动态密钥
	 * 
	 * @param dukptType
	 * @param keyId
	 * @param encryptKeyId
	 * @param ksn
	 * @param encryptedDukptKey
	 * @param encryptedKcv
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */

	public byte[] loadDukptKey(byte dukptType, byte keyId, byte encryptKeyId, byte[] ksn, byte[] encryptedDukptKey,
			byte[] encryptedKcv) throws SDKException, PINPADException {
		if (DeviceMaster.mSu806Device) {
			// On the SU806 path, dukptType and encryptKeyId are ignored, and the key is passed to
			// loadPlainDukptKey (key, then KSN).
			return mSuDukpt.loadPlainDukptKey(keyId, encryptedDukptKey, ksn, encryptedKcv);
		} else {
			try {
				// This path passes all six arguments in the order received, with ksn before the
				// key, and returns the driver's byte array as is.
				return mEvretecDukpt.loadDukptKey(dukptType, keyId, encryptKeyId, ksn, encryptedDukptKey, encryptedKcv);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing Dukpt; outside code needs
	 * an enclosing instance to construct one.
	 */
	public class EncryptDataResult {
		private String ciphertext;
		private String KSN;
		
		public EncryptDataResult(String ciphertext, String KSN) {
			this.ciphertext = ciphertext;
			this.KSN = KSN;
		}
		
		public String getCiphertext() {
			return ciphertext;
		}
		
		public String getKSN() {
			return KSN;
		}
		
		@Override
		public String toString() {
			return "EncryptDataResult [ciphertext=" + ciphertext + ", KSN=" + KSN + "]";
		}
		
	}
	
	/**
	 * On the mSu806Device path, dukptType and KEKIndex are unused, and success means
	 * loadPlainDukptKey returned a non-null array. The other path returns the driver's own
	 * boolean.
	 */
	public boolean loadDukptKeyAndKsn(byte dukptType, byte mKeyIdx, byte KEKIndex, 
			byte[] initKsn, byte[] pszTechPin, byte[] checkValue) throws SDKException, PINPADException {
		boolean flag = false;
		if (DeviceMaster.mSu806Device) {
			byte[] res = mSuDukpt.loadPlainDukptKey(mKeyIdx, pszTechPin, initKsn, checkValue);
			if (res != null){
				flag = true;
			}
		} else {
			try {
				flag = mEvretecDukpt.loadDukptKeyAndKsn(dukptType, mKeyIdx, KEKIndex, initKsn, pszTechPin, checkValue);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	    return flag;
	}


	/**
	 * mKeyIdx selects the key only on the mSu806Device path; the other back end's
	 * getCurrentukptKsn takes no index.
	 */
	public byte[] getCurrentukptKsn(byte mKeyIdx) throws SDKException, PINPADException {
		if (DeviceMaster.mSu806Device) {
			return mSuDukpt.getCurrentKsn(mKeyIdx);
		} else {
			try {
				return mEvretecDukpt.getCurrentukptKsn();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}

	public EncryptDataResult encryptData(byte keyId, byte encryptType, byte encryptAlgo, String szDukptDecry, byte[] ivData) throws SDKException, PINPADException {
		if (DeviceMaster.mSu806Device) {
			// This back end takes bytes, so szDukptDecry is converted by StringUtil.hexStr2Bytes;
			// the other path receives the string unchanged.
			com.welbera.data.bean.EncryptDataResult mSuEncryptDataResult = mSuDukpt.encryptData(keyId, encryptType, encryptAlgo, StringUtil.hexStr2Bytes(szDukptDecry), ivData);
			// A null result returns before increaseKSN, so a failed encryption leaves the KSN
			// where it was.
			if(null == mSuEncryptDataResult) return null;

			//加密成功后，当前KSN 自增1
			mSuDukpt.increaseKSN(keyId);
			// The KSN in the result comes from the encryptData reply, which was obtained before
			// increaseKSN ran.
			return new EncryptDataResult(mSuEncryptDataResult.getCiphertext(), mSuEncryptDataResult.getKSN());
		} else {
			try {
				// This path calls no KSN increment of its own; it only converts the driver's
				// result, and a null stays null.
				com.evretec.smartposapi.gmalgorithm.Dukpt.EncryptDataResult mEvretecEncryptDataResult =  mEvretecDukpt.encryptData(keyId, encryptType, encryptAlgo, szDukptDecry, ivData);
				return (null != mEvretecEncryptDataResult) ? new EncryptDataResult(mEvretecEncryptDataResult.getCiphertext(), mEvretecEncryptDataResult.getKSN()) : null;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}
	
	
	public CardInfo readTrackDataWithEncrypted(byte autoCheck, byte[] pszPan, byte dukptType, byte keyId, byte pinFlag, byte[] pszPinInfo,
		boolean pinType) throws SDKException, PINPADException {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		} else {
			try {
				// Track reading exists only on this back end; the driver's card info is converted
				// into the magcard CardInfo type.
				com.evretec.smartposapi.magcard.CardInfo cardInfo = mEvretecDukpt.readTrackDataWithEncrypted(autoCheck, pszPan, dukptType, keyId, pinFlag, pszPinInfo, pinType);
				return (null != cardInfo) ? new CardInfo(cardInfo) : null;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}


	/**
	 * CBC (with ivData) and ECB PIN block encryption both work only on the non-mSu806Device path;
	 * a null driver result is returned as null, not as an empty PinResult.
	 */
	public PinResult encryptPinblockCbc(int mKeyIdx, String pinBlock, byte[] ivData, byte desType) throws SDKException, PINPADException {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		} else {
			try {
				com.evretec.smartposapi.gmalgorithm.PinResult pinResult = mEvretecDukpt.encryptPinblockCbc(mKeyIdx, pinBlock, ivData, desType);
				return (null != pinResult) ? new PinResult(pinResult) : null;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}

	public PinResult encryptPinblockEcb(int mKeyIdx, String pinBlock, byte desType) throws SDKException, PINPADException  {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		} else {
			try {
				com.evretec.smartposapi.gmalgorithm.PinResult pinResult = mEvretecDukpt.encryptPinblockEcb(mKeyIdx, pinBlock, desType);
				return (null != pinResult) ? new PinResult(pinResult) : null;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			}
		}
	}

	public MACResult calculateMAC(byte dukptType, byte keyId, String input, byte[] iv, byte algorithm, byte macSource, boolean countPlus1) throws SDKException, PINPADException{
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("UnSupported");
		} else {
			try {
				// All arguments, countPlus1 included, are passed unchanged, and the driver's
				// MACResult is converted.
				com.evretec.smartposapi.ped.MACResult macResult = mEvretecDukpt.calculateMAC(dukptType, keyId, input, iv, algorithm, macSource, countPlus1);
				return (null != macResult) ? new MACResult(macResult) : null;
			} catch (com.evretec.exception.PINPADException e) {
				e.printStackTrace();
				throw new PINPADException(e.getErrCode());
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}
}
