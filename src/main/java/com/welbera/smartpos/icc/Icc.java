package com.welbera.smartpos.icc;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.card.RFSearchResult;

/**
 * Icc carries out IC card communication and related operations.
 * 
 * Calls are delegated to the SU806 implementation or to the Evretec
 * implementation, depending on {@link DeviceMaster#mSu806Device}.
 * On SU806 devices the following methods are not supported and throw an
 * UnsupportedOperationException when called:
 * QRCode, psamReset, SAMCommond
 *
 */
public class Icc {
	
	/**
	 * Result code: Exception has occurred.
	 */
	public static final byte TYPE_ERROR = (byte) 0x99;		//异常错误
	
	
	public static final byte IC_CARD = (byte) 0x00; //Specifies IC card type.
	
	public static final byte RFID_CARD = (byte) 0x01; //Specifies non-contact card type.
	
	public static final byte IC_CARD_OFF = (byte) 0x00; //Specifies IC card power switch
	

	/**
	 * status code:检测到空卡
	 */
	public static final byte IC_CARD_POWER_ON = (byte) 2; //Specifies IC card power switch
	
	/**
	 * status code:检测到IC卡
	 */
	public static final byte IC_CARD_ON = (byte) 1; //Specifies IC card power switch
	/**
	 * Action: turn on radio frequency card power.
	 */
	public static final byte RFID_CARD_ON = (byte) 0x11; //Specifies non-contact card power switch
	/**
	 * Action: turn off radio frequency card power.
	 */
	public static final byte RFID_CARD_OFF = (byte) 0x10; //Specifies non-contact card power switch
	
	public static final byte ICC_CARD_0 = (byte) 0x00;//Specifies IC card No.0
	
	public static final byte ICC_CARD_1 = (byte) 0x01;//Specifies IC card No.1
	
	public static final byte ICC_CARD_2 = (byte) 0x02;//Specifies IC card No.2

	public static final byte INIT_MODE_RESTART = (byte) 0x01; //Specifies the device warm reset

	public static final byte INIT_MODE_RESET = (byte) 0x02; //Specifies the device cold reset
	/**
	 * 與IC卡產生響應：ISO7816協議的IC卡
	 */
	public static final byte INIT_TYEP_IC = (byte) 0x00;
	/**
	 * 與PSAM1卡產生響應
	 */
	public static final byte INIT_TYEP_PSAM1 = (byte) 0x01;
	/**
	 * 與PSAM2卡產生響應
	 */
	public static final byte INIT_TYEP_PSAM2 = (byte) 0x02;
	/**
	 * 與PSAM3卡產生響應
	 */
	public static final byte INIT_TYEP_PSAM3 = (byte) 0x03;
	/**
	 * 與RF卡產生響應
	 */
	public static final byte INIT_TYEP_RF = (byte) 0x04;

	
	/**
	 * Instance of {@link com.evretec.smartposapi.icc.Icc}<br>
	 * This will be null if device is SU806
	 */
	private com.evretec.smartposapi.icc.Icc mEvretecIcc;
	/**
	 * Instance of {@link com.welbera.smartposapi.icc.Icc}<br>
	 * This will be null if device is Evretec
	 */
	private com.welbera.smartposapi.icc.Icc mSuIcc;
	
	/**
	 * Single instance of {@link Icc}
	 */
	private static volatile Icc instance = null;
	
	/**
	 * Constructor
	 */
	private Icc(){
		// Exactly one of mSuIcc and mEvretecIcc is created, chosen by DeviceMaster.mSu806Device at
		// construction time. Every method checks the same flag again, so the flag must not change
		// after the first getInstance() call.
		if(DeviceMaster.mSu806Device){
			mSuIcc = new com.welbera.smartposapi.icc.Icc();
		}else{
			mEvretecIcc = new com.evretec.smartposapi.icc.Icc();
		}
	}
	
