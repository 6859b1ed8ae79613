/*
 * Static helpers that convert byte arrays to and from other forms: uppercase hex text, BCD digits,
 * bit strings, big-endian ints and chars, little-endian double bit patterns, Java serialization,
 * MD5 digests and a flat string map in JSON form. Several build on each other: the object/hex
 * routines chain serialization with hexStringToByte and bytesToHexString, byteToInt backs the
 * two-byte int reader, and byteToBinaryString with bytesToIntWhereLengthEqual1 drive the
 * count-prefixed record parsers dealFlowCode and dealShowModel. The rest pad strings or byte
 * arrays to a length and join arrays. There are no fields, so no state is shared and calls need no
 * order.
 */
package com.welbera.smartpos.systemupdate.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataConverter {

    /*
     * 将16进制字符串转化为byte数组，（此方法每个byte表示16进制的2位，如：“EA4D”是2个byte）
     * 
     * @param hexString
     * 
     * @return
     */
    public static byte[] hexStringToByte(String hexString) {
        // Integer division means an odd-length string drops its last character, e.g. "EA4" yields
        // the single byte 0xEA.
        int len = (hexString.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The high nibble is shifted left by 4 and ORed with the low nibble: 'E','A' gives
            // 14<<4 | 10 = 0xEA. A non-hex character maps to -1, whose sign-extended bits set the
            // whole byte when it is the low digit.
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * '0'-'9' and 'A'-'F' in either case map to 0-15; any other character yields -1.
     */
    private static byte toByte(char c) {
        // indexOf gives the digit value 0-15, or -1 when the uppercased character is not in the
        // table.
        byte b = (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
        return b;
    }

    /**
     * 将16进制字节数组转化为16进制字符串
     * 
     * @param byteArr
     * @return
     */
    public final static String bytesToHexString(byte[] byteArr) {
        StringBuffer sb = new StringBuffer(byteArr.length);
        // 把字节数组转换成十六进制的字符串形式
        int i = 0, j = 0;
        for (i = 0; i < byteArr.length; i++) {
            // 将每个字节的16进制格式成字符串
            String hex = Integer.toHexString(byteArr[i] & 0xFF);
            // The & 0xFF keeps a negative byte from sign-extending into eight hex digits, and a
            // single-digit result is padded with '0', so each byte becomes exactly two characters,
            // e.g. 0x0A gives "0A".
            if (hex.length() < 2) {
                sb.append(0);
            }
            // Output is uppercase, so [0xEA, 0x4D] yields "EA4D", which hexStringToByte turns back
            // into the same bytes; an empty array yields "".
            sb.append(hex.toUpperCase());
            j++;
        }
        String result = sb.toString();
        return result;
    }
    
    /**
     * 将字节数组转化为便于打印的16进制字符串，字节间以空格分隔，每16个字节换行
     * 
     * @param data
     * @return
     */
    public final static String bytesToHexStringForPrint(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length);
        // 把字节数组转换成十六进制的字符串形式
        int cnt = 0, i = 0;
        // The dump starts with CRLF, and each byte is written as two uppercase digits followed by
        // a space.
        sb.append("\r\n");
        for (i = 0; i < data.length; i++) {
            // 将每个字节的16进制格式成字符串
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex.toUpperCase()).append(" ");
            cnt++;
            // A CRLF follows every 16th byte, so 32 bytes produce a leading CRLF, a row of 16,
            // CRLF, another row of 16 and a final CRLF.
            if (cnt % 16 == 0) {
                sb.append("\r\n");
            }
        }
        String result = sb.toString();
        return result;
    }
    
    /**
     * 将byte数组转化为对象
     * 
     * @param byteArr
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public final static Object bytesToObject(byte[] byteArr)
            throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteArr);
        // The ObjectInputStream constructor reads the serialization stream header, so bytes that
        // did not come from an ObjectOutputStream fail here with an IOException.
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteInputStream);
        // Only the first serialized object is read; any bytes after it are ignored.
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        return object;
    }

    /**
     * 将byte数组转换成int,要求byte数组的长度为2
     * 
     * @param byteArr
     *            参与转换的数组
     * @return 转换后的结果
     */
    public static int bytesToIntWhereByteLengthEquals2(byte[] byteArr) {
        // Any length other than exactly 2 prints a message and returns 0, which callers cannot
        // tell apart from the input [0, 0].
        if (byteArr.length != 2) {
            System.out.println("所要转换的数组长度不符合要求，转换失败");
            return 0;
        }

        // Two zero bytes are put in front so byteToInt, which treats index 0 as the most
        // significant byte, reads the value unsigned: [0x01, 0x2C] becomes [0, 0, 1, 0x2C] and
        // gives 300, and results stay within 0-65535.
        byte[] tmpArr = { 0x00, 0x00 };
        byte[] finalArr = new byte[4];
        System.arraycopy(tmpArr, 0, finalArr, 0, 2);
        System.arraycopy(byteArr, 0, finalArr, 2, 2);
        int finalInt = byteToInt(finalArr);
        return finalInt;

    }

    /**
     * 将数据对象转换成byte数组
     * 
     * @param obj
     * @return
     * @throws IOException
     */
    public final static byte[] objectToBytes(Serializable obj)
            throws IOException {
        ByteArrayOutputStream buffOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                buffOutputStream);
        objectOutputStream.writeObject(obj);
        // Flushing and closing pushes the object stream's buffered block data into the byte
        // buffer; reading the buffer before this could return an incomplete stream.
        objectOutputStream.flush();
        objectOutputStream.close();
        return buffOutputStream.toByteArray();

    }

    /**
     * 
     * 将对象转化为16进制字符串
     * 
     * @param obj
     * @return
     * @throws IOException
     */
    public final static String objectToHexString(Serializable obj)
            throws IOException {

        // Serialized bytes become two hex characters each; hexStringToObject reverses this.
        return bytesToHexString(objectToBytes(obj));
    }

    /**
     * 
     * 将16进制字符串转换成对象
     * 
     * @param hex
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public final static Object hexStringToObject(String hex)
            throws IOException, ClassNotFoundException {

        // Decodes the hex pairs and then deserializes, reversing objectToHexString.
        return bytesToObject(hexStringToByte(hex));
    }

    /**
     * Each byte is split into its high and low nibble, each appended as a decimal number: [0x01,
     * 0x23] gives "0123", then one leading '0' is dropped to give "123". Nibbles 10-15 append two
     * characters each, and an empty array reaches substring on "" and throws
     * StringIndexOutOfBoundsException.
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // The byte cast widens to int in append, so the nibble's decimal value is appended,
            // not a character.
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp
                .toString().substring(1) : temp.toString();
    }

    /**
     * Packs two characters per byte, high nibble first. An odd-length input gets a leading '0', so
     * "123" becomes "0123" and then [0x01, 0x23]; an empty string gives an empty array.
     */
    public static byte[] str2Bcd(String asc) {
        int len = asc.length();
        int mod = len % 2;

        if (mod != 0) {
            asc = "0" + asc;
            len = asc.length();
        }

        byte abt[] = new byte[len];
        if (len >= 2) {
            len = len / 2;
        }

        byte bbt[] = new byte[len];
        // The string is re-encoded with the platform default charset; for digits and ASCII letters
        // this yields one byte per character, matching the loop's index math.
        abt = asc.getBytes();
        int j, k;

        for (int p = 0; p < asc.length() / 2; p++) {
            // Digits map to 0-9 and letters from 'a' or 'A' map upward from 10, so hex text such
            // as "ea" or "EA" also packs into 0xEA.
            if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
                j = abt[2 * p] - '0';
            } else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
                j = abt[2 * p] - 'a' + 0x0a;
            } else {
                j = abt[2 * p] - 'A' + 0x0a;
            }

            if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
                k = abt[2 * p + 1] - '0';
            } else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
                k = abt[2 * p + 1] - 'a' + 0x0a;
            } else {
                k = abt[2 * p + 1] - 'A' + 0x0a;
            }

            // j is the high nibble and k the low nibble; for input limited to '0'-'9' and 'a'-'f'
            // or 'A'-'F', the sum stays within 0-255.
            int a = (j << 4) + k;
            byte b = (byte) a;
            bbt[p] = b;
        }
        return bbt;
    }

    /**
     * MD5签名
     * 
     * @param param
     *            参与MD5加密的参数
     * @return转换后的MD5码
     */
    public static String MD5EncodeToHex(String param) {
        // An MD5 digest is 16 bytes, so the result is 32 uppercase hex characters, or "" when
        // MD5Encode falls back to an empty array.
        return bytesToHexString(MD5Encode(param));

    }

    /**
     * 签名
     * 
     * @param input
     *            签名数据
     * @return 签名得到的字节数组 如果签名失败，会返回一个长度为0的空数组
     */
    public static byte[] MD5Encode(String input) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        byte[] data = input.getBytes();
        return MD5Encode(data);
    }

    /**
     * 签名
     * 
     * @param input
     *            签名数据
     * @return 签名得到的字节数组 如果签名失败，会返回一个长度为0的空数组
     */
    public static byte[] MD5Encode(byte[] input) {
        try {
            // A new MessageDigest is created per call, so concurrent callers share no digest
            // state; a provider without MD5 leads to the empty-array return below.
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * 将int转换成byte数组，高位在前，低位在后
     * 
     * @param intValue
     *            将要转换的int值
     * @return 转换后得到的byte数组
     */
    public static byte[] intToByte(int intValue) {
        byte[] tmpByte = new byte[4];
        // Big-endian: the most significant byte goes first, so 300 gives [0, 0, 1, 0x2C]. The
        // arithmetic shift on negative values only affects bits the byte cast discards.
        tmpByte[0] = (byte) ((intValue & 0xff000000) >> 24);
        tmpByte[1] = (byte) ((intValue & 0x00ff0000) >> 16);
        tmpByte[2] = (byte) ((intValue & 0x0000ff00) >> 8);
        tmpByte[3] = (byte) (intValue & 0x000000ff);
        return tmpByte;
    }

    /**
     * 将byte数组转换成int
     * 
     * @param byteValue
     *            要转换的byte数组
     * @return 转换后得到的int值
     */
    public static int byteToInt(byte[] byteValue) {
        // Byte i is always shifted into position 3 - i, so index 0 is the most significant byte. A
        // shorter array is not right-aligned: [1, 0x2C] gives 0x012C0000, which is why the
        // two-byte reader pads first.
        int tmpValue = 0;
        for (int i = 0; i < byteValue.length; i++) {
            int shift = (3 - i) * 8;
            switch (i) {
            case 0:
                // Each mask keeps only the target byte, clearing the sign extension of a negative
                // byte: (byte) 0x80 at index 1 shifts to 0xFF800000 and is masked to 0x00800000.
                tmpValue = tmpValue | (byteValue[i] << shift & 0xff000000);

                break;
            case 1:
                tmpValue = tmpValue | (byteValue[i] << shift & 0x00ff0000);
                break;
            case 2:
                tmpValue = tmpValue | (byteValue[i] << shift & 0x0000ff00);
                break;
            case 3:
                tmpValue = tmpValue | (byteValue[i] << shift & 0x000000ff);
                break;
            default:
                tmpValue = tmpValue | (byteValue[i] << shift);
                break;
            }
        }
        return tmpValue;
    }

    /**
     * 将一个char字符转换为一个双字节的byte数组
     * 
     * @param argChar
     *            将要转换的char
     * @return 转换后得到的byte数组
     */
    public static byte[] charToByte(char argChar) {
        byte[] result = new byte[2];
        int tmp = (int) argChar;
        // Fills from the last index, so the low byte ends up at index 1: 0x4E2D gives [0x4E, 0x2D]
        // and 'A' gives [0x00, 0x41].
        for (int i = result.length - 1; i > -1; i--) {
            result[i] = new Integer(tmp & 0xff).byteValue();
            tmp = tmp >> 8;
        }
        return result;
    }

    /**
     * 将两个字节构成的byte转化为一个char
     * 
     * @param argByte
     *            要转换的byte数组
     * @return 转换后得到的char
     */
    public static char byteToChar(byte[] argByte) {
        int tmpSum = 0;
        // Adding 256 to a negative byte recovers its unsigned value 0-255. The result is high *
        // 256 + low, so [0x4E, 0x2D] gives 78 * 256 + 45 = 20013 = 0x4E2D, reversing charToByte.
        if (argByte[0] >= 0)
            tmpSum += (int) argByte[0];
        else
            tmpSum += 256 + (int) argByte[0];
        tmpSum = tmpSum * 256;
        if (argByte[1] >= 0)
            tmpSum += (int) argByte[1];
        else
            tmpSum += 256 + (int) argByte[1];
        return (char) tmpSum;
    }

    /**
     * 将double转换成byte数组
     * 
     * @param dValue
     * @return 转换后得到的byte数组
     */
    public static byte[] doubleToByte(double dValue) {
        byte[] result = new byte[8];
        // Stores the IEEE bit pattern least significant byte first: 1.0 has bits
        // 0x3FF0000000000000 and yields [0, 0, 0, 0, 0, 0, 0xF0, 0x3F].
        long tmp = Double.doubleToLongBits(dValue);
        for (int i = 0; i < result.length; i++) {
            result[i] = new Long(tmp).byteValue();
            tmp = tmp >> 8;
        }
        return result;
    }

    /**
     * 将byte数组转换成double
     * 
     * @param argByte
     *            要转换的byte数组
     * @return 转换后得到的double
     */
    public static double byteToDouble(byte[] argByte) {
        // Reverses doubleToByte by reading eight bytes little-endian, so it needs at least eight.
        // Each mask ends just above the shifted byte, clearing its sign extension: (byte) 0xF0 at
        // index 1 becomes 0xFFFF...F000 and is masked to 0xF000.
        long result = (argByte[0] & 0xff);
        result = (result | (((long) argByte[1] << 8) & 0xffff));
        result = (result | (((long) argByte[2] << 16) & 0xffffff));
        result = (result | (((long) argByte[3] << 24) & 0xffffffffL));
        result = (result | (((long) argByte[4] << 32) & 0xffffffffffL));
        result = (result | (((long) argByte[5] << 40) & 0xffffffffffffL));
        result = (result | (((long) argByte[6] << 48) & 0xffffffffffffffL));
        result = (result | (((long) argByte[7] << 56) & 0xffffffffffffffffL));
        return Double.longBitsToDouble(result);
    }

    /**
     * 将byte数组转换成double
     *
     * @param argByte
     *            要转换的byte
     * @return double数据
     */
    public static double fromByteToDouble(byte[] argByte) {
        // Treats each byte as the character code of decimal text, so the bytes of "12.5" give
        // 12.5. Text that is not a number, including an empty array, makes parseDouble throw
        // NumberFormatException.
        double k = 0;
        String s1 = "";
        char[] c = new char[argByte.length];
        for (int i = 0; i < argByte.length; i++) {
            c[i] = (char) argByte[i];
            s1 = s1 + c[i];
        }
        k = Double.parseDouble(s1);

        return k;
    }

    /**
     * byte数组转换成二进制字符串
     * 
     * @param bytes
     *            将要转换的byte数组
     * @return result 转换后得到的二进制字符串
     */
    public static String byteToBinaryString(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        // Bits are stored most significant first across the whole array, so bit index k runs 0 to
        // 8n-1 and [0xA0] yields "10100000".
        BitSet bst = new BitSet((bytes.length) * 8);// 开辟一个二进制集
        int k = 0;
        // 设定二进制集的值
        for (int i = 0; i < bytes.length; i++) {
            int w = 8;
            while (w-- > 0) {
                // 如果对应的位不为0，将二进制集设1
                bst.set(k++, (bytes[i] & (1 << w)) != 0);
            }
        }
        // 遍历二进制集，按照1或0构造二进制字符串
        for (int i = 0; i < bytes.length * 8; i++) {
            if (bst.get(i))
                result.append("1");
            else
                result.append("0");
        }
        return result.toString();
    }

    /**
     * 二进制字符串转成byte数组
     * 
     * @param bitStr
     *            将要转换的二进制字符串
     * @return bos 转换后得到的byte数组
     */

    public static byte[] binaryStrToBytes(String bitStr) {
        // The length must be a multiple of 8; an empty string passes and yields an empty array.
        if ((bitStr.length() % 8) != 0) {
            throw new RuntimeException("所要转换的二进制字符串长度不是8的整数倍，转换失败");
        }
        char[] chars = bitStr.toCharArray();
        BitSet bst = new BitSet(chars.length);
        // Any character other than '0' or '1' prints a message and throws a RuntimeException.
        for (int i = 0; i < chars.length; i++) {
            switch (chars[i]) {
            case '0':
                bst.set(i, false);
                break;
            case '1':
                bst.set(i, true);
                break;
            default:
                System.out.println("二进制字符串含有0、1之外的其他字符");
                throw new RuntimeException("所要转换的二进制字符串含有0、1之外的字符，无法进行转换");
            }

        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] bytes = new byte[bitStr.length() / 8];
        // w walks 128, 64, ..., 1, so the first character of each group of eight is the most
        // significant bit. When w reaches 0 the byte is written and w resets, so "10100000" gives
        // 0xA0, reversing byteToBinaryString.
        int w = 128;
        int temp = 0;

        for (int i = 0; i < bitStr.length(); i++) {
            if (bst.get(i)) {
                temp = temp | w;
            }
            w = w >> 1;
            if (w == 0) {
                bos.write(temp);
                temp = 0;
                w = 128;
            }
        }
        return bos.toByteArray();
    }

    /**
     * byte数组转成一个字符串
     * 
     * @param b
     *            参与转换的byte数组
     * @return 转换后的字符串
     */
    public static String byteArrayToStr(byte[] b) {
        String s = "";
        for (int i = 0; i < b.length; i++) {
            // Signed decimal values are joined with no separator, e.g. [1, -1, 12] gives "1-112".
            s += ((int) b[i]);
        }
        return s;

    }

    /**
     * Map对象按照键值对的形式转化成jsonStr
     * 
     * @param map
     * @return jsonStr
     */
    public static String mapToJsonString(Map<String, String> map) {
        // A null map returns null and an empty map returns "{}"; entries follow the key set's
        // iteration order.
        if (map == null)
            return null;
        int index = 1;
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        Set<String> set = map.keySet();
        @SuppressWarnings("rawtypes")
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Object key = it.next();
            sb.append("\"");
            // Keys are written as they are, values are escaped, and a null value becomes a bare
            // null.
            sb.append(key.toString());
            sb.append("\"");
            sb.append(":");
            Object value = map.get(key);
            if (value == null) {
                sb.append("null");
            } else {
                sb.append("\"");
                sb.append(escapeJson(value.toString()));
                sb.append("\"");
            }
            // index counts entries written, so every entry except the last is followed by a comma.
            if (index != map.size()) {
                sb.append(",");
            }
            index++;

        }
        sb.append("}");
        return sb.toString();
    }

    private static String escapeJson(String s) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled too. For example, a"b becomes a\"b.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * jsonStr转成一个Map对象
     * 
     * @param jsonStr
     * @return map
     */
    public static Map jsonStrToMap(String jsonStr) {
        // Expects the shape mapToJsonString produces: the first and last characters are dropped as
        // braces without checking, and "{}" gives an empty map. Each key and value is also printed
        // to standard output.
        Map map = new HashMap();

        System.out.println("jsonStr = " + jsonStr + ";jsonStr.length = "
                + jsonStr.length());
        String s = jsonStr.substring(1, jsonStr.length() - 1);
        if (s.length() == 0) {
            return map;
        }
        // Splits only on commas followed by a quote, i.e. entry boundaries, so commas inside a
        // value are kept unless a quote directly follows them.
        String[] ss = s.split(",(?=\")");
        for (int i = 0; i < ss.length; i++) {
            System.out.println("key = " + ss[i].split("(?<=\"):", 2)[0].toString() + ";first.length = "
                    + ss[i].split("(?<=\"):", 2)[0].toString().length());
            System.out.println("value = " + ss[i].split("(?<=\"):", 2)[1].toString() + ";second.length = "
                    + ss[i].split("(?<=\"):", 2)[1].toString().length());
            // Splits at the first colon preceded by a quote with limit 2, so colons inside the
            // value survive; substring then strips the surrounding quotes from key and value.
            String first = ss[i].split("(?<=\"):", 2)[0].toString().substring(1,
                    ss[i].split("(?<=\"):", 2)[0].toString().length() - 1);
            String second = ss[i].split("(?<=\"):", 2)[1].toString().substring(1,
                    ss[i].split("(?<=\"):", 2)[1].toString().length() - 1);
            // An unquoted null becomes a null value. Otherwise each backslash-plus-character pair
            // is replaced by the character, undoing escapeJson: a\"b gives a"b.
            map.put(first, ss[i].split("(?<=\"):", 2)[1].equals("null") ? null
                    : second.replaceAll("\\\\(.)", "$1"));

        }
        return map;
    }

    /**
     * 将一个字符串的长度补齐成倍数16，若原来字符串的长度是倍数16，则返回原来的字符串
     * 
     * @param str
     * @return 补齐长度后的字符串
     */
    public static String addZeroRightToMod16Equal0(String str) {
        // Appends '0' until the length is a multiple of 16, so "ABC" becomes "ABC" plus 13 zeros;
        // an empty string is returned unchanged.
        if ((str.length() % 16) == 0) {
            return str;
        } else {
            StringBuffer tmpStr = new StringBuffer(str);
            while (tmpStr.length() % 16 != 0) {
                tmpStr.append("0");
            }
            return tmpStr.toString();
        }
    }

    /**
     * 将一个字符串的长度补齐成倍数16，若原来字符串的长度是倍数16，则返回原来的字符串
     * 
     * @param str
     * @return 补齐长度后的字符串
     */
    public static String addZeroLeftToMod16Equal0(String str) {
        if ((str.length() % 16) == 0) {
            return str;
        } else {
            StringBuffer tmpStr = new StringBuffer(str);
            // Prepends one '0' per pass into a new buffer, so "ABC" becomes 13 zeros followed by
            // "ABC".
            while (tmpStr.length() % 16 != 0) {
                StringBuffer a = new StringBuffer();
                a.append("0").append(tmpStr);
                tmpStr = a;
            }
            return tmpStr.toString();
        }
    }

    /**
     * 异或运算
     * 
     * @param src1
     *            运算数1
     * @param src2
     *            运算数2
     * @return 两个数的异或结果
     */
    public static int[] diffOr(int[] src1, int[] src2) {
        // The result length comes from src1, so src2 must be at least as long; extra elements of
        // src2 are ignored.
        int len = src1.length;
        int[] result = new int[len];
        for (int i = 0; i < len; i++) {
            result[i] = src1[i] ^ src2[i];
        }
        return result;
    }

    /**
     * 字节数组转换成整型(长度等于1)
     * 
     * @param byteArr
     * @return
     */
    public static int bytesToIntWhereLengthEqual1(byte[] byteArr) {
        // Reads the whole array's hex text as an unsigned number, e.g. [(byte) 0xFF] gives 255. An
        // empty array gives "" and parseInt throws NumberFormatException.
        int c = Integer.parseInt(bytesToHexString(byteArr), 16);
        return c;
    }

    /**
     * The first byte is an entry count, echoed as hex plus '#'. The leading bits of each entry's
     * first byte set its size: 0xxxxxxx takes 2 bytes, 10xxxxxx takes 1 and 11xxxxxx takes 3, each
     * written as hex plus '#'. For example, [0x02, 0x81, 0x05, 0x06] yields "02#81#0506#". Running
     * out of input throws ArrayIndexOutOfBoundsException from arraycopy.
     */
    public static String dealFlowCode(byte[] dataArr) {
        int pointer = 0;
        StringBuffer sb = new StringBuffer();
        byte[] cntArr = new byte[1];
        System.arraycopy(dataArr, pointer, cntArr, 0, cntArr.length);
        pointer += cntArr.length;
        sb.append(DataConverter.bytesToHexString(cntArr)).append("#");
        int cnt = bytesToIntWhereLengthEqual1(cntArr);
        for (int i = 0; i < cnt; i++) {
            byte[] tmp = new byte[1];
            System.arraycopy(dataArr, pointer, tmp, 0, tmp.length);
            String binStr = byteToBinaryString(tmp);
            // The three prefix checks cover every leading-bit pattern, so pointer advances on
            // every entry.
            if ("0".equals(binStr.substring(0, 1))) {
                // 取两个字节
                byte[] aData = new byte[2];
                System.arraycopy(dataArr, pointer, aData, 0, aData.length);
                sb.append(bytesToHexString(aData)).append("#");
                pointer += aData.length;
            } else if ("10".equals(binStr.substring(0, 2))) {
                // 取1个字节
                byte[] aData = new byte[1];
                System.arraycopy(dataArr, pointer, aData, 0, aData.length);
                sb.append(bytesToHexString(aData)).append("#");
                pointer += aData.length;

            } else if ("11".equals(binStr.substring(0, 2))) {
                // 取3个字节
                byte[] aData = new byte[3];
                System.arraycopy(dataArr, pointer, aData, 0, aData.length);
                sb.append(bytesToHexString(aData)).append("#");
                pointer += aData.length;
            }

        }
        return sb.toString();

    }

    public static byte[] intToHexBytes(int aInt) {
        byte[] temp = new byte[2];
        int i = 0;
        // Only the low 16 bits are kept, big-endian: 300 gives [0x01, 0x2C] and 70000 (0x11170)
        // gives [0x11, 0x70].
        temp[i++] = (byte) ((aInt & 0xff00) >> 8);
        temp[i++] = (byte) (aInt & 0xff);
        return temp;
    }

    public static byte[] subLength(byte[] dataArr) {
        // Drops the two-byte length prefix added by addLength; an input shorter than 2 gives a
        // negative size and throws NegativeArraySizeException.
        byte[] retArr = new byte[dataArr.length - 2];
        System.arraycopy(dataArr, 2, retArr, 0, retArr.length);
        return retArr;
    }

    public static byte[] addLength(byte[] dataArr) {
        byte[] retArr = new byte[dataArr.length + 2];
        // 两个字节的长度信息
        byte[] lenArr = intToHexBytes(dataArr.length);
        System.arraycopy(lenArr, 0, retArr, 0, lenArr.length);
        System.arraycopy(dataArr, 0, retArr, 2, dataArr.length);
        return retArr;
    }

    public static byte[] subByteArray(byte[] dataArr, int start, int end) {
        // end is exclusive. When start > end the input array itself is returned, not a copy, and
        // start == end gives an empty array.
        if (start > end) {
            return dataArr;
        }
        byte[] retArr = new byte[end - start];
        System.arraycopy(dataArr, start, retArr, 0, end - start);
        return retArr;
    }

    public static byte[] subByteArray(byte[] dataArr, int start) {
        // When start is past the end the input array itself is returned; start equal to the length
        // gives an empty array.
        if (start > dataArr.length) {
            return dataArr;
        }
        byte[] retArr = new byte[dataArr.length - start];
        System.arraycopy(dataArr, start, retArr, 0, dataArr.length - start);
        return retArr;
    }

    /**
     * Layout: a count byte, then per entry a style byte stored as two hex characters under
     * "styleCode", a length byte 0-255, and that many bytes decoded as GB2312 text under
     * "tipValue". For example, [0x01, 0x02, 0x00] gives one map with styleCode "02" and tipValue
     * "".
     */
    public static List<Map<String, Object>> dealShowModel(byte[] dataArr) {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        int pointer = 0;
        byte[] cntArr = new byte[1];
        System.arraycopy(dataArr, pointer, cntArr, 0, cntArr.length);
        pointer += cntArr.length;

        int cnt = bytesToIntWhereLengthEqual1(cntArr);
        for (int i = 0; i < cnt; i++) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            byte[] typeArr = new byte[1];
            System.arraycopy(dataArr, pointer, typeArr, 0, typeArr.length);
            pointer += typeArr.length;

            paramMap.put("styleCode", bytesToHexString(typeArr));

            byte[] lenArr = new byte[1];
            System.arraycopy(dataArr, pointer, lenArr, 0, lenArr.length);
            pointer += lenArr.length;
            int len = bytesToIntWhereLengthEqual1(lenArr);

            byte[] paramArr = new byte[len];
            System.arraycopy(dataArr, pointer, paramArr, 0, paramArr.length);
            pointer += paramArr.length;
            // pointer has already moved past the text, so if GB2312 is unsupported the map just
            // lacks tipValue and later entries still line up.
            try {
                paramMap.put("tipValue", new String(paramArr, "GB2312"));
            } catch (UnsupportedEncodingException e) {

            }
            mapList.add(paramMap);
        }
        return mapList;
    }

    /**
     * 将字符串补齐给定字符串的长度
     * 
     * @param str
     * @param length
     * @return
     */
    public static String addFlast(String str, int length) {
        // Appends 'F' until the requested length: "123" with length 6 gives "123FFF". A string
        // already at or over the length is returned unchanged.
        if (str.length() > length) {
            return str;
        }
        while (str.length() < length) {
            str = str + "F";
        }
        return str;
    }

    /**
     * Same as addFlast but pads with '0', e.g. "12" with length 4 gives "1200".
     */
    public static String addFlastZero(String str, int length) {
        if (str.length() > length) {
            return str;
        }
        while (str.length() < length) {
            str = str + "0";
        }
        return str;
    }

    /**
     * 将二进制数组拼接起来
     * @param head
     * @param tail
     * @return
     */
    public static byte[] append(byte[] head, byte[] tail){
        byte[] dst = null;
        // A null head gives a copy of tail; tail must not be null. A new array is always returned.
        if(head == null){
            dst = new byte[tail.length];
            System.arraycopy(tail, 0, dst, 0, tail.length);
        }else{
            dst = new byte[head.length+tail.length];
            System.arraycopy(head, 0, dst, 0, head.length);
            System.arraycopy(tail, 0, dst, head.length, tail.length);
        }
        return dst;
    }
    
    /**
     * 将字符串数组拼接起来
     * @param head
     * @param tail
     * @return
     */
    public static String[] stringArrayAppend(String[] head, String[] tail){
        String[] dst = null;
        // Same joining rule as append; the String references are copied, not the strings.
        if(head == null){
            dst = new String[tail.length];
            System.arraycopy(tail, 0, dst, 0, dst.length);
        }else{
            dst = new String[head.length+tail.length];
            System.arraycopy(head, 0, dst, 0, head.length);
            System.arraycopy(tail, 0, dst, head.length, tail.length);
        }
        return dst;
    }

    public static byte[] addZeroRightToMod8(byte[] dataArr) {
        byte[] temp = new byte[1];temp[0] = 0x00;
        // An array whose length is already a multiple of 8, including an empty one, is returned as
        // the same object. Otherwise one zero byte is appended per pass, so 13 bytes become 16
        // after three copies.
        if(dataArr.length%8 == 0){
            return dataArr;
        }
        while(dataArr.length%8 != 0){
            dataArr = copyarray(dataArr,temp);
        }
        return dataArr;
    }
    
    /**
     * 将两个数组的内容拷贝到一个数组中
     * @param a
     * @param b
     * @return
     */
    public static byte[] copyarray(byte[] a, byte[] b) {
        // Joins a then b into a new array; unlike append, neither argument may be null.
        byte[] temp = new byte[a.length + b.length];
        System.arraycopy(a, 0, temp, 0, a.length);
        System.arraycopy(b, 0, temp, a.length, b.length);
        return temp;
    }

    /**
     * 将字符串按照指定长度不足，右补空格（指定length和GBK编码一致的情况下）
     * @param sourceStr
     * @param length
     * @return
     */
    public static String addSpaceRight(String sourceStr, int length) throws  UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append(sourceStr);
        // Length is measured in GBK bytes, where a Chinese character takes two bytes, so "中A" (3
        // bytes) with length 5 gets two spaces. A string already that long is returned unchanged.
        while(sb.toString().getBytes("GBK").length < length){
            sb.append(" ");
        }
        return sb.toString();
    }

}
