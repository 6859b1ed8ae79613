/*
 * Two-way conversion between a TLV value's string and byte forms.
 */
package com.welbera.smartpos.systemupdate.tlv;

public interface IPacker {
	byte[] pack(String value);
	String unpack(byte[] value);
}
