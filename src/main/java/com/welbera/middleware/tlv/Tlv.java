/*
 * Parses and builds BER-style TLV byte strings of the kind EMV uses. parse walks a buffer through
 * parseOneTlv, which chains getTag and getLen and then copies the value, and stores each TlvUnit
 * in the instance list. find reads that list, add extends it, and packet serialises it back in
 * list order. getTag and getLen each return the decoded number with the offset just past it, or
 * null when the bytes run out, so callers advance by nextOffset.
 */
package com.welbera.middleware.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <h5>功能说明：提供EMV标准的TLV解析或封装功能</h5>
 * 
 */
public class Tlv {

	/**
	 * 标签多字节掩码
	 */
	static final byte TLV_TAG_HAS_NEXT_BYTE_MASK = (byte) 0x80;

	/**
	 * 标签多字节掩码
	 */
	static final byte TLV_TAG_HAS_SECOND_BYTE_MASK = (byte) 0x1F;

	/**
	 * 长度多字节掩码
	 */
	static final byte TLV_LEN_MUTI_BYTE_MASK = (byte) 0x80;

	/**
	 * TLV的编排列表
	 */
	private List<TlvUnit> list = new ArrayList<TlvUnit>();

	/*
	 * 获取 TAG，此处得到的 TAG 是已经转化为 INT 型的 TAG
	 */
	private static TlvGetTagResult getTag(byte[] src, int srcoff) {
		// If the low five bits of the first byte are all set, the tag goes on: each following byte
		// with the high bit set is appended, then one byte with the high bit clear ends it. For
		// example 9F 26 gives 0x9F26, DF 81 01 gives 0xDF8101, and 5A gives 0x5A. A tag cut short
		// by the end of src gives null.
		TlvGetTagResult pair;
		int tag;
		if ((src[srcoff] & TLV_TAG_HAS_SECOND_BYTE_MASK) == TLV_TAG_HAS_SECOND_BYTE_MASK) {
			tag = (src[srcoff] & 0xFF);
			srcoff++;
			while (srcoff < src.length
					&& (src[srcoff] & TLV_TAG_HAS_NEXT_BYTE_MASK) == TLV_TAG_HAS_NEXT_BYTE_MASK) {
				tag <<= 8;
				tag |= (src[srcoff] & 0xFF);
				srcoff++;
			}
			if (srcoff >= src.length) {
				return null;
			}
			tag <<= 8;
			tag |= (src[srcoff] & 0xFF);
			srcoff++;
		} else {
			tag = (src[srcoff] & 0xFF);
			srcoff++;
		}

		pair = new TlvGetTagResult(tag, srcoff);
		return pair;
	}

	/**
	 * Reads tag after tag from offset 0, with no length or value between them: for 9F 02 5A it
	 * returns [0x9F02, 0x5A]. A tag cut off at the end is dropped, and the tags read before it are
	 * kept.
	 */
	public static List<Integer> getAllTag(byte[] tlv) {
		List<Integer> retlist = new ArrayList<Integer>();
		TlvGetTagResult result = new TlvGetTagResult(0, 0);

		int off = result.nextOffset;
		while (off < tlv.length) {
			result = getTag(tlv, off);
			if (result == null) {
				break;
			}
			retlist.add(Integer.valueOf(result.tag));
			off = result.nextOffset;
		}

		return retlist;
	}

	/*
	 * 获取 LEN，此处得到的 LEN 是已经转化为 INT 型的 LEN
	 */
	private TlvGetLenResult getLen(byte[] src, int srcoff) {
		// If the high bit is set, the low seven bits count the length bytes that follow. For
		// example 81 C8 gives 200 and 82 01 00 gives 256. At most four of those bytes are read,
		// but the offset still moves past all of them. A length cut short gives null.
		int len;
		TlvGetLenResult pair;
		if (srcoff >= src.length) {
			return null;
		}
		if ((src[srcoff] & TLV_LEN_MUTI_BYTE_MASK) != 0) {
			int bytes = (src[srcoff] & 0x7F);
			// All the announced length bytes must lie inside src. For example, with src of length
			// 3 and srcoff 1, the prefix 82 needs indexes 2 and 3, and 1 + 2 >= 3 rejects it.
			if (srcoff + bytes >= src.length) {
				return null;
			}
			len = 0;
			for (int i = 0; i < bytes && i < 4; i++) {
				len <<= 8;
				len |= (src[srcoff + 1 + i] & 0xFF);
			}
			srcoff += (1 + bytes);
		} else {
			len = (src[srcoff] & 0xFF);
			srcoff++;
		}
		pair = new TlvGetLenResult(len, srcoff);
		return pair;
	}

