/*
 * Holds the options for one PIN entry, and every setter returns this so calls can be chained.
 * Unset values default to online entry, a timeout of 60 and isCustomizePinpad false, with zero or
 * null for the rest.
 */
package com.welbera.middleware.emvl2lib;

public class EmvPinParam {
    //pan 卡号
    private String pan;
    //是否联机 false-脱机
    private boolean isOnline = true;
    //pin限制长度
    private int[] pinLimit;
    //pin超时时长
    private int timeout = 60;

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Defaults to true, so callers that want offline entry must call this with false.
     */
    public EmvPinParam setOnline(boolean online) {
        isOnline = online;
        return this;
    }

    public String getPan() {
        return pan;
    }

    public EmvPinParam setPan(String pan) {
        this.pan = pan;
        return this;
    }

    public int[] getPinLimit() {
        return pinLimit;
    }

    /**
     * The array is kept as given, with no check on its length or values.
     */
    public EmvPinParam setPinLimit(int[] pinLimit) {
        this.pinLimit = pinLimit;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public EmvPinParam setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * The fields read by these accessors are declared after the methods, which Java allows.
     */
    public String getPromptString() {
        return promptString;
    }

    public EmvPinParam setPromptString(String promptString) {
        this.promptString = promptString;
        return this;
    }

    public int getKeysType() {
        return keysType;
    }

    public EmvPinParam setKeysType(int keysType) {
        this.keysType = keysType;
        return this;
    }

    public int getPinAlgMode() {
        return pinAlgMode;
    }

    public EmvPinParam setPinAlgMode(int pinAlgMode) {
        this.pinAlgMode = pinAlgMode;
        return this;
    }

    public byte[] getRandom() {
        return random;
    }

    /**
     * Stores the caller's array itself, so later edits to it show through.
     */
    public EmvPinParam setRandom(byte[] random) {
        this.random = random;
        return this;
    }

    public int getDesType() {
        return desType;
    }

    public EmvPinParam setDesType(int desType) {
        this.desType = desType;
        return this;
    }

    /**
     * The getter is named isRandomKeyNum while the field is randomKeyNum, and both default to
     * false.
     */
    public boolean isRandomKeyNum() {
        return randomKeyNum;
    }

    public EmvPinParam setRandomKeyNum(boolean randomKeyNum) {
        this.randomKeyNum = randomKeyNum;
        return this;
    }

    public boolean isCustomizePinpad() {
        return isCustomizePinpad;
    }

    public EmvPinParam setCustomizePinpad(boolean customizePinpad) {
        isCustomizePinpad = customizePinpad;
        return this;
    }

    //pin提示
    private String promptString;
    // 密钥类型
    private int keysType;
    // pin算法
    private int pinAlgMode;
    // 随机数
    private byte[] random;
    // des类型
    private int desType;
    // 是否随机键盘
    private boolean randomKeyNum;
    // 是否是自定义密码键盘
    private boolean isCustomizePinpad = false;
    // 密钥序号
    private int keyId;

    /**
     * Returns 0 when setKeyId was never called.
     */
    public int getKeyId() {
        return keyId;
    }

    public EmvPinParam setKeyId(int keyId) {
        this.keyId = keyId;
        return this;
    }
}
