/*
 * Packs and unpacks byte buffers built from fixed-length fields and LLVAR fields; an LLVAR field
 * carries a two-byte length from LengthUtil ahead of its data. Append methods write into a
 * caller-sized array at an offset and return the next offset. Get methods copy one field out and
 * return it in a BufferSlice together with the offset after it, so calls chain field by field.
 */
package com.welbera.command;

import com.welbera.utils.LengthUtil;

public abstract class CommandCodec {
    protected final String TAG = "Command";

    public class BufferSlice {
        public int position = 0;
        public byte[] data = new byte[0];

        protected BufferSlice() {
        }
    }

    protected CommandCodec() {
    }

    protected int appandFIXEDBuffer(byte[] result, int packedLen, byte[] src) {
        if (src == null) {
            return packedLen;
        }
        System.arraycopy(src, 0, result, packedLen, src.length);
        return packedLen + src.length;
    }

    /**
     * A null source writes a two-byte zero length. Example: 5 bytes at offset 10 put the length at
     * 10 and 11 and the data at 12 to 16, returning 17.
     */
    protected int appendLLVARBuffer(byte[] result, int packedLen, byte[] src) {
        if (src != null) {
            byte[] length = LengthUtil.len2LLVAR(src.length);
            result[packedLen++] = length[0];
            result[packedLen++] = length[1];
            System.arraycopy(src, 0, result, packedLen, src.length);
            packedLen += src.length;
        } else {
            result[packedLen++] = 0;
            result[packedLen++] = 0;
        }
        return packedLen;
    }

    /**
     * 去除LLVAR类数据前两字节所表示的长度。
     */
    protected byte[] cutOffLLVARLength(byte[] src) {
        byte[] dest = null;
        if (src != null) {
            int len = LengthUtil.llvar2Len(src[0], src[1]);
            dest = new byte[len];
            System.arraycopy(src, 2, dest, 0, len);
        }
        return dest;
    }

    /**
     * Example: position 4 with a decoded length of 3 copies bytes 6 to 8 and leaves slice.position
     * at 9.
     */
    protected BufferSlice getLLVARBuffer(byte[] source, int position) {
        int len = LengthUtil.llvar2Len(source[position++], source[position++]);
        BufferSlice slice = new BufferSlice();
        byte[] data = new byte[len];
        System.arraycopy(source, position, data, 0, len);
        position += len;
        slice.position = position;
        slice.data = data;
        return slice;
    }

    protected BufferSlice getFIXBuffer(byte[] source, int len, int initPosition) {
        BufferSlice slice = new BufferSlice();
        byte[] data = new byte[len];
        System.arraycopy(source, initPosition, data, 0, len);
        initPosition += len;
        slice.position = initPosition;
        slice.data = data;
        return slice;
    }
}
