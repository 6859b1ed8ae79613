/*
 * Stores a string as its default-charset bytes via AscPacker and decodes the tag's bytes back; a
 * tag missing from the map yields an empty string, because getValue_ substitutes empty bytes.
 */
package com.welbera.smartpos.systemupdate.tlv;

import java.util.Map;

public class TagStringASCValue<T extends String> extends Tlv<T> {
	public TagStringASCValue() {
		packer = new AscPacker();
	}

	public TagStringASCValue(String tag)  {
		this();
		this.tag = tag;
	}

	public TagStringASCValue(String tag, T value)  {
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