	/**
	 * Get single instance
	 * @return
	 */
	public static Icc getInstance() {
        // Double-checked locking. The outer check skips the lock once the instance exists. The
        // inner check stops two threads that both saw null from each building an instance. The
        // field is volatile so other threads see a fully constructed object.
        if (instance == null) {
            synchronized (Icc.class) {
            	if(instance == null){
            		instance = new Icc();
            	}
            }
        }
        return instance;
     }

	/**
	 * 检测是否在位
	 *  @param num
	 *  	Card No.
	 *  @return
	 *  	Card power status.
	 */
	public byte checkCardOn(byte num){
		byte result = (byte) 0x99;
		if(DeviceMaster.mSu806Device){
			try {
				// The cast keeps only the low 8 bits of the SU806 result, so a value of 258
				// becomes 2.
				result = (byte) mSuIcc.checkCardOn(num);
			} catch (SDKException e) {
				// This method declares no checked exception, so the SU806 SDKException is wrapped
				// unchecked. Callers get a RuntimeException here instead of the SDKException the
				// other methods throw.
				throw new RuntimeException(e);
			}
		}else{
			// The Evretec call has no catch here, so only unchecked exceptions can leave it, and
			// they propagate unchanged.
			result = mEvretecIcc.checkCardOn(num);
		}

		return result;
	}
	
	
	
