/*
 * Stores a double as a whole count of hundredths packed through BcdPacker; getValue divides the
 * unpacked digits by 100 and returns null when no digits come back.
 */
package com.welbera.smartpos.systemupdate.tlv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class TagDoubleBCDValue<T extends Double> extends Tlv<T> {
	public TagDoubleBCDValue() {
		packer = new BcdPacker();
	}

	public TagDoubleBCDValue(String tag)  {
		this();
		this.tag = tag;
	}

	public TagDoubleBCDValue(String tag, T value) {
		this(tag);
		setValue(value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Tlv<T> setValue(T value) {
		// Truncates toward zero: 156.115 moves to 15611.5, rounds down to 15611 and is packed as
		// "15611", which reads back as 156.11.
		this.value = packer.pack(String.format("%d", BigDecimal.valueOf(value.doubleValue()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValue()));
		setLength();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap) {
		getValue_(tlvMap);
		String digits = packer.unpack(value);
		if (digits == null || digits.isEmpty()) {
			return null;
		}
		Double result = Double.parseDouble(digits)/100;
		return (T)result;
	}
}
