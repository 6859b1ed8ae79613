/*
 * Stores a string through BcdPacker and returns what the packer unpacks from the tag's bytes; a
 * tag missing from the map hands the packer an empty array rather than null.
 */
package com.welbera.smartpos.systemupdate.tlv;

import java.util.Map;

public class TagStringBCDValue<T extends String> extends Tlv<T> {
	public TagStringBCDValue() {
		packer = new BcdPacker();
	}

	public TagStringBCDValue(String tag)  {
		this();
		this.tag = tag;
	}

	public TagStringBCDValue(String tag, T value)  {
		this(tag);
		setValue(value);

	}

	@SuppressWarnings("unchecked")
	@Override public Tlv<T> setValue(T value) {
		this.value= packer.pack(value);
		setLength();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap) {
		getValue_(tlvMap);
		return (T) packer.unpack(value);
	}
}