	/**
	 * Detects if a RF card is present.
	 * @return
	 * 	Detection result
	 * @throws SDKException 
	 * 	Procedure encounters an exception.
	 */
	public byte checkRfc() throws SDKException {
		if(DeviceMaster.mSu806Device){
			return (byte) mSuIcc.detectRfc();
		}else{
			try {
				// A Evretec SDKException is rethrown as this package's SDKException carrying only
				// the error code. Its message and cause are dropped after the stack trace is
				// printed. Every Evretec branch below uses the same mapping.
				return mEvretecIcc.checkRfc();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	    
	}

	/**
	 * Powers down the specified card.
	 * @param type Specify card type.
	 * @return 
	 * Whether the card has been closed.
	 * @throws SDKException 
	 * 	Procedure encounters an exception.
	 */
	public boolean close(byte type) throws SDKException {
		if(DeviceMaster.mSu806Device){
			// On SU806, close maps to powerDown with the same type byte.
			return mSuIcc.powerDown(type);
		}else{
			try {
				return mEvretecIcc.close(type);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**Detects the card.
	 * @param cardType
	 * Value of {@code cardType} can be chosen from the following:<ul>
     * <li> {@link #ICC_CARD_0}</li>
     * <li> {@link #ICC_CARD_1}</li></ul>
	 * @return
	 * 	Detect result.
	 * @throws SDKException 
	 * 	Procedure encounters an exception.
 	 */
	public byte[] detection(byte cardType) throws SDKException {


		if(DeviceMaster.mSu806Device){
			return mSuIcc.detectIcc(cardType);
		}else{
			try {
				return mEvretecIcc.detection(cardType);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Obtains the insertion status of the IC card.
	 * @return
	 * Card status.
	 * @throws SDKException 
	 * 	Procedure encounters an exception. 
	 */
	public int Icc_Ready() throws SDKException {
		if(DeviceMaster.mSu806Device){
			return mSuIcc.getInsertCardStatus();
		}else{
			try {
				return mEvretecIcc.Icc_Ready();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Powers up/resets the IC card.
	 * @param type
	 * Card type.
	 * @return
	 * After reset, it returns the answer from the IC card.
	 * @throws SDKException 
	 * 	Procedure encounters an exception. 
	 */
	public byte[] iccInit(byte type) throws SDKException {
		if(DeviceMaster.mSu806Device){
			// On SU806, iccInit maps to powerOnForNoCards while init maps to powerOn, so the two
			// methods reach different calls.
			return mSuIcc.powerOnForNoCards(type);
		}else{
			try {
				return mEvretecIcc.iccInit(type);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	 }

	  
	/**
	 * Powers on and resets the corresponding card.
	 * @param Mode
	 * Initialization type: IC CARD, PSAM1/2/3 or RF CARD.
	 * @return
	 * Card returns the packet when the reset command is successfully executed.
	 * @throws SDKException 
	 * 	Procedure encounters an exception. 
	 */	
	public byte[] init(byte Mode) throws SDKException {
		if(DeviceMaster.mSu806Device){
			return mSuIcc.powerOn(Mode);
		}else{
			try {
				return mEvretecIcc.init(Mode);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	
	}

	/**
	 * After the card is reset, it exchanges APDU commands with the IC card.<br>
	 * Stipulations about APDU format, refer to the ISO 7816.
	 * @param cardNum
	 * Card No.
	 * @param CApdu
	 * The command APDU.
	 * @return
	 * The response APDU returned from the IC card.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public byte[] IsoCommand(byte cardNum, byte[] CApdu) throws SDKException {

		if(DeviceMaster.mSu806Device){
			// Both paths forward cardNum and the command APDU unchanged, with no length or null
			// check at this level.
			return mSuIcc.sendApduCommand(cardNum,CApdu);
		}else{
			try {
				return mEvretecIcc.IsoCommand(cardNum,CApdu);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	
	}

	/**
	 * PsamReset.
	 * Unsupported on SU806 devices.
	 * @param type
	 * The PSAM card number.
	 * @param mode
	 * Action mode: Values are {@link #INIT_MODE_RESTART}, {@link #INIT_MODE_RESET}.<br>
	 * @return  
	 * Reset command byte array.
	 * @throws SDKException 
	 * 	Procedure encounters an exception. 
	 */
	public byte[] psamReset(byte type, byte mode) throws SDKException {
		if(DeviceMaster.mSu806Device){
			// Thrown before any hardware call. It is unchecked, so the declared SDKException does
			// not cover it.
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				return mEvretecIcc.psamReset(type, mode);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}
	
	
	/**
	 * Reads QR code data.<br>Unsupported on SU806 devices.
	 * @param second
	 * timeout period
	 * @return
	 * QR code data.
	 * @throws SDKException 
	 * 	Procedure encounters an exception. 
	 */
	public byte[] QRCode(byte second) throws SDKException {

		if(DeviceMaster.mSu806Device){
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				return mEvretecIcc.QRCode(second);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}


	/**
	 * Searches for a non-contact card and returns the results.
	 * @return
	 * RF card search results, or {@code null} if none were returned.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public RFSearchResult RF_Ready() throws SDKException {
		if(DeviceMaster.mSu806Device){

			// A null from either SDK is returned as null, not as an empty RFSearchResult, so
			// callers must check for null.
			com.welbera.data.bean.RFSearchResult mSuRF_Ready = mSuIcc.getRFCardStatus();
			RFSearchResult result = null;
			if(mSuRF_Ready != null)
				result = new RFSearchResult(mSuRF_Ready);
			return result;
		}else{
			try {
				com.evretec.smartposapi.card.RFSearchResult RF_Ready = mEvretecIcc.RF_Ready();
				RFSearchResult result = null;
				if(RF_Ready != null){
					result = new RFSearchResult(RF_Ready);
				}
					
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}
	

	/**
	 * Sends a command to a SAM card.<br>
	 * Unsupported on SU806 devices.
	 * @param cardNum
	 * Card No.
	 * @param Delay
	 * Waiting time.
	 * @param DataIn
	 * Command data.
	 * @return
	 * Response data.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	@Deprecated
	public byte[] SAMCommond(byte cardNum, byte Delay, byte[] DataIn) throws SDKException {

		if(DeviceMaster.mSu806Device){
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				return mEvretecIcc.SAMCommond(cardNum, Delay, DataIn);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	
	}
}
