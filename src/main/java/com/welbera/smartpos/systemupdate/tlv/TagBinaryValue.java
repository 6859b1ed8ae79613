/*
 * Carries raw bytes: setValue casts the argument to byte[] and keeps that same array, and getValue
 * returns the tag's bytes unconverted, without calling the packer.
 */
package com.welbera.smartpos.systemupdate.tlv;

import java.util.Map;

public class TagBinaryValue<T> extends Tlv<T> {
	public TagBinaryValue() {
		packer = new AscPacker();
	}

	public TagBinaryValue(String tag)  {
		this();
		this.tag = tag;
	}

	public TagBinaryValue(String tag, T value) {
		this(tag);
		setValue(value);
	}

	@SuppressWarnings("unchecked")
	@Override public Tlv<T> setValue(T value) {
		this.value = (byte[])value;
		setLength();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap) {
		getValue_(tlvMap);
		return (T) value;
	}
}
