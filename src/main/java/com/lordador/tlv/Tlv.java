/*
 * Holds an ordered list of TlvUnit entries, decoded from bytes by parse and encoded back by
 * packet, with find, add, replace and delete by tag in between. Decoding goes through parseOneTlv,
 * which reads the tag and length with TlvParser and then copies the value; encoding first sums
 * tag, length and value sizes, then writes each part into one exactly sized array. Duplicate tags
 * are allowed: find and deleteFirstTag act on the first match, while replace removes every match
 * and appends the new entry.
 */
package com.lordador.tlv;

import com.lordador.util.HexDump;

import java.util.ArrayList;
import java.util.List;

public class Tlv {
	private List<TlvUnit> list;
	
	public Tlv(){
		list = new ArrayList<TlvUnit>();
	}
	
	/**
	 * Returns null when the tag or length cannot be read or the value would run past the end of
	 * data. Example: bytes 9F 02 02 12 34 from start 0 give tag 0x9F02, length 2, value {0x12,
	 * 0x34} and nextOffset 5.
	 */
	public TlvParseOneTlvResult parseOneTlv(byte[] data, int start){
		TlvUnit tlvUnit;
		TlvGetTagResult getTagOutput;
		TlvGetLenResult getLenOutput;
		TlvParseOneTlvResult parseOneTlvOutput;
		byte[] value;
		int offsetCnt;
		
		tlvUnit = null;
		parseOneTlvOutput = null;
		
		offsetCnt = start;
			
		if((getTagOutput = TlvParser.getInstance().getTag(data, offsetCnt)) == null)
			return null;
		
		offsetCnt = getTagOutput.nextOffset;
		
		if((getLenOutput = TlvParser.getInstance().getLen(data, offsetCnt)) == null)
			return null;
		
		offsetCnt = getLenOutput.nextOffset;
		
		// Comparing len with data.length - offsetCnt, rather than adding them, keeps a huge length
		// from overflowing int and slipping past the check.
		if((getLenOutput.len < 0) || (offsetCnt > data.length) || (getLenOutput.len > (data.length - offsetCnt)))
			return null;
		
		value = new byte[getLenOutput.len];
		
		for(int j=0; j<getLenOutput.len; j++)
			value[j] = data[offsetCnt+j];
		
		offsetCnt += getLenOutput.len;
		
		tlvUnit = new TlvUnit(getTagOutput.tag, getLenOutput.len, value);	
		
		parseOneTlvOutput = new TlvParseOneTlvResult(tlvUnit, offsetCnt);
		
		return parseOneTlvOutput;
	}
	
	public int parse(byte[] data){
		TlvParseOneTlvResult parseOneTlvOutput;
		int offsetCnt;
		
		parseOneTlvOutput = null;
		offsetCnt = 0;
		
		// Clears earlier entries; decoding stops at the first unreadable entry and keeps the
		// entries before it, and 0 is returned in every case.
		this.list.clear();
		
		offsetCnt = 0;
		while(offsetCnt < data.length){
			parseOneTlvOutput = parseOneTlv(data, offsetCnt);
			
			if(parseOneTlvOutput != null){
				this.list.add(parseOneTlvOutput.tlvUnit);
				
				offsetCnt = parseOneTlvOutput.nextOffset;
			}
			else
				break;
		}
		
		return 0;
	}
	
	/**
	 * Returns the first entry whose tag matches, or null when none does.
	 */
	public TlvUnit find(int tag){
		for(int i=0; i<this.list.size(); i++)
		{
			if( this.list.get(i).getTag() == tag)
				return this.list.get(i);
		}
		
		return null;
	}
	
	public int add(TlvUnit tlvUnit){
		this.list.add(tlvUnit);
		
		return 0;
	}
	
	public byte[] packet(){
		byte[] tlvPacket; 
		byte[] value;
		int tag;
		int len;
		int totalSize;
		int offset;
		
		totalSize = 0;
		for(int i=0; i<this.list.size(); i++){
			tag = this.list.get(i).getTag();
			len = this.list.get(i).getLen();
			value = this.list.get(i).getValue();
			// An entry with a null or empty value is encoded with length 0 and no value bytes,
			// whatever its stored length.
			if((value == null) || (value.length == 0))
				len = 0;
			
			totalSize += TlvParser.getInstance().getTagSize(tag);
			
			totalSize += TlvParser.getInstance().getLenSize(len);
			
			totalSize += len;
		}
		
		tlvPacket = new byte[totalSize];
		
		offset = 0;
		for(int i=0; i<this.list.size(); i++){
			tag = this.list.get(i).getTag();
			len = this.list.get(i).getLen();
			value = this.list.get(i).getValue();
			
			if((value == null) || (value.length == 0))
				len = 0;

			offset = TlvParser.getInstance().packetTag(tag, tlvPacket, offset);
			
			if(offset < 0 ){
				return null;
			}
			
			offset = TlvParser.getInstance().packetLen(len, tlvPacket, offset);
			
			if(offset < 0 ){
				return null;
			}
			if(len > 0)
			{
				offset = TlvParser.getInstance().packetValue(value, len, tlvPacket, offset);
				
				if(offset < 0 ){
					return null;
				}
			}
		}
		
		return tlvPacket;
	}
	
	public TlvUnit deleteFirstTag(int tag){
		for(int i=0; i<this.list.size(); i++)
		{
			if( this.list.get(i).getTag() == tag ){
				return this.list.remove(i);
			}
		}
		
		return null;
	}
	
	public int replace(TlvUnit tlvUnit){
		while(deleteFirstTag(tlvUnit.getTag()) != null);
		
		return add(tlvUnit);
	}
	
	public int replace(int tag, byte[] value){
		return replace(new TlvUnit(tag, value));
	}
	
	public int add(int tag, byte[] value){
		return add(new TlvUnit(tag, value));
	}
	
	
	public int replace(int tag, String value){
		// The string goes through HexDump.hexStringToByteArray before being stored as the value.
		return replace(tag, HexDump.hexStringToByteArray(value));
	}
	
	public int add(int tag, String value){
		return add(tag, HexDump.hexStringToByteArray(value));
	}
	
	public int deleteAllByTag(int tag){
		while(deleteFirstTag(tag) != null);
		
		return 0;
	}
	
	/**
	 * Only the list is new; the TlvUnit objects are shared, so a change made to a unit through one
	 * Tlv is seen through the other.
	 */
	private void copy(List<TlvUnit> list){
		this.list.clear();
		for(int i=0; i<list.size(); i++){
			this.list.add(list.get(i));
		}
	}
	
	public Tlv copy(){
		Tlv tlv;
		
		tlv = new Tlv();
		
		tlv.copy(this.list);
		
		return tlv;
	}
	
}
