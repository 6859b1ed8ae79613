/*
 * Converts strings to bytes and back by delegating to BytesUtil.str2Bcd and BytesUtil.bcd2str.
 */
package com.welbera.smartpos.systemupdate.tlv;

import com.welbera.utils.BytesUtil;

public class BcdPacker implements IPacker {
	@Override
	public byte[] pack(String value) {
		return BytesUtil.str2Bcd(value);
	}

	@Override
	public String unpack(byte[] value) {
		return BytesUtil.bcd2str(value);
	}
}
