/*
 * Collects the settings for one AID as a kernel uses them: the AID bytes, the kernel ID, a
 * partial-match flag, up to four ClssConfigData blocks indexed by data type, and a raw kernel
 * configuration byte array. ClssKernelApi stores it with AidWrite and returns it from AidRead and
 * AidReadAll.
 */
package com.lordador.clsskernel;

/**
 * 非接内核所需配置信息
 */
public class ClssConfig {

    /**
     * 应用标识
     */
    private byte[] aid;
    /**
     * 内核标识
     */
    private int kernelID;
    /**
     * 应用选择指示器
     */
    private boolean partialMatch;
    /**
     * 非接触配置信息数组
     */
    private ClssConfigData[] configData = null;
    /**
     * 内核配置表，由于部分内核有些配置无法在配置信息表内显示，因此通过字符串形式配置内核配置信息
     */
    private byte[] kernelConfig;

    public byte[] getAid() {
        return this.aid;
    }

    public int getKernelID() {
        return this.kernelID;
    }

    public boolean getPartialMatch() {
        return this.partialMatch;
    }

    public ClssConfigData getConfigData(int i) {
        // Returns null both when no block has been set yet and when i is 4 or more.
        return (this.configData != null && i < this.configData.length ? this.configData[i] : null);
    }

    /**
     * 根据传入的aid数据设置AID
     *
     * @param aid aid参数
     */
    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    /**
     * 设置内核ID
     */
    public void setKernelID(int kernelID) {
        this.kernelID = kernelID;
    }

    /**
     * 设置应用选择指示器
     */
    public void setPartialMatch(boolean partialMatch) {
        this.partialMatch = partialMatch;
    }

    /**
     * 设置配置信息
     *
     * @param dataType   配置信息类型，小于4时有效
     * @param configData ClssConfigData类型数据
     */
    public void setConfigData(int dataType, ClssConfigData configData) {
        // 初始化
        if (this.configData == null) {
            // The array is created on the first call with a fixed size of 4, so only types 0 to 3
            // can ever hold a block.
            this.configData = new ClssConfigData[4];
        }
        // A type of 4 or more is dropped without any error, but the array is still created; for
        // example, setConfigData(5, d) leaves four null slots.
        if (dataType < 4) {
            this.configData[dataType] = configData;
        }
    }

    public byte[] getKernelConfig() {
        return this.kernelConfig;
    }

    public void setKernelConfig(byte[] kernelConfig) {
        this.kernelConfig = kernelConfig;
    }
}
