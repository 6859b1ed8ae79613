package com.welbera.smartpos.magcard;

import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;

/**
 * Delegates magnetic card calls to the SU806 or Evretec implementation chosen by
 * DeviceMaster.mSu806Device when the single instance is built. Exactly one delegate field is
 * non-null.
 */
public class Magcard {
	/**
	 * Swipe status: the card has not been swiped.
	 */
	public static final int DONE_BUT_NOT_SWIPE_CARD = 18;
	/**
	 * Card type: contact IC card.
	 */
	public static final byte IC_CARD = (byte) 0x02;//ic card
	/**
	 * Key mode: {@code MK/SK}.
	 */
	public static final byte KEY_MODE_MK_SK = (byte) 0xff;//MK/SK
	/**
	 * Algorithm mode: ECB.
	 */
	public static final byte ALGORITHM_MODE_ECB = (byte) 0x00;//ECB mode
	/**
	 * Already swiped.
	 */
	public static final int ALREADY_SWIPE = 0x00;//Already swiped
	/**
	 * Magnetic strip card: {@code 1}.
	 */
	public static final byte MAGNETIC_CARD = (byte) 0x01;//Magnetic strip card
	
	/**
	 * Track read modes are bit flags: track 1 = 0x01, track 2 = 0x02, track 3 = 0x04. So 0x05
	 * reads tracks 1 and 3, 0x06 reads tracks 2 and 3, and 0x07 reads all three. These share the
	 * values 1 to 7 with the card type constants, so the parameter a value goes to decides its
	 * meaning.
	 */
	public static final byte READ_TRACK_1_DATA = (byte) 0x01;//Read track 1 data
	/**
	 * Key mode: {@code DUKPT}.
	 */
	public static final byte KEY_MODE_DUKPT = (byte) 0x01;//DUKPT
	
	/**
	 * Card types are bit flags: magnetic 0x01, IC 0x02, non-contact 0x04, and a combination is
	 * their OR. For example 0x01|0x04 = 0x05 means non-contact and magnetic, and all three give
	 * 0x07. IC_CARD here is 0x02, unlike Icc.IC_CARD (0x00), so the two constants are not
	 * interchangeable.
	 */
	public static final byte NON_CONTACT_CARD = (byte) 0x04;//Non contact card
	public static final byte MAGNETIC_AND_IC_CARD = (byte) 0x03;//Magnetic and IC card
	public static final byte READ_TRACK_2_DATA = (byte) 0x02;//Read track 2 data
	/**
	 * Key modes are MK/SK 0xff, DUKPT 0x01 and fixed 0x02. KEY_MODE_FIXED has the same value as
	 * READ_TRACK_2_DATA and IC_CARD.
	 */
	public static final byte KEY_MODE_FIXED = (byte) 0x02;//Fixed key
	
	public static final byte NON_CONTACT_AND_MAGNETIC_CARD = (byte) 0x05;//Non-contact and magnetic card
	/**
	 *Related parameters:readMode.Read Track 2 and 3 data.
	 */
	public static final byte READ_TRACK_2_3_DATA = (byte) 0x06;//Read Track 23 data of a magnetic stripe or non-contact card

	/**
	 * Search results 1, 2, 4 and 8 are distinct powers of two. SEARCH_RESULT_FAILED (-1) has every
	 * bit set as an int, so compare it by equality before any bit test.
	 */
	public static final int SEARCH_RESULT_READ_CARD_SUCCESS = 0x00000001;//The card was read successfully
	
	public static final byte NON_CONTACT_AND_IC_CARD = (byte) 0x06;//Non-contact and IC card
	public static final byte READ_TRACK_3_DATA = (byte) 0x04;//Read track 3 data
	public static final byte ENCRYPTION_ALGORITHM_WELBERA = (byte) 0x03;//Encryption algorithm
	
