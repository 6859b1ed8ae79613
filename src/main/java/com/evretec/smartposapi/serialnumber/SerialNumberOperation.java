/*
 * Provides a singleton for serial-number operations, with byte constants for algorithm and
 * terminal model identifiers that callers pass through. Most methods hand their arguments to the
 * SerialNumberCommand singleton and return its result unchanged. queryTerminalSn also parses the
 * raw reply: the first byte is a result code, followed by three consecutive fields read with the
 * inherited getLLVARBuffer. Each field starts at the nextPosition of the field before it.
 */
package com.evretec.smartposapi.serialnumber;

import com.evretec.command.BaseCommand;
import com.evretec.command.serialnumber.SerialNumberCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class SerialNumberOperation extends BaseCommand  {

	/**
	 * Volatile is needed for the double-checked locking in getInstance, so that another thread
	 * never sees a partly constructed instance.
	 */
	private static volatile SerialNumberOperation self = null;
	
	public static SerialNumberOperation getInstance() 
	{
		// The unlocked check avoids synchronizing once the instance exists, and the second check
		// inside the lock stops two racing threads from each creating one.
		if (self == null) {
			synchronized (SerialNumberOperation.class) {
				if (self == null) {
					self = new SerialNumberOperation();
				}
			}
		}
		return self;
	}
	
	private SerialNumberOperation()
	{
		
	}
		
	/**
	 * Algorithm identifier - DES
	 */
	public final static byte ALGORITHM_IDENTIFIES_DES = 0x00;
	
	/**
	 * Algorithm identifier - SM4
	 */
	public final static byte ALGORITHM_IDENTIFIES_SM4 = 0x01;
	
	/**
	 * Model identifier - X990
	 */
	public final static byte TERMINAL_MODEL_X990 = 0x01;
	
	/**
	 * Model identifier - H990
	 */
	public final static byte TERMINAL_MODEL_H990 = 0x02;
	
	/**
	 * Model identifier - HI96
	 */
	public final static byte TERMINAL_MODEL_HI96 = 0x03;
	
	/**
	 * Model identifier - P990
	 */
	public final static byte TERMINAL_MODEL_P990 = 0x04;
	
	/**
	 * M60, I50, I80 and M70 share the value 0x02 with H990, so the command receives the same byte
	 * for each of them.
	 */
	public final static byte TERMINAL_MODEL_M60  = 0X02;
	
	public final static byte TERMINAL_MODEL_I50  = 0X02;
	
	public final static byte TERMINAL_MODEL_I80  = 0X02;
	
	public final static byte TERMINAL_MODEL_M70  = 0X02;
	
	public TerminalSerialNumberInfo queryTerminalSn(byte algorithmIdentifies, byte terminalModel)
			throws SDKException 
	{
		byte[] dataOut = SerialNumberCommand.getInstance().queryTerminalSn(algorithmIdentifies, terminalModel);
		TerminalSerialNumberInfo result = new TerminalSerialNumberInfo();
		// A null or empty reply returns an object whose fields were never set, so callers cannot
		// tell this case apart by exception alone.
		if (dataOut != null && dataOut.length > 0){
			result.setRet(dataOut[0]);
			// Parsing starts at offset 1, after the result byte, and the field order is serial
			// number, model, random. Reading them out of order would shift every later offset.
			ParsedField strSN =       this.getLLVARBuffer(dataOut, 1);
			ParsedField strModel =    this.getLLVARBuffer(dataOut, strSN.nextPosition);
			ParsedField strRandom =   this.getLLVARBuffer(dataOut, strModel.nextPosition);
			
			result.setSN(StringUtil.byteToGBK(strSN.value));
			result.setTerminalModel(StringUtil.byteToGBK(strModel.value));
			// The random field stays as raw bytes, while serial number and model are decoded as
			// GBK text.
			result.setRandom(strRandom.value);
		}
		return result;
	}
	
	
	public boolean externalCertification(byte algorithmIdentifies, byte terminalModel, byte[] dataIn)
			throws SDKException 
	{
		return SerialNumberCommand.getInstance().externalCertification(algorithmIdentifies, terminalModel, dataIn);
	}
	
	public boolean loadEnctyptSnKey(byte terminalModel, byte keyIndex, byte[] dataLMK, byte[] dataTMK, byte[] dataPIN)
			throws SDKException 
	{
		return SerialNumberCommand.getInstance().loadEncryptSnKey(terminalModel, keyIndex, dataLMK, dataTMK, dataPIN);
	}
	
	public boolean loadVnAndTerminalType(byte algorithmIdentifies, byte[] dataKeyVN, byte[] dataTerminalModel)
			throws SDKException 
	{
		return SerialNumberCommand.getInstance().loadVnAndTerminalType(algorithmIdentifies, dataKeyVN, dataTerminalModel);
	}
	
	public byte[] getEncryptedSn(byte algorithmIdentifies, byte getSnType, byte[] random)
			throws SDKException
	{
		return SerialNumberCommand.getInstance().getEncryptedSn(algorithmIdentifies,getSnType,random);
	}
	
	public boolean isEncryptKeyExist()
			throws SDKException 
	{
		return  SerialNumberCommand.getInstance().isEncryptKeyExist();
	}
	
}