	private byte[] tagToBytes(int tag) {
		int len;
		if ((tag & 0xFF000000) != 0) {
			len = 4;
		} else if ((tag & 0x00FF0000) != 0) {
			len = 3;
		} else if ((tag & 0x0000FF00) != 0) {
			len = 2;
		} else {
			len = 1;
		}

		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[len - i - 1] = (byte) ((tag >> (i * 8)) & 0xFF);
		}

		return data;
	}

	private byte[] lenToBytes(int len) {
		byte[] data = null;
		if (len < 0) {
			data = null;
		} else if (len < 128) {
			data = new byte[] { (byte) (len & 0x7F) };
		} else if (len < (1 << 8)) {
			data = new byte[] { (byte) 0x81, (byte) (len & 0xFF) };
		} else if (len < (1 << 16)) {
			data = new byte[] { (byte) 0x82, (byte) ((len >> 8) & 0xFF), 0 };
			data[2] = (byte) (len & 0xFF);
		} else if (len < (1 << 24)) {
			data = new byte[] { (byte) 0x83, (byte) ((len >> 16) & 0xFF), 0, 0 };
			data[2] = (byte) ((len >> 8) & 0xFF);
			data[3] = (byte) (len & 0xFF);
		}

		return data;
	}

	/**
	 * Decodes one element starting at offset and leaves the instance list untouched. It returns
	 * null if the tag, length or value does not fit. For 5A 02 12 34 at offset 0 it yields tag
	 * 0x5A, length 2, value 12 34 and next offset 4.
	 */
	public TlvParseOneTlvResult parseOneTlv(byte[] tlv, int offset) {
		TlvUnit unit;
		TlvGetTagResult tagPair = getTag(tlv, offset);
		if (tagPair == null) {
			return null;
		}
		offset = tagPair.nextOffset;
		TlvGetLenResult lenPair = getLen(tlv, offset);
		if (lenPair == null) {
			return null;
		}
		offset = lenPair.nextOffset;

		// Rejects a value that would run past the buffer; the negative check catches four length
		// bytes whose first has the top bit set, which overflow the int.
		if (lenPair.len < 0 || lenPair.len + offset > tlv.length) {
			return null;
		}
		byte[] value = new byte[lenPair.len];
		for (int i = 0; i < lenPair.len; i++) {
			value[i] = tlv[offset + i];
		}
		offset += lenPair.len;
		unit = new TlvUnit(tagPair.tag, lenPair.len, value);
		TlvParseOneTlvResult result = new TlvParseOneTlvResult(unit, offset);
		return result;
	}

	/**
	 * Clears the list first, so each call replaces earlier results instead of appending. Parsing
	 * stops quietly at the first element that does not fit, elements decoded before it stay in the
	 * list, and 0 is returned either way.
	 */
	public int parse(byte[] tlv) {
		list.clear();
		int offset;
		for (offset = 0; offset < tlv.length;) {
			TlvParseOneTlvResult result = parseOneTlv(tlv, offset);
			if (result == null) {
				break;
			}
			list.add(result.tlvUnit);
			offset = result.nextOffset;
		}

		return 0;
	}

	/**
	 * Linear scan, so if the same tag appears twice, the earliest unit in the list wins.
	 */
	public TlvUnit find(int tag) {
		for (int i = 0; i < list.size(); ++i) {
			if (list.get(i).getTag() == tag) {
				return list.get(i);
			}
		}

		return null;
	}

	/**
	 * Appends without looking for an existing unit with the same tag, so packet emits both.
	 */
	public int add(TlvUnit tlvUnit) {
		list.add(tlvUnit);
		return 0;
	}

	/**
	 * Counts bytes from the highest non-zero byte down: 0x9F26 gives 2, 0x5A gives 1, and 0 gives
	 * 0, so packetTag writes nothing for a zero tag.
	 */
	private int getTagSize(int tag) {
		int tagMask[] = { 0xFF000000, 0x00FF0000, 0x0000FF00, 0x000000FF };
		int i;
		for (i = 0; i < tagMask.length; i++) {
			if ((tag & tagMask[i]) != 0) {
				break;
			}
		}
		return tagMask.length - i;
	}

	private int getLenSize(int len) {
		if (len < 0) {
			return -1;
		} else if (len < 128) {
			return 1;
		} else if (len < 256) {
			return 2;
		} else if (len < 65536) {
			return 3;
		} else {
			return 4;
		}
	}

	private int packetTag(int tag, byte[] buf, int offset) {
		int tagSize = getTagSize(tag);
		if (buf.length < offset + tagSize) {
			return -1;
		}
		for (int i = 0; i < tagSize; i++) {
			buf[offset + i] = (byte) ((tag >> ((tagSize - i - 1) * 8)) & 0xFF);
		}
		return offset + tagSize;
	}

	/**
	 * Writes the length in the form getLen reads back: 100 becomes 64, 200 becomes 81 C8, and 300
	 * becomes 82 01 2C. Returns the offset after the written bytes, or -1 for a negative length or
	 * too little room.
	 */
	private int packetLen(int len, byte[] buf, int offset) {
		int lenSize = getLenSize(len);
		if (lenSize < 0) {
			return -1;
		}
		if (buf.length < offset + lenSize) {
			return -1;
		}
		if (len < 128) {
			buf[offset] = (byte) (len & 0x7F);
			return offset + 1;
		} else if (len < 256) {
			buf[offset] = (byte) 0x81;
			buf[offset + 1] = (byte) (len & 0xFF);
			return offset + 2;
		} else if (len < 65536) {
			buf[offset] = (byte) 0x82;
			buf[offset + 1] = (byte) ((len >> 8) & 0xFF);
			buf[offset + 2] = (byte) (len & 0xFF);
			return offset + 3;
		} else if (len < 16777216) {
			buf[offset] = (byte) 0x83;
			buf[offset + 1] = (byte) ((len >> 16) & 0xFF);
			buf[offset + 2] = (byte) ((len >> 8) & 0xFF);
			buf[offset + 3] = (byte) (len & 0xFF);
			return offset + 4;
		} else {
			buf[offset] = (byte) 0x84;
			buf[offset + 1] = (byte) ((len >> 24) & 0xFF);
			buf[offset + 2] = (byte) ((len >> 16) & 0xFF);
			buf[offset + 3] = (byte) ((len >> 8) & 0xFF);
			buf[offset + 4] = (byte) (len & 0xFF);
			return offset + 5;
		}
	}

	/**
	 * The unit's len, not value.length, sets how many leading bytes of value are copied.
	 */
	private int packetValue(byte[] value, int len, byte[] buf, int offset) {
		if (buf.length < offset + len) {
			return -1;
		}
		for (int i = 0; i < len; i++) {
			buf[i + offset] = value[i];
		}
		return offset + len;
	}

	/**
	 * Works in two passes. The first sums tag, length and value sizes to allocate buf, and the
	 * second writes each unit in list order, each helper returning the offset where the next write
	 * starts. Any helper returning -1 makes the whole result null.
	 */
	public byte[] packet() {
		int packetSize = 0;
		for (int i = 0; i < list.size(); i++) {
			int tag = list.get(i).getTag();
			int len = list.get(i).getLen();
			packetSize += getTagSize(tag);
			packetSize += getLenSize(len);
			packetSize += len;
		}
		byte[] buf = new byte[packetSize];
		int offset = 0;
		for (int i = 0; i < list.size(); i++) {
			int tag = list.get(i).getTag();
			int len = list.get(i).getLen();
			byte[] value = list.get(i).getValue();
			offset = packetTag(tag, buf, offset);
			if (offset < 0) {
				return null;
			}
			offset = packetLen(len, buf, offset);
			if (offset < 0) {
				return null;
			}
			offset = packetValue(value, len, buf, offset);
			if (offset < 0) {
				return null;
			}
		}
		return buf;
	}

}
