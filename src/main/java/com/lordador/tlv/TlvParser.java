/*
 * Encodes and decodes the tag and length fields of BER-style TLV data. A tag is held as an int
 * whose bytes are the raw tag bytes in order, so its encoded size comes from its highest non-zero
 * byte. Readers return a result holding the value and the next offset, or null when the input is
 * short or malformed; writers take a buffer and a position and return the position after what they
 * wrote, or -1 when it does not fit. getInstance hands out one shared instance, and no method
 * keeps state between calls.
 */
package com.lordador.tlv;

public class TlvParser {
	/**
	 * getInstance takes the class lock on every call, so at most one instance is ever created.
	 */
	private static volatile TlvParser instance = null;
	final byte TLV_TAG_HAS_SECOND_BYTE_MASK;
	final byte TLV_TAG_HAS_NEXT_BYTE_MASK;
	final byte TLV_LEN_MUTI_BYTE_MASK;
	
	public TlvParser(){
		TLV_TAG_HAS_SECOND_BYTE_MASK = 0x1F;
		TLV_TAG_HAS_NEXT_BYTE_MASK = (byte)0x80;
		TLV_LEN_MUTI_BYTE_MASK = (byte)0x80;
	}
	
	public static TlvParser getInstance() {
		synchronized (TlvParser.class) { 
			if (instance == null) {
				instance = new TlvParser();
			}
		}
		return instance;
	}
	
	public TlvGetTagResult getTag(byte[] data, int start){
		int  tag;   
		byte tlvTagHasSecondByteMask;
		byte tlvTagHasNextByteMask;
		int offsetCnt;
		TlvGetTagResult tlvGetTagResult;

		tag = 0;
		offsetCnt = 0;
		tlvGetTagResult = null;
		tlvTagHasSecondByteMask = 0x1F;
		tlvTagHasNextByteMask = (byte)0x80;
		
		offsetCnt = start;
		
		// A null array, a negative start or a start at or past the end gives null.
		if((data == null) || (offsetCnt < 0) || (offsetCnt >= data.length))
			return null;
		
		// Low five bits all set mean the tag continues: each following byte with its high bit set
		// is appended, and the first byte without it ends the tag. Examples: 9F 02 gives 0x9F02,
		// and DF 81 01 gives 0xDF8101.
		if((byte)((data[offsetCnt] & tlvTagHasSecondByteMask)) == 0x1F){
			tag = data[offsetCnt] & 0xff;
			
			offsetCnt++;
		
			while((offsetCnt < data.length) &&
				  ((data[offsetCnt] & tlvTagHasNextByteMask) == tlvTagHasNextByteMask))
			{
				tag = tag << 8;
				tag = tag | (data[offsetCnt] & 0xff);
				offsetCnt++;
			}
			
			// Input ended before a closing byte without the high bit, so the tag is incomplete.
			if(offsetCnt >= data.length)
				return null;
			
			tag = tag << 8;
			tag = tag | (data[offsetCnt] & 0xff);
		}
		else{
			tag= data[offsetCnt] & 0xff;
		}
		
		// offsetCnt still points at the last tag byte, hence the +1 for the next offset.
		tlvGetTagResult = new TlvGetTagResult(tag, offsetCnt+1); 
		
		return tlvGetTagResult;
		
	}
	
	public TlvGetLenResult getLen(byte[] data, int start){
		int len;
		int i;
		int tlvLenMutiByteMask;
		int offsetCnt;
		TlvGetLenResult tlvGetLenResult;
		
		len = 0;
		i = 0;
		offsetCnt = start;
		tlvGetLenResult = null;
		tlvLenMutiByteMask = 0x80;
		
		if((data == null) || (offsetCnt < 0) || (offsetCnt >= data.length))
			return null;
		
		// With the high bit set, the low seven bits count the length bytes that follow. Example:
		// 82 01 00 gives length 256 and next offset start + 3.
		if((byte)(data[offsetCnt] & tlvLenMutiByteMask) != 0){
			int m_len;
			
			m_len = data[offsetCnt] & 0x7f;
			
			// The declared byte count must fit in the bytes left after this one.
			if(m_len > (data.length - offsetCnt - 1))
				return null;
			
			// At most four bytes are folded into len, yet offsetCnt below still skips the full
			// declared count.
			while ((i < m_len) && (i < 4))
			{
				len = len << 8;
				len = len | (data[offsetCnt+1+i] & 0xff);
				
				i++;
			}
			
			offsetCnt = offsetCnt + m_len + 1;
			
			// Four length bytes with the top bit set overflow into a negative int, which is
			// rejected.
			if(len < 0)
				return null;
		}
		else{
			
			// Short form: the single byte is the length itself, 0 to 127.
			len = (data[offsetCnt] & 0xff);
			
			offsetCnt++;
		}
		
		tlvGetLenResult = new TlvGetLenResult(len, offsetCnt);

		return tlvGetLenResult;
	}