	public static final byte ENCRYPTION_ALGORITHM_BOX = (byte) 0x07;//Encryption algorithm
	/**
	 * ENCRYPTION_ALGORITHM_ECB (0x01) goes to encryptAlgorithm, while ALGORITHM_MODE_ECB (0x00)
	 * goes to algorithmModel. The two are separate parameters with different values.
	 */
	public static final byte ENCRYPTION_ALGORITHM_ECB = (byte) 0x01;//Encryption algorithm
	
	
	/**
	 * Related parameters:readMode.Reads magnetic card data.
	 */
	public static final byte READ_TRACK_1_2_3_DATA = (byte) 0x07;//Read track 123 data of a magnetic stripe or non-contact card
	
	public static final byte NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = (byte) 0x07;//non-contact and magnetic and IC card
	public static final byte READ_TRACK_1_3_DATA = (byte) 0x05;//Read track 13 data of a magnetic stripe or non-contact card
	
	public static final int SEARCH_RESULT_FAILED = -1;
	public static final int SEARCH_RESULT_IC_CARD_INSERTED = 2;
	/**
	 * ALGORITHM_MODE_CBC and ALGORITHM_MODE_ECB are algorithmModel values. SU806 devices never
	 * receive that argument.
	 */
	public static final byte ALGORITHM_MODE_CBC = (byte) 0x01;//CBC mode
	
	public static final int SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD = 8;
	
	public static final int SEARCH_RESULT_SERCH_NON_CONTACT = 4;
	
	/**
	 * Instance of {@link com.evretec.smartposapi.magcard.Magcard}<br>
	 * This will be null if device is SU806
	 */
	private com.evretec.smartposapi.magcard.Magcard mEvretecMagcard;
	/**
	 * Instance of {@link com.welbera.smartposapi.magcard.Magcard}<br>
	 * This will be null if device is Evretec
	 */
	private com.welbera.smartposapi.magcard.Magcard mSuMagcard;

	/**
	 * Constructor
	 */
	private Magcard(){
		// Exactly one delegate is fetched from its library's getInstance(), chosen by
		// DeviceMaster.mSu806Device. The other field stays null.
		if(DeviceMaster.mSu806Device){
			mSuMagcard = com.welbera.smartposapi.magcard.Magcard.getInstance();
		}else{
			mEvretecMagcard = com.evretec.smartposapi.magcard.Magcard.getInstance();
		}
	}
	
	
	private static Magcard self = null;

	/**
	 * single instance
	 * @return
	 */
	public static synchronized Magcard getInstance(){
		// Created on the first call and reused on every later call.
		if(self == null){
			self = new Magcard();
		}
		
		return self;
	}

	/**
	 * 关闭磁卡读卡器.
	 */
	public void Mag_Close(){
		if(DeviceMaster.mSu806Device){
			// Neither path declares a checked exception, so this method has no SDKException to
			// map.
			mSuMagcard.closeMagCardReader();
		}else{
			mEvretecMagcard.Mag_Close();
		}
	}

	/**
	 * Opens the magnetic card reader.
	 */
	public void Mag_Open(){
		if(DeviceMaster.mSu806Device){
			mSuMagcard.openMagCardReader();
		}else{
			mEvretecMagcard.Mag_Open();
		}
		
	}

