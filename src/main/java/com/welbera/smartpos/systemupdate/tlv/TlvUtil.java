/*
 * Encodes and decodes flat TLV byte streams. decodingTLV walks the bytes into an insertion-ordered
 * map from tag string to length and value, and encodingTLV writes such a map back out in its
 * iteration order. packArray gives list items generated tags before encoding, unpackArray turns a
 * decoded stream into tag/value pairs, and printLogStr formats one for logs. Tags are held as
 * BytesUtil.bcd2str of the tag bytes and written back with str2Bcd, so both directions depend on
 * that pair.
 */
package com.welbera.smartpos.systemupdate.tlv;

import com.welbera.utils.BytesUtil;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TlvUtil {
	public static WithTlv withTlv = WithTlv.YES;//是否支持tlv
	
	public static enum WithTlv{
		NO, YES;
	}

	public static Map<String, Pair<Integer, byte[]>> decodingTLV(byte[] bytes) {
		return decodingTLV(bytes, bytes.length);
	}
	private static int byte2Int(byte by){
        // Masks to 0..255 so a length byte such as 0x82, negative as a Java byte, compares as 130.
        return by&255;
	}

	/**
	 * Parses only the first length bytes; a tag repeated in the stream overwrites the earlier
	 * value but keeps its first position in the map.
	 */
	public static Map<String, Pair<Integer, byte[]>> decodingTLV(byte[] bytes, int length) {
		if(bytes == null || length > bytes.length) {
			throw new RuntimeException("Invalid tlv, null or err length");
		}
		ByteBuffer source = ByteBuffer.wrap(bytes);
		Map<String, Pair<Integer, byte[]>> result = new LinkedHashMap<>();
		while(source.position() < length) {
			try {
				// tag 解析
				byte[] cur = new byte[4];
				source.get(cur, 0, 1);
				String tag;
				int p = 1;
				// A first byte with all five low bits set, such as 0x9F, starts a multi-byte tag;
				// any other byte is the whole tag.
				if((cur[0] & 0x1F) == 0x1F) {
					// subsequent tag bytes continue while bit 8 is set
		            for(p = 1; p < 4; p++) {
		                source.get(cur, p, 1);
		                if((cur[p] & 0x80) != 0x80) {
		                    break;
		                }
		            }
					tag =  BytesUtil.bcd2str(Arrays.copyOf(cur, p + 1));
				} else {
					tag =  BytesUtil.bcd2str(Arrays.copyOf(cur, 1));
				}
				// length 解析
				byte bLen = source.get();
				// A byte below 0x80 is the length itself; 0x81 means the next byte holds it and
				// 0x82 the next two, high byte first, so 82 01 2C gives 300; other values from
				// 0x80 up are rejected.
				int len = byte2Int(bLen);
				if(len == 0x82) {
					bLen = source.get();
					len =  byte2Int(bLen) << 8;
					bLen = source.get();
					len +=  byte2Int(bLen);
				} else if(len == 0x81) {
					bLen = source.get();
					len =  byte2Int(bLen);
				} else if(len >= 0x80) {
					throw new RuntimeException("Invalid tlv length");
				}

				// Bounds the value by length, not the array size; a stream that ends mid-item
				// instead raises BufferUnderflowException, rethrown below.
				if(source.position() + len > length) {
					throw new RuntimeException("Invalid tlv length");
				}

				cur = new byte[len];
				source.get(cur, 0, len);
				result.put(tag, new Pair<>(len, cur));
			} catch (NumberFormatException e) {
				throw new RuntimeException("Error parsing number", e);
			} catch (IndexOutOfBoundsException e) {
				throw new RuntimeException("Error processing field", e);
			} catch (BufferUnderflowException e) {
				throw new RuntimeException("Invalid tlv length");
			}
		}
		return result;
	}

	public static byte[] encodingTLV(Map<String, Pair<Integer, byte[]>> tlvMap) {
		// The output is staged in a fixed 100000-byte buffer, so a larger total throws
		// BufferOverflowException from put.
		ByteBuffer sink = ByteBuffer.allocate(100000);
		for(Map.Entry<String, Pair<Integer, byte[]>> entry : tlvMap.entrySet()) {
			Pair<Integer, byte[]> value = entry.getValue();
			Integer len = value.getKey();
			byte[] v = value.getValue();
			// The declared length may be shorter than the array, never longer; only that many
			// bytes are written.
			if(len > v.length) {
				throw new RuntimeException("Invalid tlv length");
			}
			byte[] length;
			// Short form up to 127, 0x81 plus one byte up to 255, 0x82 plus two bytes up to 65535;
			// 200 is written 81 C8.
			if(len < 0x80) {
				length = new byte[1];
				length[0] = (byte)len.intValue();
			} else if(len < 0x100){
				length = new byte[2];
				length[0] = (byte)0x81;
				length[1] = (byte)len.intValue();
			} else if(len < 0x10000) {
				length = new byte[3];
				length[0] = (byte)0x82;
				length[1] = (byte)(len.intValue() >> 8);
				length[2] = (byte)(len.intValue() & 0xFF);
			}else {
				throw new RuntimeException("Invalid tlv length");
			}
			String key = entry.getKey();
			sink.put(BytesUtil.str2Bcd(key));
			sink.put(length);
			sink.put(v, 0, len);
		}
		((Buffer) sink).flip();
		byte[] result = new byte[sink.limit()];
		try {
			sink.get(result, 0, result.length);
		} catch (NullPointerException e) {
			throw new RuntimeException("Invalid tlv length");
		}
		return result;
	}

	/**
	 * 打包列表
	 * @param dataToPack items of type byte[] or String
	 * @return the encoded TLV bytes
	 */
	public static byte[] packArray(List<?> dataToPack) {
		// Incremented before use, so the first item's tag is "81", then "82", and so on. A byte
		// with the low five bits set (9F, BF, DF, FF) starts a longer tag, so it is skipped; past
		// FE the tag is 9F and then the count past FF in seven-bit groups, bit 8 set on all but
		// the last.
		int i = 0x80;
		Map<String,Pair<Integer, byte[]>> tlvMap = new LinkedHashMap<>();
		for (ListIterator<?> iterator = dataToPack.listIterator(); iterator.hasNext(); ) {
			if ((++i & 0x1F) == 0x1F) {
				i++;
			}
			String key = Integer.toHexString(i);
			// With three single-byte tags skipped, items 1 to 123 get 81 to FE and the 124th gets
			// 9f00; i = 0x180 gives 9f8100.
			if (i > 0xFF) {
				key = String.format("%02x", (i - 0x100) & 0x7F);
				for (int n = (i - 0x100) >> 7; n > 0; n >>= 7) {
					key = String.format("%02x", 0x80 | (n & 0x7F)) + key;
				}
				key = "9f" + key;
			}
            // byte[] items are stored as given and strings as default-charset bytes; any other
            // type, null included, throws.
            Object value = iterator.next();
            if(value instanceof byte[]) {
                tlvMap.put(key, new Pair<Integer, byte[]>(((byte[]) value).length, (byte[]) value));
            } else if (value instanceof String) {
                byte[] bytes = ((String) value).getBytes();
                tlvMap.put(key, new Pair<Integer, byte[]>(bytes.length, bytes));
            } else {
                throw new RuntimeException("invalid value's type");
            }
        }
		byte[] bytResult = encodingTLV(tlvMap);
		return bytResult;
	}

	/**
	 * 解包列表
	 * @param bytes the encoded TLV bytes
	 * @return pairs of tag and value
	 */
	public static List<Pair<String,byte[]>> unpackArray(byte[] bytes) {
		// Order follows the wire order of the decoded items.
		List<Pair<String, byte[]>> list = new ArrayList<>();
		// Duplicate tags collapse in the decoded map, so the list can hold fewer pairs than the
		// stream has items.
		Map<String, Pair<Integer, byte[]>> tlvMap = decodingTLV(bytes);
		for (Iterator<Map.Entry<String, Pair<Integer, byte[]>>> iterator = tlvMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Pair<Integer, byte[]>> entry = iterator.next();
            list.add(new Pair<String, byte[]>(entry.getKey(), entry.getValue().getValue()));
        }
		return list;
	}
	
	/**
	 * Lists each decoded entry as tag, declared length and BytesUtil.bcdToString of the value,
	 * each on its own CRLF-terminated line after a leading CRLF.
	 */
	public static String printLogStr(byte[] bytes) {
		StringBuilder sb=new StringBuilder("\r\n");
		Map<String, Pair<Integer, byte[]>> tlvMap = decodingTLV(bytes);
		for (Iterator<Map.Entry<String, Pair<Integer, byte[]>>> iterator = tlvMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, Pair<Integer, byte[]>> next = iterator.next();
			sb.append("tag:");
			sb.append(next.getKey());
			sb.append(",length:");
			sb.append(next.getValue().getKey());
			sb.append(",value:");
			sb.append(BytesUtil.bcdToString(next.getValue().getValue()));
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Round-trips two one-byte items through packArray and unpackArray, printing the first tag,
	 * then decodes a fixed sample stream and prints it re-encoded.
	 */
	public static void main(String[] args) {
		System.out.println(Integer.toHexString(129));
		List<Object> objects = new ArrayList<>();
		objects.add("1".getBytes());
		objects.add("2".getBytes());
		byte[] bytes1 = TlvUtil.packArray(objects);
		List<Pair<String, byte[]>> list1 = TlvUtil.unpackArray(bytes1);
		System.out.println(list1.get(0).getKey());

		String a1 = "9F8681010844A1A44F9059FD439F2701809F101307020103A02000010A01000000000013996E5B9F37041AFDE0859F3602000C9505080004E8009A031601159C01009F02060000000192005F2A0201569F1A02015682027C009F03060000000000009F3303E0F9C89F34030203009F3501229F1E0838313333323132309F4104000074169F09020020";
		byte[] bytes=BytesUtil.str2Bcd(a1);
		Map<String, Pair<Integer, byte[]>> tlvMap1 = decodingTLV(bytes);
		System.out.println(BytesUtil.bcd2str(TlvUtil.encodingTLV(tlvMap1)));
	}
}
