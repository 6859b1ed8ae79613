package com.welbera.smartpos.ped;

/**
 * MAC计算结果对象类，包含结果和KSN（可为Null）
 */
public class MACResult {

    /**
     * Both fields stay null until set. KSN may stay null for results that carry none.
     */
    private String MAC;
    private String KSN;

    public MACResult() {
    }
    
    /**
     * 根据{@link com.welbera.data.bean.MACResult}构造一个{@link com.welbera.smartpos.ped.MACResult}对象
     * @param MSuMACResult{@link com.welbera.data.bean.MACResult}对象
     */
    MACResult(com.welbera.data.bean.MACResult MSuMACResult) {
    	// The source is dereferenced without a check, so a null argument throws
    	// NullPointerException. The other converting constructor behaves the same way.
    	MAC =MSuMACResult.getMAC();
    	KSN =MSuMACResult.getKSN();
    }


    /**
     * 根据{@link com.evretec.smartposapi.ped.MACResult}构造一个{@link com.welbera.smartpos.ped.MACResult}对象
     * @param MSoMACResult{@link com.evretec.smartposapi.ped.MACResult}对象
     */
    public MACResult(com.evretec.smartposapi.ped.MACResult MSoMACResult){
    	MAC = MSoMACResult.getMAC();
    	KSN = MSoMACResult.getKSN();
    }
    
    /**
     * 获取MAC计算结果值
     * @return MAC计算结果值
     */
    public String getMAC() {
        return MAC;
    }

    /**
     * 设置MAC计算结果值
     * @param MAC MAC计算结果值
     */
    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    /**
     * 获取KSN
     * @return KSN
     */
    public String getKSN() {
        return KSN;
    }

    /**
     * 设置KSN
     * @param KSN KSN
     */
    public void setKSN(String KSN) {
        this.KSN = KSN;
    }

    @Override
    public String toString() {
        return "MACResult [MAC=" + MAC + ", KSN=" + KSN + "]";
    }
}
