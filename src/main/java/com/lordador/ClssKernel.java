/*
 * Wraps a contactless payment kernel reached through the ClssKernelApi singleton, holding one
 * kernel context plus the card reader and history parameters that each transaction call passes in.
 * A caller runs one of the init overloads, then preProcess and startFlow, then optionally
 * onlinePostProcessing and issuerUpdateProcessing, and finally deinit. Calls that need the context
 * return a fixed error result, null or false when none exists. startFlow also drives two callback
 * steps after the kernel finishes: confirming the card number and, for one outcome, collecting a
 * PIN. The AID, CAPK, CRL, card block and DRL methods work on files by name and never touch the
 * context.
 */
package com.lordador;

import android.util.Log;

import com.lordador.callback.Reader;
import com.lordador.clsskernel.ClssCRLData;
import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssCardBlkData;
import com.lordador.clsskernel.ClssConfig;
import com.lordador.clsskernel.ClssDRLData;
import com.lordador.clsskernel.ClssKernelApi;
import com.lordador.clsskernel.ClssKernelContext;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssOfflineBalance;
import com.lordador.clsskernel.ClssProcessTypeInfo;
import com.lordador.clsskernel.ClssRupayServiceCombi;
import com.lordador.clsskernel.ClssRupayServiceReleatedData;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransHistoryParam;
import com.lordador.clsskernel.ClssTransParam;
import com.lordador.implement.ClssJCBTornRecordStorage;
import com.lordador.implement.ClssPaypassTornRecordStorage;
import com.lordador.implement.RfReader;
import com.lordador.tlv.TagList;
import com.lordador.util.HexDump;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.utils.StringUtil;

public class ClssKernel {
	/**
	 * Log tag under which every startFlow message is written.
	 */
	private static String TAG = "SmartKernel";
	
	/**
	 * Kernel state; null before a successful init and after deinit, and every context-dependent
	 * method checks it first.
	 */
	private ClssKernelContext context = null;
	
	/**
	 * Receives PAN confirmation and PIN requests in startFlow; the overloads without a callback
	 * set it to null, which skips both steps.
	 */
	private EmvCallback callback = null;
	
	/**
	 * Passed to every card-facing kernel call; defaults to the RfReader singleton and is replaced
	 * by setReader, taking effect on the next call that reads the field.
	 */
	private Reader reader = RfReader.getInstance();
	
	/**
	 * Shared singleton; startFlow installs the torn-record storage into it and attaches it to the
	 * context before each transaction.
	 */
	private ClssTransHistoryParam historyParam = ClssTransHistoryParam.getInstance();
	
