/*
 * Keeps an ordered list of tag numbers, filled either by decoding concatenated tag bytes or by
 * add, and encoded back to bytes with TlvParser's tag format.
 */
package com.lordador.tlv;

import java.util.ArrayList;
import java.util.List;

public class TagList {
	private List<Integer> tagListBuffer;
	
	public TagList(){
		this.tagListBuffer = new ArrayList<Integer>();
	}
	
	/**
	 * Appends to the existing list without clearing it; returns -1 at the first tag getTag
	 * rejects, keeping the tags already added before it.
	 */
	public int parse(byte[] tagList){
		TlvGetTagResult getTagOutput = null;
		int curOffset;
		
		curOffset = 0;
		
		while(curOffset < tagList.length ){
			getTagOutput = TlvParser.getInstance().getTag(tagList, curOffset);
			
			if(getTagOutput == null)
				return -1;
			
			tagListBuffer.add(getTagOutput.tag);
			
			curOffset = getTagOutput.nextOffset;
		}
		
		return 0;
	}
	
	public byte[] packet(){
		byte[] tagListPacket; 
		int totalSize;
		int offset;
		
		totalSize = 0;
		// Sizes are summed first so the output array is allocated at its exact length before any
		// tag is written.
		for(int i=0; i<tagListBuffer.size(); i++){
			totalSize += TlvParser.getInstance().getTagSize(tagListBuffer.get(i));
		}
		
		tagListPacket = new byte[totalSize];
		
		offset = 0;
		for(int i=0; i<tagListBuffer.size(); i++){
			offset = TlvParser.getInstance().packetTag(tagListBuffer.get(i), tagListPacket, offset);
			
			if(offset < 0 ){
				return null;
			}
		}
		
		return tagListPacket;
	}
	
	public int[] getTagList(){
		int[] tagList;
		tagList = new int[tagListBuffer.size()];
		for(int i=0; i<tagListBuffer.size(); i++){
			tagList[i] = tagListBuffer.get(i);
		}
		return tagList;
	}
	
	public void add(int tag){
		tagListBuffer.add(tag);
	}
}