	/**
	 * Resets the magnetic card reader; on SU806 devices this closes the reader.
	 */
	public void Mag_Reset(){
		if(DeviceMaster.mSu806Device){
			try {
				// On SU806 a reset only closes the reader, through the SU806 command singleton
				// rather than mSuMagcard, and does not reopen it. An SDKException is printed and
				// swallowed, so the method returns normally.
				com.welbera.command.magcard.CmdMagcard.getInstance().closeMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}else{
			mEvretecMagcard.Mag_Reset();
		}
	}

	/**
	 * Obtains whether the card has been swiped; returns the current status immediately.
	 * @return
	 * <ul>
	 * <li>0: It has been swiped.</li>
	 * <li>The DONE_BUT_NOT_SWIPE_CARD (18): has not been swiped.</li>
	 * </ul>
	 */
	public int Mag_Swiped(){
		if(DeviceMaster.mSu806Device){
			try {
				// On SU806 the swipe status comes from the SU806 command singleton, not from
				// mSuMagcard.
				return com.welbera.command.magcard.CmdMagcard.getInstance().getSwipingCardStatus();
			} catch (SDKException e) {
				// This method declares no checked exception; the other backend is not there to ask.
				throw new RuntimeException(e);
			}
		}
			
		
		return mEvretecMagcard.Mag_Swiped();
	}

	/**
	 * Reads card data.
	 * @param mKeyIdx
	 * Key index.
	 * @return
	 * The card's related information.
	 * @throws PINPADException
	 * 	Procedure encounters an exception. 
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	@Deprecated
	public CardInfo read(byte mKeyIdx) throws PINPADException, SDKException {
		if(DeviceMaster.mSu806Device){
			// The local variable shadows the field of the same name, so the field is reached
			// through this.
			com.welbera.data.bean.CardInfo mSuMagcard = this.mSuMagcard.read(mKeyIdx);
			CardInfo result = null;
			if(mSuMagcard != null){
				result = new CardInfo(mSuMagcard);
			}
				
			
			return result;
		}else{
			try {
				com.evretec.smartposapi.magcard.CardInfo mEvretecMagcard = this.mEvretecMagcard.read(mKeyIdx);
				CardInfo result = null;
				if(mEvretecMagcard != null){
					result = new CardInfo(mEvretecMagcard);
				}
					
				
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Reads an M1 card.
	 * Unsupported on SU806 devices.
	 * @param searchDelay
	 * @return
	 * The card data.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	@Deprecated
	public String readM1Card(int searchDelay) throws SDKException{
		if(DeviceMaster.mSu806Device){
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				return mEvretecMagcard.readM1Card(searchDelay);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	
	
	/**
	 * Reads the encrypted magnetic card data.
	 * @param keyModel
	 * Key mode, e.g. {@link #KEY_MODE_MK_SK}, {@link #KEY_MODE_DUKPT}, {@link #KEY_MODE_FIXED}.
	 * @param TKMode
	 * Track read mode.
	 * @param PAN_ShieldingRules
	 * PAN shielding rules.
	 * @param encryptAlgorithm
	 * Encryption algorithm.
	 * @param mKeyIndex
	 * Key index.
	 * @param random
	 * Random data.
	 * @param serialNumber
	 * Serial number.
	 * @param algorithmModel
	 * Algorithm mode; not passed on SU806 devices.
	 * @param extras
	 * Extra data.
	 * @param judgeTK2
	 * Related parameters:judgeTK2.
	 * @return
	 * The card's related information.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 * @throws PINPADException
	 * 	Procedure encounters an exception. 
	 */
	public CardInfo readTrackDataWithEncrypted(byte keyModel,
								byte TKMode,
								byte[] PAN_ShieldingRules,
								byte encryptAlgorithm,
								byte mKeyIndex, 
								byte[] random,
								byte[] serialNumber,
								byte algorithmModel,
								byte[] extras,
								boolean judgeTK2) throws SDKException, PINPADException {
		
		if(DeviceMaster.mSu806Device){
			// algorithmModel is not forwarded on SU806. All other arguments are passed in the same
			// order on both paths.
			com.welbera.data.bean.CardInfo mSuMagcard = this.mSuMagcard.readTrackDataWithEncrypted(keyModel,TKMode,PAN_ShieldingRules,encryptAlgorithm,mKeyIndex,random,serialNumber,extras,judgeTK2);
			CardInfo result = null;
			if(mSuMagcard != null){
				result = new CardInfo(mSuMagcard);
			}
				
			
			return result;
		}else{
			try {
				com.evretec.smartposapi.magcard.CardInfo mEvretecMagcard = this.mEvretecMagcard.readTrackDataWithEncrypted(keyModel,TKMode,PAN_ShieldingRules,encryptAlgorithm,mKeyIndex,random,serialNumber,algorithmModel,extras,judgeTK2);
				CardInfo result = null;
				if(mEvretecMagcard != null){
					result = new CardInfo(mEvretecMagcard);
				}
					
				
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
		
	}

	/**
	 * Reads bank card data packets.
	 * @return
	 * CardInfo class object.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public CardInfo readUnEncryptTrack() throws SDKException {
		if(DeviceMaster.mSu806Device){
			// A null CardInfo from either SDK is returned as null.
			com.welbera.data.bean.CardInfo mSuCardInfo = this.mSuMagcard.readUnEncryptTrack();
			CardInfo result = null;
			if(mSuCardInfo != null){
				result = new CardInfo(mSuCardInfo);
			}
				
			
			return result;
		}else{
			try {
				com.evretec.smartposapi.magcard.CardInfo mEvretecMagcard = this.mEvretecMagcard.readUnEncryptTrack();
				CardInfo result = null;
				if(mEvretecMagcard != null){
					result = new CardInfo(mEvretecMagcard);
				}
					
				
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * ReadTrackDataUnEncrypt
	 * @param isHaveTrack2
	 * Including whether track 2 data exists.
	 * @return
	 * Returns CardInfo class object
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public CardInfo readUnEncryptTrack(boolean isHaveTrack2) throws SDKException {
		if(DeviceMaster.mSu806Device){
			com.welbera.data.bean.CardInfo mSuCardInfo = this.mSuMagcard.readUnEncryptTrack(isHaveTrack2);
			CardInfo result = null;
			if(mSuCardInfo != null){
				result = new CardInfo(mSuCardInfo);
			}
				
			
			return result;
		}else{
			try {
				com.evretec.smartposapi.magcard.CardInfo mEvretecMagcard = this.mEvretecMagcard.readUnEncryptTrack(isHaveTrack2);
				CardInfo result = null;
				if(mEvretecMagcard != null){
					result = new CardInfo(mEvretecMagcard);
				}
					
				
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**Detect whether there is a card within a certain period of time.<br>
	 * Unsupported on SU806 devices.
	 * @param mode
	 * Detection mode.
	 * @param searchTime
	 * Maximum waiting time.
	 * @return
	 * Search results.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	@Deprecated
	public int search(byte mode, int searchTime)throws SDKException{
		if(DeviceMaster.mSu806Device){
			// Thrown unchecked before any Evretec call, so SU806 callers never get a search code.
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				return mEvretecMagcard.search(mode,searchTime);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Detects whether there is a card within a certain period of time.<br>
	 * Unsupported on SU806 devices.
	 * @param searchTime
	 * Search waiting time.
	 * @return
	 * Search results. For a list of values, refer to {@link Magcard}
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	@Deprecated
	public int search(int searchTime)throws SDKException{
		if(DeviceMaster.mSu806Device){
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				return mEvretecMagcard.search(searchTime);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Detects whether there is a card, including magnetic cards, non-contact cards, and IC cards.<br>
	 * Unsupported on SU806 devices.
	 * @param mode
	 * Search mode.
	 * @param searchTime
	 * The maximum waiting time when searching for a card 
	 * @return
	 * Search status, refer to fields of {@link SearchResult}.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	@Deprecated
	public SearchResult searchCard(byte mode, int searchTime) throws SDKException {
		if(DeviceMaster.mSu806Device){
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				// A SearchResult is only ever built from a Evretec result here. A null from Evretec is
				// returned as null.
				com.evretec.smartposapi.magcard.SearchResult mSochiSearchResult =  mEvretecMagcard.searchCard(mode,searchTime);
				SearchResult result = null;
				if(mSochiSearchResult != null){
					result = new SearchResult(mSochiSearchResult);
				}
				
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Specifies whether to verify LRC.
	 * @param lrc
	 * Whether to switch verification of {@code true}: opens verification, {@code false}: closes verification.
	 * @throws SDKException
	 * 	Procedure encounters an exception.
	 */
	public void setIsCheckLrc(boolean lrc) throws SDKException{
		if(DeviceMaster.mSu806Device){
			mSuMagcard.setIsCheckLrc(lrc);
		}else{
			try {
				mEvretecMagcard.setIsCheckLrc(lrc);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
		
	}

	
	/**
	 * After executing the searchCard method, use stopSearchCard to stop the searchCard method.
	 * @return
	 * Whether the stop is successful.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public boolean stopSearchCard() throws SDKException {
		if(DeviceMaster.mSu806Device){
			// stopSearchCard is forwarded on SU806 even though every search method throws there.
			return mSuMagcard.stopSearchCard();
		}else{
			try {
				return mEvretecMagcard.stopSearchCard();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}
}