	/**
	 * Any existing context is released before the new one is created, so a failed re-init leaves
	 * no context at all rather than the old one. The callback is stored even when init fails.
	 * Returns true only when the kernel returned a context.
	 */
	public boolean init(String aidFile, String capkFile,String crlFile,String candBlkFile,EmvCallback callback) {
		if(context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(context);
			context = null;
		}
		context = ClssKernelApi.getInstance().ClssKernelInit(aidFile,capkFile,crlFile,candBlkFile);
		this.callback = callback;
		if(context == null) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Same as the file-based overload, but the AID list comes as an array of byte arrays and goes
	 * to ClssKernelInitEx.
	 */
	public boolean init(byte[] aidArray[], String capkFile,String crlFile,String candBlkFile,EmvCallback callback) {
		if(context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(context);
			context = null;
		}
		context = ClssKernelApi.getInstance().ClssKernelInitEx(aidArray, capkFile,crlFile,candBlkFile);
		this.callback = callback;
		if(context == null) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Callback-less form: clears any earlier callback, so startFlow skips PAN confirmation and PIN
	 * entry.
	 */
	public boolean init(String aidFile, String capkFile,String crlFile,String candBlkFile) {
		if(context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(context);
			context = null;
		}
		context =  ClssKernelApi.getInstance().ClssKernelInit(aidFile,capkFile,crlFile,candBlkFile);
		callback = null;
		if(context == null) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Array-based AID form without a callback; like the other overloads it tears down the previous
	 * context first.
	 */
	public boolean init(byte[] aidArray[], String capkFile,String crlFile,String candBlkFile) {
		if(context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(context);
			context = null;
		}
		context = ClssKernelApi.getInstance().ClssKernelInitEx(aidArray, capkFile,crlFile,candBlkFile);
		callback = null;
		if(context == null) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Without a context returns code 0 with error -200000, the same result startFlow,
	 * onlinePostProcessing and issuerUpdateProcessing give in that case.
	 */
	public ClssKernelResult preProcess(ClssTransParam param) {
		if(context == null) {
			return new ClssKernelResult(0,-200000,0);
		}else {
			return ClssKernelApi.getInstance().ClssKernelPreProcess(context,param);
		}
	}
	
	/**
	 * Runs one transaction: activates the kernel, lets the caller confirm the card number, and
	 * asks for an online PIN when the result calls for one. A callback failure replaces the kernel
	 * result, mapping callback code -7 to retcode 101 with error -90032 and any other non-zero
	 * code to 102 with -90043; otherwise the kernel result comes back unchanged, or null if the
	 * kernel gave none.
	 */
	public ClssKernelResult startFlow(ClssTermParam termParam,ClssTransParam transParam) {
		//1.设置脱机交易记录存储类
	    historyParam.setPaypassTornCallback(ClssPaypassTornRecordStorage.getInstance());
	    historyParam.setJCBTornCallback(ClssJCBTornRecordStorage.getInstance());
		// The torn-record callbacks above are installed even when no context exists and this early
		// return is taken.
		if(context == null) {
			return new ClssKernelResult(0,-200000,0);
		}
		// The context keeps these so later continue calls run against the same transaction and
		// history data.
		context.setTransParam(transParam);
		context.setHistoryParam(historyParam);
		//2.启动流程
		ClssKernelResult result = ClssKernelApi.getInstance().ClssKernelActive(context, termParam, transParam, historyParam, reader);
		// Return code 10 is continued straight away with flag 0 and no field 55 data, so the
		// caller only sees the result of that second step.
		if((result != null)&&(result.getRetCode() == 10)) {
			result = ClssKernelApi.getInstance().ClssKernelContinue(context, 0, null, reader);
		}
		//3.调用业务侧的卡号确认接口
		Log.i(TAG,getAllModuleCompileTime());
		// The message checks for null itself because a null result is still logged before the
		// method returns null.
		Log.i(TAG,result==null?"result = null":"getRetCode = "+result.getRetCode()+",result.getCvm() = "+result.getCvm());
		if(result == null) {
			return null;
		}
		// Confirmation runs only for return codes 1 and 3; other codes go straight to the PIN
		// check, which itself needs code 3.
		if((result.getRetCode() == 1)||(result.getRetCode() == 3)) {
		    StringBuffer  panString = new StringBuffer();
		    String pan = null;
		    //get pan
		   	byte[] pandata = getKernelData(new int[]{0x5A});
		 	byte[] track2data = getKernelData(new int[]{0x57});
		 	if(pandata != null) {
		 		pan = HexDump.toHexString(pandata, 2, pandata.length-2);
		 	}
		 	else if(track2data != null) {
		 		pan = HexDump.toHexString(track2data, 2, track2data.length-2);
		 	}
	        //读取9F6B
		 	else {	        
		 		// Last fallback: tag 0x9F6B is read only when the kernel reports process type 1
		 		// with kernel ID 2, and here three leading bytes are skipped instead of two.
		 		ClssProcessTypeInfo ptypeInfo = ClssKernelApi.getInstance().ClssGetProcessType(context);
		 		if((ptypeInfo != null)&&(ptypeInfo.getProcessType() == 1)&&(ptypeInfo.getKernelID() == 2)) {
	                track2data = getKernelData(new int[]{0x9F6B});
	                if(track2data != null) {
	                	pan = HexDump.toHexString(track2data, 3, track2data.length-3);
	                }
		 		}
		 	}
	 		if(pan != null) {
	 			// The PAN ends at the first 'F' or 'D' (the track 2 separator or the padding). For
	 			// example "1234D5678F" gives "1234".
	 			for (int i = 0; i < pan.length(); i++) {
	                if((pan.charAt(i) == 'F')||(pan.charAt(i) == 'D')) {
	                    break;
	                }
	                panString.append(pan.charAt(i));
	            }
	 		}
         	// An empty digit string, such as when the hex starts with 'F' or 'D', or a null
         	// callback skips confirmation entirely; only the last four digits reach the log.
         	if((panString.toString().length() >  0)&&(callback != null)) {   	
            	Log.i(TAG, "panString.toString() = " + maskPan(panString.toString()));
            	// The digits are converted back to bytes for the callback; any non-zero answer
            	// ends the flow with an error result in place of the kernel result.
            	int confirmRet = callback.panConfirm(StringUtil.hexString2Bytes(panString.toString()));
				if(confirmRet != 0) {
 					int retcode = 0;
 					int errcode = 0;
 					if(confirmRet == -7) {
 						retcode = 101;
 						errcode = -90032;
 					}else {
 						retcode = 102;
 						errcode = -90043;
 					}
					return new ClssKernelResult(retcode,errcode,0);
				}
            }
        }  
		//4.联机pin时，调用获取pin的接口
		if((result.getRetCode() == 3)&&(result.getCvm() == 1)&&(callback != null)) {
        	EmvCallbackGetPinResult EmvRet = callback.getPin(3, 0);
        	// The callback must return a non-null result here, since its error code is read
        	// directly.
        	int getPinResult = EmvRet.getErrorCode();
        	if(getPinResult != 0) {
				int retcode = 0;
				int errcode = 0;
				if(getPinResult == -7) {
					retcode = 101;
					errcode = -90032;
				}else {
					retcode = 102;
					errcode = -90043;
				}
				return new ClssKernelResult(retcode,errcode,0);
            }
		}
		return result;
	}
	
	/**
	 * Passes flag and field55data straight to ClssKernelContinue, the same call startFlow makes
	 * with 0 and null.
	 */
	public ClssKernelResult onlinePostProcessing(int flag,byte[] field55data) {
		if(context == null) {
			return new ClssKernelResult(0,-200000,0);
		}else {
			return ClssKernelApi.getInstance().ClssKernelContinue(context, flag, field55data, reader);
		}
	}
	public ClssKernelResult issuerUpdateProcessing(){
		if(context == null) {
			return new ClssKernelResult(0,-200000,0);
		}else {
			return ClssKernelApi.getInstance().ClssKernelIusserUpdateProcessing(context, reader);
		}
	}
	/**
	 * Needs no context; only the reader and the given AID index are passed.
	 */
	public ClssOfflineBalance getUnionBalance(int aidIndex) {
		return ClssKernelApi.getInstance().ClssKernelUnionOfflineBalance(reader,aidIndex);
	}
	public byte[][] getUnionOfflineLog(int aidlen) {
		return ClssKernelApi.getInstance().ClssKernelUnionOfflineLog(reader,aidlen);
	}
	
	/**
	 * Does nothing when no context exists, so a second call has no effect.
	 */
	public void deinit() {
		if(context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(context);
			context = null;
		}
	}
	
	public byte[] getKernelData(int[] tags) {
		if(context == null) {
			return null;
		}else {
			return ClssKernelApi.getInstance().ClssGetKernelData(context,tags);
		}
	}
	
	/**
	 * Takes tags as concatenated raw bytes; TagList parses them into the int form the other
	 * overload uses.
	 */
	public byte[] getKernelData(byte[] tags) {
		if(context == null) {
			return null;
		}else {
			TagList tagList = new TagList();
			tagList.parse(tags);
			return ClssKernelApi.getInstance().ClssGetKernelData(context,tagList.getTagList());
		}
	}
	
	@Deprecated
	public int addAID(String fileName, ClssConfig config) {
		return ClssKernelApi.getInstance().AidWrite(fileName, config);
	}
	
	@Deprecated
	public int addCAPK(String fileName, ClssCapk capk) {
		return ClssKernelApi.getInstance().CapkWrite(fileName, capk);
	}
	
	/**
	 * Like every file method here, works by file name alone and returns the kernel's status code
	 * unchanged.
	 */
	public int clearAIDs(String fileName) {
		return ClssKernelApi.getInstance().AidClear(fileName);
	}
	
	public int clearCAPKs(String fileName) {
		return ClssKernelApi.getInstance().CapkClear(fileName);
	}
	
	@Deprecated
	public ClssConfig readAID(String fileName, int aidMatchFlag, byte[] aid) {
		return ClssKernelApi.getInstance().AidRead(fileName, aidMatchFlag, aid);
	}
	
	@Deprecated
	public byte[] readAIDByteArray(String fileName, int aidMatchFlag, byte[] aid) {
		return ClssKernelApi.getInstance().AidReadPacketByteArray(fileName, aidMatchFlag, aid);
	}
	
	@Deprecated
	public String readAIDString(String fileName, int aidMatchFlag, byte[] aid) {
		return ClssKernelApi.getInstance().AidReadPacketString(fileName, aidMatchFlag, aid);
	}
	
	public String[] readAIDStringAll(String fileName) {
		return ClssKernelApi.getInstance().AidReadPacketStringAll(fileName);
	}
	
	@Deprecated
	public ClssCapk readCAPK(String fileName, byte[] rid, int capkIndex) {
		return ClssKernelApi.getInstance().CapkRead(fileName, rid, capkIndex);
	}
	
	@Deprecated
	public byte[] readCAPKByteArray(String fileName, byte[] rid, int capkIndex) {
		return ClssKernelApi.getInstance().CapkReadPackByteArray(fileName, rid, capkIndex);
	}
	
	@Deprecated
	public String readCAPKString(String fileName, byte[] rid, int capkIndex) {
		return ClssKernelApi.getInstance().CapkReadPackString(fileName, rid, capkIndex);
	}
	
	public String[] readCAPKStringAll(String fileName) {
		return ClssKernelApi.getInstance().CapkReadPacketStringAll(fileName);
	}
	
	public int delAID(String fileName, byte[] aid, int aidMatchFlag) {
		return ClssKernelApi.getInstance().AidDelete(fileName, aid, aidMatchFlag);
	}
	
	public int delCAPK(String fileName, byte[] RID, int RSAIndex) {
		return ClssKernelApi.getInstance().CapkDelete(fileName, RID, RSAIndex);
	}
	
	/**
	 * Takes the AID as an encoded TLV packet in bytes; the String overloads below take the same
	 * packet as text.
	 */
	public int addAID(String fileName, byte[] tlvPacket) {
		return ClssKernelApi.getInstance().AidWrite(fileName, tlvPacket);
	}
	
	public int addCAPK(String fileName, byte[] tlvPacket) {
		return ClssKernelApi.getInstance().CapkWrite(fileName,tlvPacket);
	}
	
	public int addAID(String fileName, String tlvStringPacket) {
		return ClssKernelApi.getInstance().AidWrite(fileName, tlvStringPacket);
	}
	
	public int addCAPK(String fileName, String tlvStringPacket) {
		return ClssKernelApi.getInstance().CapkWrite(fileName, tlvStringPacket);
	}
	public int addCRL(String fileName, ClssCRLData data) {
		return ClssKernelApi.getInstance().CRLWrite(fileName, data);
	}
	public ClssCRLData[] readCRL(String fileName) {
		return ClssKernelApi.getInstance().CRLRead(fileName);
	}
	public int clearCRL(String fileName) {
		return ClssKernelApi.getInstance().CRLClear(fileName);
	}
	public int addCardBlk(String fileName,ClssCardBlkData data) {
		return ClssKernelApi.getInstance().CardBlkWrite(fileName, data);
	}
	public ClssCardBlkData[] readCardBlk(String fileName) {
		return ClssKernelApi.getInstance().CardBlkRead(fileName);
	}
	public int clearCardBlk(String fileName) {
		return ClssKernelApi.getInstance().CardBlkClear(fileName);
	}
	public int addDrl(String fileName,ClssDRLData data) {
		return ClssKernelApi.getInstance().DRLWrite(fileName, data);
	}
	public ClssDRLData[] readDrl(String fileName) {
		return ClssKernelApi.getInstance().DRLRead(fileName);
	}
	public int clearDrl(String fileName) {
		return ClssKernelApi.getInstance().DRLClear(fileName);
	}
	/**
	 * Joins the fixed JAR version text with the version the kernel reports.
	 */
	public String getVersionInfo() {
		String Sp = "SmartKernel JAR Version:3.00 Release";
		return (Sp + " | " + ClssKernelApi.getInstance().ClssKernelVersion());
	}

	/**
	 * The JAR's own change log is placed ahead of the kernel's.
	 */
	public String getChangeLog() {
		String Changelog = "SmartKernel JAR Change Log:\r\n"
			+ "[SmartKernel JAR Version:3.00 Release]\r\n"
            + "1.Add jcb\r\n"
			+ "[SmartKernel JAR Version:2.00 Release]\r\n"
			+ "1.Add discover\r\n"
			+ "[SmartKernel JAR Version:1.00 Release]\r\n"
			+ "1.The first version.\r\n";
		return (Changelog + ClssKernelApi.getInstance().ClssKernelGetChangeLog());
	}
	
	public void setReader(Reader reader) {
		this.reader = reader;
	}
	
	/**
	 * Clears both torn-record stores that startFlow installs; no context is needed.
	 */
	public void clearTornRecord() {
		ClssPaypassTornRecordStorage.getInstance().clearAll();
		ClssJCBTornRecordStorage.getInstance().clearAll();
	}
	public boolean registKernelAID(byte[] aid,int kernelid) {
		if(context == null) {
			return false;
		}
		return ClssKernelApi.getInstance().ClssKernelRegistKernelAID(context, aid, kernelid);
	}
	/**
	 * The kernel's status 0 becomes true, any other value false.
	 */
	public boolean setDrlFile(String filename) {
		if(context == null) {
			return false;
		}
		return ClssKernelApi.getInstance().ClssKernelSetDrlFile(context, filename) == 0?true:false;
	}
	public ClssProcessTypeInfo getProcessTypeInfo() {
		if(context == null) {
			return null;
		}
		return ClssKernelApi.getInstance().ClssGetProcessType(context);
	}
	public String getKernelVersionInfo(int kernelType) {
		return ClssKernelApi.getInstance().ClssKernelModuleVersion(kernelType);
	}
	/**
	 * startFlow logs this text on every transaction.
	 */
	public String getAllModuleCompileTime() {
	    String info = "SmartKernel jar ( Jan 28 2021 08:59:58 )\r\n";
		return info+ClssKernelApi.getInstance().ClssKernelMouleCompileTime()+"\r\n";
	}
	/**
	 * The boolean is passed to the kernel as 1 or 0.
	 */
	public void debugLogSwitch(boolean flag) {
		ClssKernelApi.getInstance().ClssKernelLogSwitch(flag == true?1:0);
	}
	/**
	 * Passes the reader along with the tag, which getKernelData does not do.
	 */
	public byte[] getCardData(int tag) {
		if(context == null) {
			return null;
		}
		return ClssKernelApi.getInstance().ClssGetCardData(context, reader, tag);
	}
	/**
	 * Needs no context; the AID file, the reader and the service combination go straight to the
	 * kernel.
	 */
	public ClssRupayServiceReleatedData getRupayServiceReleatedData(String aidfile,ClssRupayServiceCombi servicecombi) {
		return ClssKernelApi.getInstance().ClssKernelRupayServiceReleatedData(aidfile, reader,servicecombi);
	}
	public ClssRupayServiceReleatedData getRupayServiceReleatedData(byte[] aid[],ClssRupayServiceCombi servicecombi) {
		return ClssKernelApi.getInstance().ClssKernelRupayServiceReleatedDataEx(aid, reader,servicecombi);
	}
	/**
	 * Keeps the last four characters and replaces the rest with '*': "1234567812345678" becomes
	 * twelve stars followed by "5678", while a string of four or fewer characters comes back
	 * unchanged.
	 */
	private static String maskPan(String pan) {
		int visible = Math.min(4, pan.length());
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < pan.length() - visible; i++) {
			masked.append('*');
		}
		masked.append(pan, pan.length() - visible, pan.length());
		return masked.toString();
	}
}
