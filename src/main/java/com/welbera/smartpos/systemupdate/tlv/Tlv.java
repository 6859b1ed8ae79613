/*
 * Base for typed TLV fields: each subclass chooses a packer in its constructor, and setValue turns
 * a typed value into the value bytes and updates length. put writes tag and bytes into a map in
 * the form TlvUtil.encodingTLV takes, and getValue reads from the map TlvUtil.decodingTLV returns.
 * Setters return this, so one instance can be retagged and reused, as main does; tag must be set
 * before put or getValue.
 */
package com.welbera.smartpos.systemupdate.tlv;

import com.welbera.utils.BytesUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class Tlv<T> {
	protected IPacker packer;
	protected String tag;
	protected int length;
	protected byte[] value;

	public Tlv<T> setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public Tlv<T> setLength(int length) {
		this.length = length;
		return this;
	}

	/**
	 * Call only after value is assigned, since it copies value.length.
	 */
	protected void setLength() {
		this.length = value.length;
	}

	public abstract Tlv<T> setValue(T value) throws ClassCastException, NullPointerException;

	public abstract T getValue(Map<String, Pair<Integer, byte[]>> tlvMap) throws ClassCastException, NullPointerException;

	/**
	 * @return return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the value's length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * An absent tag leaves an empty array and length 0 so subclasses can unpack without a null
	 * check; a present tag's array is shared with the map.
	 */
	protected void getValue_(Map<String, Pair<Integer, byte[]>> tlvMap) {
        if(tlvMap.get(tag) == null) {
            value = "".getBytes();
            length = 0;
        } else {
			byte[] v = tlvMap.get(tag).getValue();
			this.value = v;
			length = this.value.length;
		}
	}

	/**
	 * Stores value.length, not the length field, as the declared length.
	 */
	public void put(Map tlvMap) {
		tlvMap.put(this.tag, new Pair<>(new Integer(value.length), value));
	}

	public static void main(String[] args) {
		try {
			Map<String, Pair<Integer, byte[]>> tlv = new HashMap<>();
			TagStringBCDValue<String> tag1 = new TagStringBCDValue<>();
			tag1.setTag("9F1A").setValue("156").put(tlv);
			tag1.setTag("9F1E").setValue("81332120").put(tlv);
			TagDoubleBCDValue<Double> tag4 = new TagDoubleBCDValue<>();
			tag4.setTag("9F01").setValue(156.115).put(tlv);
			TagBinaryValue<byte[]> tag2 = new TagBinaryValue<>();
			tag2.setTag("9F11").setValue("11111".getBytes()).put(tlv);
			TagHexValue<Integer> tag3 = new TagHexValue<>();
			tag3.setTag("9F19").setValue(1000).put(tlv);

			byte[] bcd = TlvUtil.encodingTLV(tlv);
			System.out.println(BytesUtil.bcd2str(bcd));

			Map<String, Pair<Integer, byte[]>> tlvMap = TlvUtil.decodingTLV(bcd);
			System.out.println(tag1.setTag("9F1A").getValue(tlvMap));
			System.out.println(tag4.setTag("9F01").getValue(tlvMap));
			System.out.println(new String(tag2.setTag("9F11").getValue(tlvMap)));
			Integer i = tag3.setTag("9F19").getValue(tlvMap);
			System.out.println(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
