package com.welbera.smartpos.magcard;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.card.RFSearchResult;
import com.welbera.smartposapi.icc.Icc;

/**
 * Carries out all magnetic card communication commands.
 *
 */
public class CmdMagcard {

	
	/**
	 * Exactly one of these two delegates is set, picked by DeviceMaster.mSu806Device in the
	 * constructor. The other stays null.
	 */
	private com.welbera.command.magcard.CmdMagcard mSuCmdMagcard;
	
	private com.evretec.command.magcard.CmdMagcard mEvretecCmdMagcard;
	
	
	/**
	 * The constructor is public, so instances can exist besides the one held by getInstance().
	 * Each of them fetches its delegate through the library's getInstance().
	 */
	public CmdMagcard(){
		if(DeviceMaster.mSu806Device){
			mSuCmdMagcard = com.welbera.command.magcard.CmdMagcard.getInstance();
		}else{
			mEvretecCmdMagcard = com.evretec.command.magcard.CmdMagcard.getInstance();
		}
	}
	
	private static CmdMagcard self = null;
	
	/**
	 * single instance
	 * @return
	 */
	public static synchronized CmdMagcard getInstance(){
		// Created on the first call and reused on every later call.
		if(self == null){
			self = new CmdMagcard();
		}
		
		return self;
	}

	/**
	 * Searches for magnetic cards, IC cards, and non-contact cards.<br>
	 * Unsupported on SU806 devices.
	 * 
	 * @param cardNum
	 * Card type to search for.
	 * @param searchTime
	 * Maximum valid search time.
	 * @return
	 * Obtains query search result.
	 * @throws SDKException
	 * Procedure encounters an exception.
	 */
	public byte[] searchCard(byte cardNum, int searchTime) throws SDKException{
		// Thrown unchecked before any hardware access, so callers on SU806 get no search result at
		// all.
		if(DeviceMaster.mSu806Device){
			throw new UnsupportedOperationException("UnSupported");
		}else{
			try {
				return mEvretecCmdMagcard.searchCard(cardNum, searchTime);
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * After executing the searchCard method, use stopSearch to stop the searchCard method.
	 * @return
	 * Result of the stop action, whether the stop is successful.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public boolean stopSearch() throws SDKException{
		if(DeviceMaster.mSu806Device){
			// stopSearch is forwarded on SU806 even though searchCard throws there.
			return mSuCmdMagcard.stopSearch();
		}else{
			try {
				return mEvretecCmdMagcard.stopSearch();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Opens the magnetic card reader.
	 */
	public void openMagCardReader() throws SDKException{
		if(DeviceMaster.mSu806Device){
			mSuCmdMagcard.openMagCardReader();
		}else{
			try {
				mEvretecCmdMagcard.openMagCardReader();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}
	
	/**
	 * Closes the magnetic card reader.
	 */
	public void colsedMagCardReader() throws SDKException{
		if(DeviceMaster.mSu806Device){
			mSuCmdMagcard.closeMagCardReader();
		}else{
			try {
				// The Evretec method keeps the spelling colsed, while the SU806 one is
				// closeMagCardReader.
				mEvretecCmdMagcard.colsedMagCardReader();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}
	
	/**
	 * Obtains the current magnetic card swiping status.
	 * @return
	 * <ul>
	 * <li>0: Already swiped.</li>
	 * <li>18: Still not swiped.</li>
	 * </ul>
	 * @throws SDKException
	 * 	Procedure encounters an exception.
	 */
	public int getSwipingCardStatus() throws SDKException{
		if(DeviceMaster.mSu806Device){
			return mSuCmdMagcard.getSwipingCardStatus();
		}else{
			try {
				return mEvretecCmdMagcard.getSwipingCardStatus();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
			
			
		}
	}

	/**
	 * Gets the current IC card insert status.
	 * @return
	 * IC card insert status.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public int getInsertCardStatus() throws SDKException{
		if(DeviceMaster.mSu806Device){
			// Icc here is com.welbera.smartposapi.icc.Icc from the import, not the wrapper in
			// com.welbera.smartpos.icc. On SU806 the insert status comes from it rather than from
			// mSuCmdMagcard.
			return Icc.getInstance().getInsertCardStatus();
		}else{
			try {
				return mEvretecCmdMagcard.getInsertCardStatus();
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}

	/**
	 * Obtains the radio frequency card status.
	 * @return
	 * The search result, or {@code null} if none was returned.
	 * @throws SDKException
	 * 	Procedure encounters an exception. 
	 */
	public RFSearchResult getRFCardStatus() throws SDKException{
		if(DeviceMaster.mSu806Device){
			// The SU806 RF status also comes from the imported Icc, not from mSuCmdMagcard. A null
			// result is returned as null.
			com.welbera.data.bean.RFSearchResult mSuRFSearchResult = Icc.getInstance().getRFCardStatus();
			RFSearchResult result =null;
			if(mSuRFSearchResult != null){
				result = new RFSearchResult(mSuRFSearchResult);
			}
			
			return result;
		}else{
			try {
				com.evretec.smartposapi.card.RFSearchResult mEvretecM1CardStatus = mEvretecCmdMagcard.getRFCardStatus();
				RFSearchResult result =null;
				if(mEvretecM1CardStatus != null){
					result = new RFSearchResult(mEvretecM1CardStatus);
				}
				
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
	}
	
	
	/**
	 * Unsupported on SU806 devices.
	 * @return
	 * @throws SDKException
	 */
	public RFSearchResult getM1CardStatus() throws SDKException{
		if(DeviceMaster.mSu806Device){
			throw new UnsupportedOperationException("Unsupported");
		}else{
			try {
				com.evretec.smartposapi.card.RFSearchResult mEvretecM1CardStatus = mEvretecCmdMagcard.getM1CardStatus();
				RFSearchResult result =null;
				if(mEvretecM1CardStatus != null)
					result = new RFSearchResult(mEvretecM1CardStatus);
				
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
	public CardInfo readTrackUnEncrypt(boolean isHaveTrack2) throws SDKException{
		if(DeviceMaster.mSu806Device){
			// A null CardInfo from either SDK is returned as null rather than as an empty object.
			com.welbera.data.bean.CardInfo mSuCardInfo = mSuCmdMagcard.readTrackUnEncrypt(isHaveTrack2);
			CardInfo result =null;
			if(mSuCardInfo != null){
				result = new CardInfo(mSuCardInfo);
			}
				
			
			return result;
		}else{
			try {
				com.evretec.smartposapi.magcard.CardInfo mEvretecCardInfo = mEvretecCmdMagcard.readTrackUnEncrypt(isHaveTrack2);
				CardInfo result =null;
				if(mEvretecCardInfo != null)
					result = new CardInfo(mEvretecCardInfo);
				
				return result;
			} catch (com.evretec.exception.SDKException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}
		}
}
	
	
	/**
	 * setCheckLrc
	 * @param isCheckLrc
	 * Whether to switch verification of {@code true}: opens verification, {@code false}: closes verification.
	 * @throws SDKException
	 * 	Procedure encounters an exception.
	 */
	public void setCheckLrc(boolean isCheckLrc) throws SDKException{
				if(DeviceMaster.mSu806Device){
					mSuCmdMagcard.setCheckLrc(isCheckLrc);
				}else{
					try {
						mEvretecCmdMagcard.setCheckLrc(isCheckLrc);
					} catch (com.evretec.exception.SDKException e) {
						e.printStackTrace();
						throw new SDKException(e.getErrCode());
					}
				}
	}
}