	public byte[] tagToBytes(int tag){
		byte tagBytes[] = null;
		int tagBytesLen;
		
		// Byte count follows the highest non-zero byte; tag 0 still yields one zero byte. Bytes
		// are emitted most significant first.
		if((0xFF000000 & tag) != 0)
			tagBytesLen = 4;
		else if((0x00FF0000 & tag) != 0)
			tagBytesLen = 3;
		else if((0x0000FF00 & tag) != 0)
			tagBytesLen = 2;
		else 
			tagBytesLen = 1;
			
		tagBytes = new byte[tagBytesLen];
		
		for(int i=0; i<tagBytesLen; i++)
			tagBytes[tagBytesLen-i-1] = (byte)((tag >> (i*8)) & 0xff);

		return tagBytes;
	}

	/**
	 * Uses one byte below 128, otherwise 0x81 to 0x83 followed by one to three bytes; negative
	 * lengths and lengths of 16777216 or more give null.
	 */
	public byte[] lenToBytes(int len){
		byte[] lenBytes = null;

		if(len < 0)
			return null;

		if(len < 128)
		{
			lenBytes = new byte[1];
			lenBytes[0] = (byte)(len & 0x7F);
		}
		else if(len < 256)
		{
			lenBytes = new byte[2];
			lenBytes[0] = (byte)(0x80 | 0x01);
			lenBytes[1] = (byte)(len & 0xFF);
		}
		else if(len < 65536)
		{
			lenBytes = new byte[3];
			lenBytes[0] = (byte)(0x80 | 0x02);
			lenBytes[1] = (byte)((len >> 8) & 0xFF);
			lenBytes[2] = (byte)(len & 0xFF);
		}
		else if(len < 16777216)
		{
			lenBytes = new byte[4];
			lenBytes[0] = (byte)(0x80 | 0x03);
			lenBytes[1] = (byte)((len >> 16) & 0xFF);
			lenBytes[2] = (byte)((len >> 8) & 0xFF);
			lenBytes[3] = (byte)(len & 0xFF);
		}

		return lenBytes;
	}
	
	/**
	 * Finds the highest non-zero byte; 0x9F02 matches at index 2, so the size is 4 - 2 = 2, while
	 * tag 0 matches nothing and gives 0.
	 */
	public int getTagSize(int tag){
		int size;
		int[] mask;
		
		mask = new int[]{0xFF000000, 0x00FF0000, 0x0000FF00, 0x000000FF};
		
		for(size=0; size<mask.length; size++)
			if((tag & mask[size]) != 0)
				break;
		
		size = 4 - size;
		
		return size;
	}
	
	/**
	 * Returns -1 for negative lengths; for example 200 takes 2 bytes, encoded as 81 C8.
	 */
	public int getLenSize(int len){
		if(len < 0)
			return -1;
		
		if(len < 128)
			return 1;
		if(len < 256)
			return 2;
		if(len < 65536)
			return 3;
		
		return 4;
	}
	
	/**
	 * Writes the tag most significant byte first; 0x9F02 at pos 5 stores 9F 02 and returns 7, or
	 * -1 if the buffer is too short.
	 */
	public int packetTag(int tag, byte[] buf, int pos){
		int tagSize;
		
		tagSize = getTagSize(tag);
		
		if(buf.length < (pos + tagSize))
			return -1;
		
		for(int i=0; i<tagSize; i++){
			buf[pos + i] = (byte)((tag >> ((tagSize-i-1)*8)) & 0xFF);
		}
		
		return pos+tagSize;
	}
	
	/**
	 * Example: 300 is written as 82 01 2C and pos + 3 is returned.
	 */
	public int packetLen(int len, byte[] buf, int pos){
		int lenSize;
		
		lenSize = getLenSize(len);
		
		if(lenSize < 0)
			return -1;
		
		if(buf.length < (pos + lenSize))
			return -1;
		
		if(len < 128)
		{
			buf[pos] = (byte)(len & 0x7F);
			
			return pos+1;
		}
		if(len < 256)
		{
			buf[pos] = (byte)(0x80 | 0x01);
			buf[pos+1] = (byte)(len & 0xFF);
			
			return pos+2;
		}
		if(len < 65536)
		{
			buf[pos] = (byte)(0x80 | 0x02);
			buf[pos+1] = (byte)((len >> 8) & 0xFF);
			buf[pos+2] = (byte)(len & 0xFF);
			
			return pos+3;
		}
		if(len < 16777216)
		{
			buf[pos] = (byte)(0x80 | 0x03);
			buf[pos+1] = (byte)((len >> 16) & 0xFF);
			buf[pos+2] = (byte)((len >> 8) & 0xFF);
			buf[pos+3] = (byte)(len & 0xFF);
			
			return pos+4;
		}
		
		buf[pos] = (byte)(0x80 | 0x04);
		buf[pos+1] = (byte)((len >> 24) & 0xFF);
		buf[pos+2] = (byte)((len >> 16) & 0xFF);
		buf[pos+3] = (byte)((len >> 8) & 0xFF);
		buf[pos+4] = (byte)(len & 0xFF);
		
		return pos+5;
	}
	
	/**
	 * Copies the first len bytes of value; returns -1 when they would not fit in buf from pos.
	 */
	public int packetValue(byte[] value, int len, byte[] buf, int pos){
		if(buf.length < (pos + len))
			return -1;
		
		for(int i=0; i<len; i++){
			buf[i+pos] = value[i];
		}
		
		return pos+len;
	}
}
