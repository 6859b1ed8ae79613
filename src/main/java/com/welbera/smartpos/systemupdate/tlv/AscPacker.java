/*
 * Converts strings to bytes and back using the platform default charset.
 */
package com.welbera.smartpos.systemupdate.tlv;

public class AscPacker implements IPacker {
	@Override
	public byte[] pack(String value) {
		return value.getBytes();
	}

	@Override
	public String unpack(byte[] value) {
		return new String(value);
	}
}
