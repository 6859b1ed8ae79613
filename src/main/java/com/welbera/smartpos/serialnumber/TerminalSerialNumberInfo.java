package com.welbera.smartpos.serialnumber;

import java.util.Arrays;

/**
 * 终端序列号信息实体类
 *  Terminal serial number information entity class
 */
public class TerminalSerialNumberInfo {

    /**
     * 标识成功；
     * Indicates success
     */
    public final static byte SUCCESS = 0;

    /**
     * 标识失败即未获取当前信息
     * The identification fails, that is, the current information is not obtained
     */
    public final static byte GET_FAIL = (byte) 0x01;

    /**
     * 标识失败
     * Indicates failure
     */
    public final static byte FAIL = (byte) 0xff;
    /**
     * 0表示成功，非0表示失败
     * 0 means success, non 0 means failure
     */
    private byte ret = (byte) 0xFF;
    /**
     * 终端序列号
     * Terminal serial number
     */
    private String SN = null;
    /**
     * 终端型号
     * Terminal model
     */
    private String terminalModel = null;
    /**
     * SN后加指定长度的随机数
     * After SN, a fixed length random number is added
     */
    private byte[] random = null;

    /**
     * ret starts at FAIL (0xFF), and SN, terminalModel and random start as null until set.
     */
    public TerminalSerialNumberInfo() {
        super();
    }

    /**
     * Package-private; callers must pass a non-null source, since any getter call on null throws.
     * random takes whatever array getRandom returns.
     */
    TerminalSerialNumberInfo(com.welbera.data.bean.TusnInfo evretecTerminalSerialNumberInfo) {
        super();
        this.ret = evretecTerminalSerialNumberInfo.getRet();
        this.SN = evretecTerminalSerialNumberInfo.getSN();
        this.terminalModel = evretecTerminalSerialNumberInfo.getTerminalModel();
        this.random = evretecTerminalSerialNumberInfo.getRandom();
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public byte[] getRandom() {
        return random;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public byte getRet() {
        return ret;
    }

    public void setRet(byte ret) {
        this.ret = ret;
    }

    /**
     * random is printed element by element, or as "null" when unset.
     */
    @Override
    public String toString() {
        return "TerminalSerialNumberInfo{" +
                "ret=" + ret +
                ", SN='" + SN + '\'' +
                ", terminalModel='" + terminalModel + '\'' +
                ", random=" + Arrays.toString(random) +
                '}';
    }
}
