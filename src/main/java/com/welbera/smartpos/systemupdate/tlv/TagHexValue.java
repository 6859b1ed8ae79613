/*
 * Stores an int as its lowercase hexadecimal digit string packed through BcdPacker, and reads it
 * back by parsing the unpacked string in base 16, returning null when that string is empty.
 */
package com.welbera.smartpos.systemupdate.tlv;

import java.util.Map;

public class TagHexValue<T extends Integer> extends Tlv<T> {
	public TagHexValue() {
		packer = new BcdPacker();
	}

	public TagHexValue(String tag) {
		this();
		this.tag = tag;
	}

	public TagHexValue(String tag, T value) {
		this(tag);
		setValue(value);
	}


	@SuppressWarnings("unchecked")
	@Override public  Tlv<T> setValue(T value) {
		// For example, 1000 becomes "3e8" before packing.
		this.value = packer.pack(Integer.toHexString(value));
		setLength();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap) {
		getValue_(tlvMap);
		String hex = packer.unpack(value);
		if (hex == null || hex.isEmpty()) {
			return null;
		}
		return (T) new Integer(Integer.parseInt(hex, 16));
	}
}
