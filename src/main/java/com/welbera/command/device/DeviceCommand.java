/*
 * Builds command frames for a connected device and decodes its replies: each public method pairs a
 * two-byte command code with a parameter buffer, sends it through the Transfer singleton with a
 * timeout, and turns the response parameters into a DeviceInfo, string, flag or byte array. Most
 * methods throw SDKException with the device's response code unless it matches the OK code; a few
 * return false, null or the raw code instead. Firmware update is the one stateful feature:
 * startUpdateByData and updateAppFromStream each start a worker thread that loops downloadData,
 * sendDataPacket and dealResult through three stages (start, fixed-size data chunks, MD5 digest).
 * Those stages share the step, offset, progress and exist fields of the single instance, and
 * isDownloading keeps a second update from starting while one runs. Several replies carry
 * variable-length fields, each preceded by a two-byte length.
 */
package com.welbera.command.device;

import android.util.Log;

import com.welbera.command.SdkRunnable;
import com.welbera.command.Transfer;
import com.welbera.command.CommandCodec;
import com.welbera.data.bean.DeviceInfo;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.SDKException;
import com.welbera.smartposapi.callback.OnUpdateCallback;
import com.welbera.utils.LengthUtil;
import com.welbera.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceCommand extends CommandCodec {
    private static final String TAG = DeviceCommand.class.getSimpleName();

    /**
     * Created lazily by getInstance. Because callers share this one object, the update fields
     * declared further down are shared by every caller too.
     */
    private static DeviceCommand instance = null;

    String firstText = "";
    String secondText = "";

    /**
     * Synchronized so two threads making the first call at the same moment cannot each create an
     * instance.
     */
    public static synchronized DeviceCommand getInstance() {
        if (instance == null) {
            instance = new DeviceCommand();
        }
        return instance;
    }

    /**
     * 读取设备的基本信息
     *
     * @return 设备信息数据
     * @throws SDKException
     */
    public DeviceInfo getDeviceInfo() throws SDKException {
        // Uses Transfer.TRANS_TYPE_SEND_READ as the transfer mode. Callers needing another mode
        // use the overload.
        return getDeviceInfo(Transfer.TRANS_TYPE_SEND_READ);
    }

    /**
     * 读取设备的基本信息，按指定的传输方式发送
     */
    public DeviceInfo getDeviceInfo(int transType) throws SDKException {
        // The timeout is fixed at 2000 ms and only the transfer mode is chosen by the caller. A
        // non-OK response code becomes an SDKException before any parsing starts.
        byte[] cmdBuffer = new byte[]{(byte) 0xF1, 0x01};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 2000, transType);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        DeviceInfo info = new DeviceInfo();
        byte[] retData = result.getParams();
        byte[] dest;

        // The reply is walked with a running offset. It begins with a 12-byte serial field padded
        // with zero bytes, which trimNullBytes removes before the bytes are turned into text.
        dest = new byte[12];
        System.arraycopy(retData, 0, dest, 0, 12);
        info.setTermSN(StringUtil.byteToStr(trimNullBytes(dest)));
        int offset = 12;

        info.setPrivatize(StringUtil.byte2HexStr(new byte[]{retData[offset]}));
        offset++;
        // A two-byte length is rendered as hex text and then parsed in base 10, so each byte's hex
        // digits act as decimal digits: bytes 0x00 0x20 give 20, not 32. A nibble above 9 makes
        // parseInt throw NumberFormatException.
        int value = Integer.parseInt(StringUtil.byte2HexStr(new byte[]{retData[offset], retData[offset + 1]}));
        offset += 2;
        // A zero length consumes only the two length bytes and leaves the app version unset. This
        // same rule holds for every length-prefixed field below.
        if (value > 0) {
            dest = new byte[value];
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setAppVersion(StringUtil.byteToStr(dest));
        }

        // A fixed 10-byte field, stored as hex text rather than decoded characters.
        dest = new byte[10];
        System.arraycopy(retData, offset, dest, 0, dest.length);
        offset += dest.length;
        info.setRetain(StringUtil.byte2HexStr(dest));

        info.setDeviceStatus(retData[offset]);
        offset += 1;

        // A fixed 64-byte firmware version field. Like the serial, it is cut at its first zero
        // byte.
        dest = new byte[64];
        System.arraycopy(retData, offset, dest, 0, dest.length);
        offset += dest.length;
        Log.d(TAG, "firmwareVersion1 = " + dest);
        info.setFirmwareVersion(StringUtil.byteToStr(trimNullBytes(dest)));
        Log.d(TAG, "firmwareVersion2 = " + info.getFirmwareVersion());

        // Java evaluates the two retData[offset++] operands left to right. The first byte is
        // therefore the high-order half of the length, and offset ends two past where it started,
        // the same result as the explicit "+ 2" used earlier.
        value = Integer.parseInt(StringUtil.byte2HexStr(new byte[]{retData[offset++], retData[offset++]}));
        if (value > 0) {
            dest = new byte[value];
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setSelfTestVersion(StringUtil.byteToStr(dest));
        }

        value = Integer.parseInt(StringUtil.byte2HexStr(new byte[]{retData[offset++], retData[offset++]}));
        if (value > 0) {
            dest = new byte[value];
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setCSN(StringUtil.byteToStr(dest));
        }

        value = Integer.parseInt(StringUtil.byte2HexStr(new byte[]{retData[offset++], retData[offset++]}));
        if (value > 0) {
            dest = new byte[value];
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setKSN(StringUtil.byteToStr(dest));
        }

        // Product and manufacturer IDs are fixed two-byte fields kept as hex text, with no length
        // prefix.
        dest = new byte[2];
        System.arraycopy(retData, offset, dest, 0, dest.length);
        offset += dest.length;
        info.setProductID(StringUtil.byte2HexStr(dest));

        dest = new byte[2];
        System.arraycopy(retData, offset, dest, 0, dest.length);
        offset += dest.length;
        info.setManufacturerID(StringUtil.byte2HexStr(dest));

        value = Integer.parseInt(StringUtil.byte2HexStr(new byte[]{retData[offset++], retData[offset++]}));
        if (value > 0) {
            dest = new byte[value];
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setProduceSN(StringUtil.byteToStr(dest));
        }

        value = Integer.parseInt(StringUtil.byte2HexStr(new byte[]{retData[offset++], retData[offset++]}));
        if (value > 0) {
            dest = new byte[value];
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setAppVersionCompileTime(StringUtil.byteToStr(dest));
        }

        // The boot version is decoded with byteToGBK, while the earlier text fields use byteToStr.
        value = Integer.parseInt(StringUtil.byte2HexStr(new byte[]{retData[offset++], retData[offset++]}));
        if (value > 0) {
            dest = new byte[value];
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setBootVersion(StringUtil.byteToGBK(dest));
        }

        // Every field up to the boot version is required. A reply that ends sooner makes an array
        // index or System.arraycopy throw an out-of-bounds exception. From here on, fields are
        // optional, and the method returns what it has once the reply runs out.
        if (retData.length < offset + 2) {
            return info;
        }

        value = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{retData[offset++], retData[offset++]}));
        if (value > 0) {
            dest = new byte[value];
            // The address is stored only when all of its declared bytes are present. A truncated
            // address is dropped, and no later field is read.
            if (retData.length < offset + value) {
                return info;
            }
            System.arraycopy(retData, offset, dest, 0, value);
            offset += value;
            info.setDeviceBlueAddress(StringUtil.byteToGBK(dest));
        }

        // The hardware version is the last field: four bytes as hex text, read only when at least
        // four bytes remain.
        if (retData.length - offset < 4) {
            return info;
        }
        dest = new byte[4];
        if (retData.length < offset + dest.length) {
            return info;
        }
        System.arraycopy(retData, offset, dest, 0, dest.length);
        offset += dest.length;
        info.setHardwareVersion(StringUtil.byte2HexStr(dest));
        return info;
    }

    /**
     * Reads fixed character positions: month abbreviation at 1-3, day at 5-6 (trimmed and
     * zero-padded, so " 5" becomes "05"), year at 8-11, hour at 13-14 and minute at 16-17. It
     * rebuilds them as year, month number, day, hour, minute with no separators. Input shorter
     * than 18 characters throws StringIndexOutOfBoundsException, and a non-numeric day throws
     * NumberFormatException.
     */
    private String formatBuildDate(String strDateString) {
        StringBuffer buffer = new StringBuffer();
        String month = strDateString.substring(1, 4);
        String day = String.format(Locale.US, "%02d", Integer.valueOf(strDateString.substring(5, 7).trim()));
        String year = strDateString.substring(8, 12);
        String hour = strDateString.substring(13, 15);
        String min = strDateString.substring(16, 18);

        return buffer.append(year).append(monthToNumber(month)).append(day).append(hour).append(min).toString();
    }

    /**
     * Maps a three-letter English month abbreviation to "01".."12". Matching is case-sensitive,
     * and any other text yields "00".
     */
    private String monthToNumber(String month) {
        String mon = "00";
        switch (month) {
            case "Jan":
                mon = "01";
                break;
            case "Feb":
                mon = "02";
                break;
            case "Mar":
                mon = "03";
                break;
            case "Apr":
                mon = "04";
                break;
            case "May":
                mon = "05";
                break;
            case "Jun":
                mon = "06";
                break;
            case "Jul":
                mon = "07";
                break;
            case "Aug":
                mon = "08";
                break;
            case "Sep":
                mon = "09";
                break;
            case "Oct":
                mon = "10";
                break;
            case "Nov":
                mon = "11";
                break;
            case "Dec":
                mon = "12";
                break;
        }
        return mon;
    }

    /**
     * 在第一个'\0'处截断字节缓冲区，若无'\0'则返回全部内容
     */
    private byte[] trimNullBytes(byte[] sourceBytes) {
        // Example: {0x41, 0x42, 0x00, 0x43} gives a two-byte result. An empty input or a leading
        // zero byte gives an empty array.
        int lastEl = sourceBytes.length;
        for (int i = 0; i < sourceBytes.length; i++) {
            if (sourceBytes[i] == 0) {
                lastEl = i;
                break;
            }
        }

        byte[] ret = new byte[lastEl];
        System.arraycopy(sourceBytes, 0, ret, 0, lastEl);

        return ret;
    }

    /**
     * 设置单字节系统标识
     *
     * @param position 标识对应的字节位置
     * @param flags    标识值
     * @return 设置是否成功
     * @throws SDKException
     */
    public boolean setByteFlags(byte position, byte flags) throws SDKException {
        // Sends the position and flag value as two raw bytes with a 5000 ms timeout. Success is
        // reported by returning true; any other response code throws.
        byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x02};
        byte[] paramsBuffer = new byte[]{position, flags};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        return true;
    }

    /**
     * 设置16比特系统标识
     *
     * @param config0 位域0
     * @param config1 位域1
     * @param config2 位域2
     * @param config3 位域3
     * @return 设置是否成功
     * @throws SDKException
     */
    public boolean setShortParams(int config0, int config1, int config2, int config3) throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x01};

        // Each int is cast to short, so only its low 16 bits are sent: 70000 becomes 4464 (70000 -
        // 65536).
        byte[] config0Buffer = StringUtil.shortToByteArrayTwo((short) config0);
        byte[] config1Buffer = StringUtil.shortToByteArrayTwo((short) config1);
        byte[] config2Buffer = StringUtil.shortToByteArrayTwo((short) config2);
        byte[] config3Buffer = StringUtil.shortToByteArrayTwo((short) config3);

        // The four two-byte values are packed back to back in argument order into 8 bytes. Each
        // appandFIXEDBuffer call returns the offset the next call writes at.
        byte[] configBuffer = new byte[4 * 2];
        int offset = 0;
        offset = appandFIXEDBuffer(configBuffer, offset, config0Buffer);
        offset = appandFIXEDBuffer(configBuffer, offset, config1Buffer);
        offset = appandFIXEDBuffer(configBuffer, offset, config2Buffer);
        appandFIXEDBuffer(configBuffer, offset, config3Buffer);

        // This command gets a 10-second timeout, longer than the other setters here.
        RespResult result = Transfer.getInstance().translate(cmdBuffer, configBuffer, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        return true;
    }

    /**
     * 获取指定电池的电池电压
     *
     * @param batteryIndex 电池索引
     * @return 电池电压值
     * @throws SDKException
     */
    public String getVoltage(int batteryIndex) throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x0F};
        byte[] indexBuffer = new byte[]{(byte) batteryIndex};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, indexBuffer, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // The reply is text holding an integer, with zero bytes stripped. It is divided by 1000
        // and formatted to two decimals with US symbols, so the separator is always a dot: "3712"
        // becomes 3.712 and then "3.71". Non-numeric text throws NumberFormatException, and a
        // reply with no parameters returns null.
        if (result.getParams() != null) {
            String voltage = StringUtil.byteToStr(result.getParams()).replace("\0", "");
            float volt = Integer.parseInt(voltage) / 1000f;
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            return df.format(volt);
        }
        return null;
    }

    /**
     * 解析返回结果的状态字节
     *
     * @param result 请求返回结果
     * @return 状态字节0x00对应0、0x01对应1、0xFF对应2、其他对应3
     */
    private int parseStatus(RespResult result) throws SDKException {
        // Java bytes are signed, so a reply byte of 0xFF compares equal to -1 here. Empty
        // parameters throw ArrayIndexOutOfBoundsException.
        byte status = result.getParams()[0];
        Log.i("RespResult", StringUtil.byte2HexStr(status));
        if (status == 0) {
            return 0;
        } else if (status == 1) {
            return 1;
        } else if (status == -1) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * 发送数据更新设备软件
     *
     * @param data             更新文件数据
     * @param onUpdateCallback 更新回调
     */
    public void startUpdateByData(final byte[] data, final OnUpdateCallback onUpdateCallback) {
        // Returns without any callback while isDownloading is set. The flag itself is set here,
        // before the worker starts, and cleared by the worker when it finishes.
        synchronized (this) {
            if (isDownloading) {
                return;
            }
            isDownloading = true;
        }
        // The update runs on a new thread, so this method returns at once. Results arrive only
        // through the callback: onProgress while chunks are sent, then either onEndUpdate or
        // onError.
        new Thread(new SdkRunnable() {
            @Override
            public void run() {
                try {
                    // Empty input clears isDownloading before returning, so a later update can
                    // start.
                    if (data == null || data.length == 0) {
                        isDownloading = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "File data is null");
                        }
                        return;
                    }
                    // The clone gives the worker its own copy, so later changes to the caller's
                    // array cannot alter the bytes being sent or the digest computed from them.
                    byte[] buffer = data.clone();
                    // Shared update state is reset before the first packet. step 1 sends the start
                    // packet, and offset and progress count from the beginning of the buffer.
                    exist = false;
                    step = 1;
                    progress = 0;
                    offset = 0;
                    isDownloading = true;

                    // Each pass sends one packet. The loop ends when dealResult moves step past 3
                    // after the digest is accepted, or when exist is set by a missing reply, a
                    // step mismatch or a non-"00" code.
                    while (true) {

                        downloadData(buffer, onUpdateCallback);
                        Log.d(TAG, "step = " + step + " isExist = " + exist);
                        if (step > 3) {
                            break;
                        }
                        if (exist) {
                            break;
                        }
                    }

                    // Only an accepted digest packet sets progress to 100, so onEndUpdate(true)
                    // means all three stages completed. Any early stop reports false.
                    isDownloading = false;
                    if (onUpdateCallback != null) {
                        if (progress == 100) {
                            onUpdateCallback.onEndUpdate(true);
                        } else {
                            onUpdateCallback.onEndUpdate(false);
                        }
                    }
                } catch (SDKException sdkex) {
                    // A device error code from sendDataPacket reaches the callback unchanged.
                    // Other failures, such as a reply too short for dealResult to index, are
                    // reported under "Other error".
                    sdkex.printStackTrace();
                    isDownloading = false;
                    if (onUpdateCallback != null) {
                        onUpdateCallback.onError(sdkex.getErrCode(), sdkex.getMessage());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isDownloading = false;
                    if (onUpdateCallback != null) {
                        onUpdateCallback.onError("Other error", ex.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 数据流更新
     *
     * @param inputStream      设备更新文件的输入流
     * @param onUpdateCallback 更新回调
     */
    public void updateAppFromStream(final InputStream inputStream, final OnUpdateCallback onUpdateCallback) {
        // This log reads isDownloading outside the lock, so the value shown can already be stale.
        Log.d(TAG, "updateApp: isDownload = " + isDownloading);
        synchronized (this) {
            if (isDownloading) {
                return;
            }
            isDownloading = true;
        }

        new Thread(new SdkRunnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateApp: begin update...");
                try {
                    if (inputStream == null) {
                        isDownloading = false;
                        Log.d(TAG, "updateApp: input stream is null");
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
                        }
                        return;
                    }
                    Log.d(TAG, "updateApp: getUpdateData...");
                    // readStreamFully returns null on an IOException. The check below then reports
                    // that case with the same "File data is null" error as an empty stream.
                    byte[] buffer = readStreamFully(inputStream);
                    Log.d(TAG, "updateApp: has get update data...");
                    if (buffer == null || buffer.length == 0) {
                        isDownloading = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "File data is null");
                        }
                        return;
                    }
                    // The same reset as in startUpdateByData. The buffer here is already a fresh
                    // array from readStreamFully, so it is not cloned.
                    exist = false;
                    step = 1;
                    progress = 0;
                    offset = 0;
                    isDownloading = true;

                    while (true) {
                        Log.d(TAG, "updateApp: before download data...");
                        downloadData(buffer, onUpdateCallback);
                        Log.d(TAG, "updateApp: step = " + step + " isExist = " + exist);

                        if (step > 3) {
                            break;
                        }

                        if (exist) {
                            break;
                        }
                    }
                    isDownloading = false;
                    if (onUpdateCallback != null) {
                        if (progress == 100) {
                            onUpdateCallback.onEndUpdate(true);
                        } else {
                            onUpdateCallback.onEndUpdate(false);
                        }
                    }
                } catch (SDKException sdkex) {
                    sdkex.printStackTrace();
                    Log.d(TAG, "updateApp: SDKException is " + sdkex.getMessage());
                    isDownloading = false;
                    if (onUpdateCallback != null) {
                        onUpdateCallback.onError(sdkex.getErrCode(), sdkex.getMessage());
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "updateApp: Exception is " + ex.getMessage());
                    ex.printStackTrace();
                    isDownloading = false;
                    if (onUpdateCallback != null) {
                        onUpdateCallback.onError("Other error", ex.getMessage());
                    }
                }
            }
        }).start();
        // Logged as soon as the worker starts, before the update has done any work.
        Log.d(TAG, "updateApp: exit now.");
    }

    /**
     * Bytes sent per stage-2 packet. Only the last packet can be shorter.
     */
    private int blockSize = 2000;
    /**
     * Last percentage reported through onProgress (0-100). It only ever increases during an
     * update.
     */
    private int progress = 0;
    /**
     * Index of the next unsent byte of the update buffer. It is distinct from the local offset
     * variables in the parsing methods.
     */
    private int offset = 0;
    /**
     * Set to stop the update loop early. Each worker clears it before its first packet.
     */
    private boolean exist = false;
    /**
     * Update stage: 1 start, 2 data chunks, 3 digest. Any value above 3 means the digest was
     * accepted.
     */
    private int step;
    /**
     * Volatile so the getter and the unsynchronized log see the worker's writes. Only the start
     * methods test and set it under the lock.
     */
    private volatile boolean isDownloading = false;

    /**
     * Polling this lets callers avoid starting an update that would be silently ignored.
     */
    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * 下载数据
     *
     * @param file     更新文件数据
     * @param callback 更新回调
     */
    private void downloadData(byte[] file, OnUpdateCallback callback) throws SDKException {
        Log.d(TAG, "downloadData: step = " + step);
        byte[] result = null;
        // A step outside 1-3 leaves result null, which sets exist. The update loop normally exits
        // on step > 3 before that can happen.
        switch (step) {
            case 1:
                result = sendDataPacket(1, null);
                break;
            case 2:
                byte[] buffer;
                // Example with a 4500-byte file: packets of 2000 and 2000 bytes, then 4000 + 2000
                // > 4500 selects 4500 % 2000 = 500. When the length is an exact multiple of
                // blockSize, offset reaches file.length after a full chunk and dealResult moves to
                // step 3 first, so this branch never gets a zero length.
                if (offset + blockSize > file.length) {
                    buffer = new byte[(file.length % blockSize)];
                    System.arraycopy(file, offset, buffer, 0, buffer.length);
                    offset += buffer.length;
                } else {
                    buffer = new byte[blockSize];
                    System.arraycopy(file, offset, buffer, 0, buffer.length);
                    offset += buffer.length;
                }
                result = sendDataPacket(2, buffer);
                break;
            case 3:
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The digest covers the whole buffer, not just the last chunk.
                md.update(file, 0, file.length);

                byte[] data = md.digest();
                String strMD5 = "";
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
                // each byte becomes exactly two lowercase digits (0x0A → "10a" → "0a"). That gives
                // a 32-character string.
                for (byte aData : data) {
                    strMD5 += Integer.toString((aData & 0xff) + 0x100, 16).substring(1);
                }

                result = sendDataPacket(3, StringUtil.hexStr2Bytes(strMD5));
                break;

        }
        // sendDataPacket throws on a non-OK code, so a null here means an OK reply with no
        // parameters. It ends the loop as a failed update.
        if (result == null) {
            exist = true;
        } else {
            Log.d(TAG, "downloadData: before dealResult");
            dealResult(file, result, callback);
            Log.d(TAG, "downloadData: after dealResult");
        }
    }

    private byte[] readStreamFully(InputStream inputStream) {
        byte[] bout = null;
        try {
            // Data is collected in a 1,024,000-byte array. A longer stream makes System.arraycopy
            // throw an out-of-bounds exception, which is not an IOException and so leaves this
            // method.
            bout = new byte[1024 * 1000];
            int offSet = 0;
            int numRead = 0;
            while (numRead != -1) {
                byte[] buffer = new byte[1024];
                numRead = inputStream.read(buffer, 0, buffer.length);
                if (numRead > 0) {
                    System.arraycopy(buffer, 0, bout, offSet, numRead);
                    offSet += numRead;
                }
            }
            // The result is trimmed to exactly the bytes read, so an empty stream returns a
            // zero-length array rather than null.
            byte[] empty = new byte[offSet];
            System.arraycopy(bout, 0, empty, 0, offSet);
            bout = empty;

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            bout = null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bout;
    }

    /**
     * 分包传输数据
     *
     * @param step           传输阶段
     * @param subcontractBuf 分包数据
     * @return 控制单元返回的数据
     */
    private byte[] sendDataPacket(int step, byte[] subcontractBuf) throws SDKException {
        // The step parameter shadows the field and becomes the first parameter byte. The data
        // follows from index 1 through appendLLVARBuffer.
        byte[] cmdBuffer = new byte[]{0x1D, 0x09};
        byte[] paramsBuffer;
        // The buffer holds the step byte plus two bytes beyond the data. With no data, only those
        // three bytes are sent.
        if (subcontractBuf == null) {
            paramsBuffer = new byte[3];
        } else {
            paramsBuffer = new byte[subcontractBuf.length + 3];
        }
        paramsBuffer[0] = (byte) step;
        appendLLVARBuffer(paramsBuffer, 1, subcontractBuf);


        // Each packet gets a 6000 ms timeout, and 3 is passed as the fourth translate argument.
        // The other update packets use the same values.
        int timeout = 6000;
        byte recallTimes = 3;
        RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, timeout, recallTimes);
        // Throwing here ends the worker's loop and sends the response code to onError.
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        return result.getParams();
    }


    /**
     * 分包数据传输，解析控制单元返回数据
     *
     * @param file     文件数据
     * @param result   传输结果，用来解析控制单元的返回
     * @param callback 返回结果回调
     */
    private void dealResult(byte[] file, byte[] result, OnUpdateCallback callback) {
        // The reply echoes the stage in byte 0 and carries a two-character code in bytes 1-2.
        // Fewer than three bytes throws ArrayIndexOutOfBoundsException.
        byte stepRes = result[0];
        byte[] resData = new byte[]{result[1], result[2]};
        String retCode = new String(resData);
        if ("00".equals(retCode)) {
            // A reply for a different stage than the one just sent stops the update.
            if (stepRes != step) {
                exist = true;
                return;
            }
            // The digest was accepted. Progress jumps to 100, and the step++ in the else branch
            // below moves step to 4, which ends the loop.
            if (step == 3) {
                progress = 100;
                if (callback != null) {
                    callback.onProgress(100);
                }
            }
            // During stage 2, step advances only once offset reaches the end of the buffer. Until
            // then each accepted chunk may raise the percentage.
            if (step == 2) {
                if (offset == file.length) {
                    step++;
                } else {
                    // Integer percentage of bytes sent. With 4500 bytes, chunks give 2000*100/4500
                    // = 44 and then 88. The final chunk switches to step 3 without a progress
                    // call, so 100 comes only from the digest stage.
                    int downloadProcess = offset * 100 / file.length;

                    if (downloadProcess > progress) {
                        if (callback != null) {
                            callback.onProgress(downloadProcess);
                        }
                        progress = downloadProcess;
                    }
                }
            } else {
                // Stage 1 and stage 3 each take a single accepted packet.
                step++;
            }
        } else {
            // Any code other than "00" stops the update. It is reported as onEndUpdate(false), not
            // as onError.
            exist = true;
        }
    }

    /**
     * 重启设备
     *
     * @return 重启是否成功
     * @throws SDKException
     */
    public boolean resetDevice() throws SDKException {
        // Sends the command with no parameters. True means only that the device returned the OK
        // code.
        byte[] cmdBuffer = new byte[]{(byte) 0xFE, 0x05};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        return true;
    }

    /**
     * 获取控制单元返回的CheckNumber
     *
     * @return CheckNumber
     * @throws SDKException
     */
    public String getCheckNumber() throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0xFC, 0x01};
        // Any OK reply that has parameters returns them as hex text. An empty or missing reply
        // gives "" rather than an exception.
        RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 2000, 3);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        if (result.getParams() != null && result.getParams().length > 0) {
            String ret = StringUtil.bytesToHexString(result.getParams());
            Log.d(TAG, "getCheckNumber: ret-->" + ret);
            return ret;
        } else {
            return "";
        }
    }

    /**
     * 刷方实体加密，返回8个域，通信数据序列如下
     * 1、PN；2、SN；3、RANDOM；4、IMEI； 5、TAMPER-TIMESTAMP； 6、TAMPER-CODE；7、FIRMWARE-VERSION； 8、SHA（TINFO）
     *
     * @return 对应数域，失败时返回null
     * @throws SDKException
     */
    public Map<String, byte[]> getSpEncryptResult(String str1, String str2) throws SDKException, IOException {
        byte[] cmdBuffer = new byte[]{(byte) 0xFC, 0x05};
        // Both strings are encoded with the platform default charset. Each one is written after
        // its own two-byte length from LengthUtil.len2LLVAR, first str1 and then str2.
        byte[] b1 = str1.getBytes();
        byte[] b2 = str2.getBytes();
        ByteArrayOutputStream boStream = new ByteArrayOutputStream();
        boStream.write(LengthUtil.len2LLVAR(b1.length));
        boStream.write(b1);
        boStream.write(LengthUtil.len2LLVAR(b2.length));
        boStream.write(b2);
        byte[] boBody = boStream.toByteArray();
        Map<String, byte[]> map = new HashMap<>();
        Log.d(TAG, "boBody-->" + StringUtil.bytesToHexString(boStream.toByteArray()));
        RespResult result = Transfer.getInstance().translate(cmdBuffer, boBody, 20000, 0);
        Log.i(TAG, "getRespCode-->" + result.getRespCode());
        // Unlike most methods here, a non-OK code returns null instead of throwing.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            byte[] result_b = result.getParams();
            Log.d(TAG, "SP Encrypt-result_b-->" + StringUtil.bytesToHexString(result.getParams()));
            String[] names = new String[]{"PN", "SN", "RANDOM", "IMEI", "TAMPER-TIMESTAMP",
                    "TAMPER-CODE", "FIRMWARE-VERSION", "SHA(TINFO)"};

            int offset = 0;
            // Eight fields are read in order, each as a two-byte length followed by that many
            // bytes. Lengths use the same hex-text, base-10 parse as getDeviceInfo, so 0x01 0x00
            // means 100 bytes. A reply shorter than the declared fields throws an out-of-bounds
            // exception.
            for (int i = 0; i < 8; i++) {
                byte[] lensrc = new byte[2];
                System.arraycopy(result_b, offset, lensrc, 0, lensrc.length);
                offset += lensrc.length;
                String lens16 = StringUtil.bytesToHexString(lensrc);
                int len10 = Integer.parseInt(lens16);
                byte[] dest = new byte[len10];
                System.arraycopy(result_b, offset, dest, 0, dest.length);
                offset += dest.length;
                // Fields are stored under the names above. A HashMap does not keep insertion
                // order, so callers should look fields up by name rather than iterate.
                map.put(names[i], dest);
            }
        } else {
            return null;
        }
        return map;
    }

    /**
     * 刷方提交配对
     *
     * @return 响应码
     * @throws SDKException
     */
    public String submitSpPair(byte[] str1, byte[] str2) throws SDKException, IOException {
        // Builds the same two length-prefixed fields as getSpEncryptResult, but takes raw bytes,
        // so no charset is involved.
        byte[] cmdBuffer = new byte[]{(byte) 0xFC, 0x06};
        byte[] paramsBuffer;
        byte[] b1 = str1;
        byte[] b2 = str2;
        ByteArrayOutputStream boStream = new ByteArrayOutputStream();
        boStream.write(LengthUtil.len2LLVAR(b1.length));
        boStream.write(b1);
        boStream.write(LengthUtil.len2LLVAR(b2.length));
        boStream.write(b2);
        paramsBuffer = boStream.toByteArray();
        RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 20000, 0);
        // The response code is returned without being checked. The caller must compare it with the
        // OK code itself.
        return result.getRespCode();
    }

    /**
     * 设置参数
     *
     * @param paramsCode  参数索引
     * @param paramsValue 参数值
     * @return 设置是否成功
     * @throws SDKException
     */
    public boolean setStringParam(byte paramsCode, String paramsValue) throws SDKException {

        byte[] cmdBuffer = new byte[]{(byte) 0xFF, 0x01};

        // The value is encoded as GBK.
        byte[] value = StringUtil.str2bytesGBK(paramsValue);
        int len = value == null ? 0 : value.length;
        // Layout: parameter code at index 0, two length bytes at 1-2, value from index 3. A
        // two-byte value produces a 5-byte buffer.
        byte[] buffer = new byte[1 + len + 2];

        buffer[0] = paramsCode;
        System.arraycopy(LengthUtil.len2LLVAR(len), 0, buffer, 1, 2);
        System.arraycopy(value, 0, buffer, 2 + 1, len);

        RespResult result = Transfer.getInstance().translate(cmdBuffer, buffer, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        return true;
    }

    /**
     * 获取设备的某一项参数
     *
     * @param paramsCode 参数索引
     * @return 对应的参数值
     * @throws SDKException
     */
    public String getStringParam(byte paramsCode) throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0xFF, 0x02};
        // A single byte selects the parameter. The reply starts with a two-byte length that
        // LengthUtil.llvar2Len decodes, and the value follows from index 2.
        byte[] paramsBuffer = new byte[]{paramsCode};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        if (result.getParams() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
        }

        byte[] retData = result.getParams();
        byte[] dest = new byte[2];
        System.arraycopy(retData, 0, dest, 0, dest.length);

        int len = LengthUtil.llvar2Len(dest[0], dest[1]);
        dest = new byte[len];
        System.arraycopy(retData, 2, dest, 0, dest.length);

        // Decoded as GBK, matching the encoding used by setStringParam.
        return StringUtil.byteToGBK(dest);
    }

    /**
     * 设置开关参数
     *
     * @param outputType 参数值
     * @return 设置是否成功
     * @throws SDKException
     */
    public boolean setSwitch(int outputType) throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0xF1, 0x04};

        // Only the low 8 bits of outputType are sent.
        byte[] paramsBuffer = new byte[]{(byte) outputType};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 5000, 0);
        // Failure is reported by returning false, not by throwing.
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode());
    }

    /**
     * 设置设备的时钟
     *
     * @param dateTime 14位时间字符串
     * @return 设置是否成功，长度不符时返回false
     * @throws SDKException
     */
    public boolean setDateTime(String dateTime) throws SDKException {
        // Only the length is checked before sending. Any 14-character string goes to the device as
        // its default-charset bytes, and any other length (or null) returns false without
        // contacting the device.
        if (dateTime != null && dateTime.length() == 14) {
            byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x04};
            byte[] paramsBuffer = dateTime.getBytes();
            RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 2000, 0);
            if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
                throw new SDKException(result.getRespCode());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取设备的时钟
     *
     * @return 设备返回的时间字符串
     * @throws SDKException
     */
    public String getDateTime() throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x05};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // The reply bytes become a String in the platform default charset, with no length or
        // format check.
        return new String(result.getParams());
    }

    /**
     * 获取设备ID
     *
     * @return 4字节设备ID的十六进制字符串
     * @throws SDKException
     */
    public String getDeviceId() throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0xF1, 0x06};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        // The reply must be exactly 4 bytes. Anything else, including an OK reply with no
        // parameters, throws COMMUNICATE_ERROR_OTHER.
        if (result.getParams() != null && result.getParams().length == 4) {
            return StringUtil.byte2HexStr(result.getParams());
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
        }
    }


    /**
     * 读取设备状态标识
     *
     * @return 当前设备的状态标识
     * @throws SDKException
     */
    public byte getStatusByte() throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0xF1, 0x07};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        if (result.getParams() == null || result.getParams().length <= 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
        } else {
            // Returned as a signed Java byte, so 0x80 arrives as -128.
            return result.getParams()[0];
        }
    }


    /**
     * 读设备状态位
     *
     * @param position 状态位位置
     * @return 设备返回0时为true
     * @throws SDKException
     */
    public boolean checkStatusFlag(int position) throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x12};
        byte[] paramsBuffer = new byte[]{(byte) position};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        boolean status = false;
        // Only a first reply byte of 0 yields true. Every other value yields false.
        byte retStatus = result.getParams()[0];
        switch (retStatus) {
            case 0:
                status = true;
                break;
        }
        return status;
    }

    /**
     * 发送echo数据，设备返回指定的数据
     *
     * @param textData 数据内容
     * @return echo数据
     * @throws SDKException
     */
    public byte[] sendEchoCommand(byte[] textData) throws SDKException {
        // Null and empty input are both rejected before anything is sent.
        if (textData == null || textData.length <= 0) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdBuffer = new byte[]{0x1D, 0x0A};
        byte[] params = new byte[textData.length + 2];
        appendLLVARBuffer(params, 0, textData);

        Log.d(TAG, "Send>> Cmd = [" + StringUtil.byte2HexStr(cmdBuffer)
                + "], Param = [" + StringUtil.byte2HexStr(params) + "]");
        // Sent with translateForEcho, which takes no timeout argument, unlike the translate calls
        // elsewhere.
        RespResult result = Transfer.getInstance().translateForEcho(cmdBuffer, params, 0);
        Log.d(TAG, "Receive>> Cmd = [" + StringUtil.byte2HexStr(result.getRespCmd())
                + "], Param = [" + StringUtil.byte2HexStr(result.getParams()) + "]");
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // Returns only the payload of the length-prefixed reply that starts at index 0.
        return getLLVARBuffer(result.getParams(), 0).data;
    }


    /**
     * 开启关闭串口调试日志
     *
     * @param isOpen true：开启调试日志，false：关闭
     * @return 开启/关闭结果
     */
    public boolean openSpLog(boolean isOpen) {
        Log.d(TAG, "openSpLog: isOpen = " + isOpen);
        // The flag goes to the device as one byte, 1 or 0.
        int isOpenState = isOpen ? 1 : 0;
        Log.d(TAG, "openSpLog: status = " + isOpenState);

        byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x0B};
        byte[] paramsBuffer = new byte[]{(byte) isOpenState};
        try {
            RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 3000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
                Log.d(TAG, "openSpLog: exit with success.");
                return true;
            }
        } catch (Exception ex) {
            // Exceptions are swallowed, so a transfer failure and a rejected command both return
            // false.
            ex.printStackTrace();
        }

        Log.d(TAG, "openSpLog: exit with failed.");
        return false;
    }

    /**
     * 查看当前设备串口日志状态
     *
     * @return 指定日志状态
     */
    public boolean isSpLogOpen() {
        Log.d(TAG, "isSpLogOpen: called... ");
        boolean retState = false;
        try {
            byte[] cmdBuffer = new byte[]{(byte) 0x1D, 0x0C};
            RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 3000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
                // Only a first reply byte of exactly 1 counts as open. Any other value, a non-OK
                // code or an exception gives false.
                byte isOpenState = result.getParams()[0];
                Log.d(TAG, "isSpLogOpen: exit with success, isOpenState = " + isOpenState);
                retState = isOpenState == 1;
                return retState;
            }
        } catch (Exception ex) {
            Log.d(TAG, "isSpLogOpen: exception occurs, " + ex.getMessage());
            ex.printStackTrace();
        }

        Log.d(TAG, "isSpLogOpen: exit with failed.");
        return retState;
    }

    /**
     * 验证校验码是否正确
     *
     * @param checkNumber 校验值
     * @return 校验码是否正确
     * @throws SDKException
     */
    public boolean verifyCode(byte checkNumber) throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0xF1, 0x10};
        byte[] paramsBuffer = new byte[]{checkNumber};

        // The single check byte is sent with a 2000 ms timeout and 3 as the fourth translate
        // argument, the same values getCheckNumber uses.
        RespResult result = Transfer.getInstance().translate(cmdBuffer, paramsBuffer, 2000, 3);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        byte[] params = result.getParams();
        if (params == null || params.length <= 0) {
            return false;
        } else {
            // True only when the first reply byte is 0. An OK reply with no parameters counts as a
            // failed check, not an error.
            return params[0] == 0;
        }
    }

    /**
     * 透明传输数据，返回透传内容的处理结果
     *
     * @param data 传输数据
     * @return 返回数据处理结果
     * @throws SDKException
     */
    public byte[] sendDataAndGetReply(byte[] data) throws SDKException {

        // Only null is rejected. An empty array is sent as a length field with no payload.
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] cmdBuffer = new byte[]{(byte) 0x6F, 0x01};
        byte[] params = new byte[data.length + 2];
        appendLLVARBuffer(params, 0, data);

        RespResult result = Transfer.getInstance().translate(cmdBuffer, params, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        byte[] retData = result.getParams();
        // A reply of one byte or less returns null. Anything longer is read as a length-prefixed
        // payload starting at index 0.
        if (retData == null || retData.length <= 1) {
            return null;
        }

        return getLLVARBuffer(retData, 0).data;
    }

    /**
     * 获取当前控制单元的状态
     *
     * @return 状态
     * @throws SDKException
     */
    public CommandFrame getTerminalStatus() throws SDKException {
        byte[] cmdBuffer = new byte[]{(byte) 0x7F, 0x01};
        RespResult result = Transfer.getInstance().translate(cmdBuffer, null, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        byte[] params = result.getParams();
        CommandFrame retFrame = new CommandFrame();
        // An OK reply without parameters is reported as code 0xFF with no data.
        if (params == null || params.length <= 0) {
            retFrame.setCode((byte) 0xFF);
        } else {
            retFrame.setCode(params[0]);
            // After the status byte, the rest of the reply is a length-prefixed payload starting
            // at index 1.
            byte[] data = getLLVARBuffer(params, 1).data;
            retFrame.setData(data);
        }
        return retFrame;
    }

    /**
     * 校验数据
     *
     * @param data 待校验数据
     * @return 校验是否通过
     * @throws SDKException
     */
    public boolean verifyData(byte[] data) throws SDKException {
        // Data is wrapped as a length-prefixed payload, as in sendDataAndGetReply.
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdBuffer = new byte[]{(byte) 0xFF, 0x0C};
        byte[] params = new byte[data.length + 2];
        appendLLVARBuffer(params, 0, data);

        RespResult result = Transfer.getInstance().translate(cmdBuffer, params, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }

        byte[] retData = result.getParams();
        CommandFrame retFrame = new CommandFrame();
        if (retData == null || retData.length <= 0) {
            return false;
        } else {
            // A first reply byte of 0 means the data passed. Any other value, or an empty reply,
            // returns false.
            return retData[0] == 0;
        }
    }

}
