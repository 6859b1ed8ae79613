/*
 * Holds one application's terminal parameters for the native kernel: EmvApi.addAid and
 * addAidByType take it in, and getAid, readFirstAid and readNextAid return it. The constructor
 * sets the identifier, selection indicator and version, grouped setters fill the rest, and getters
 * hand back what was stored. Setters keep array references as given, so later changes to a
 * caller's array show through, and anything never set stays null or zero.
 */
package com.welbera.middleware.emvl2lib;

public class EmvAid {
    private byte[] aid;
    private byte appSelIndicator;
    private byte[] appVer;
    /**
     * A byte flag rather than a boolean, and it stays 0 unless setIsSupportOnlinePin is called.
     */
    private byte isSupportOnlinePin;
    /**
     * Set only together with thresholdValue, through setRandomTransactionParam.
     */
    private byte maxTargetPercent;
    private byte targetPercent;
    private byte[] termTTQ;
    private byte[] termRiskManager;
    /**
     * The three tac arrays are set together by setTac, and passing null for one leaves that field
     * null.
     */
    private byte[] tacDefault;
    private byte[] tacOnline;
    private byte[] tacDenial;
    private byte[] defaultDDOL;
    private byte[] thresholdValue;
    /**
     * Filled only by setLimit, whose argument order (floor, ec, cl, clOffline, cvm) differs from
     * the field order here; all are byte arrays, so a swapped argument still compiles.
     */
    private byte[] floorLimit;
    private byte[] clOfflineLimit;
    private byte[] cvmLimit;
    private byte[] ecLimit;
    private byte[] clLimit;
    /**
     * These five, along with termTTQ and termRiskManager, are written only by setTermAbilities in
     * a single call.
     */
    private byte[] transcurrcode;
    private byte[] termcountrycode;
    private byte[] cap;
    private byte[] addcap;
    private byte type;
    //非必要项
    private byte[] MirTTPMCap;

    /**
     * set aid
     *
     * @param aid
     * @param appSelIndicator
     * @param appVer
     */
    public EmvAid(byte[] aid, byte appSelIndicator, byte[] appVer) {
        // Nothing is checked, so a null array or an array of any length is kept as it is.
        this.aid = aid;
        this.appSelIndicator = appSelIndicator;
        this.appVer = appVer;
    }

    /**
     * set tac
     *
     * @param tacDefault
     * @param tacOnline
     * @param tacDenial
     */
    public void setTac(byte[] tacDefault, byte[] tacOnline, byte[] tacDenial) {
        this.tacDefault = tacDefault;
        this.tacOnline = tacOnline;
        this.tacDenial = tacDenial;
    }

    /**
     * set limit
     *
     * @param floorLimit
     * @param ecLimit
     * @param clLimit
     * @param clOfflineLimit
     * @param cvmLimit
     */
    public void setLimit(byte[] floorLimit, byte[] ecLimit, byte[] clLimit, byte[] clOfflineLimit, byte[] cvmLimit) {
        this.floorLimit = floorLimit;
        this.ecLimit = ecLimit;
        this.clLimit = clLimit;
        this.clOfflineLimit = clOfflineLimit;
        this.cvmLimit = cvmLimit;
    }

    /**
     * set defaultDDOL
     *
     * @param defaultDDOL
     */
    public void setDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    /**
     * set random
     *
     * @param thresholdValue
     * @param maxTargetPercent
     * @param targetPercent
     */
    public void setRandomTransactionParam(byte[] thresholdValue, byte maxTargetPercent, byte targetPercent) {
        // Both percentages are stored as signed bytes, so values above 127 read back negative
        // through the getters.
        this.thresholdValue = thresholdValue;
        this.maxTargetPercent = maxTargetPercent;
        this.targetPercent = targetPercent;
    }

    /**
     * set TermAbilities
     *
     * @param transcurrcode
     * @param termcountrycode
     * @param cap
     * @param addcap
     * @param type
     * @param termTTQ
     * @param termRiskManager
     */
    public void setTermAbilities(byte[] transcurrcode, byte[] termcountrycode, byte[] cap, byte[] addcap, byte type, byte[] termTTQ, byte[] termRiskManager) {
        // transcurrcode, termcountrycode, cap and addcap are byte arrays in a row, so a swap among
        // them compiles and goes unnoticed.
        this.transcurrcode = transcurrcode;
        this.termcountrycode = termcountrycode;
        this.cap = cap;
        this.addcap = addcap;
        this.type = type;
        this.termTTQ = termTTQ;
        this.termRiskManager = termRiskManager;
    }

    /**
     * 设置是否支持联机密码
     *
     * @param isSupportOnlinePin 是否支持联机密码
     */
    public void setIsSupportOnlinePin(byte isSupportOnlinePin) {
        this.isSupportOnlinePin = isSupportOnlinePin;
    }

    /**
     * 设置TTPM能力
     *
     * @param MirTTPMCap
     */
    public void setAidMirTTPMCap(byte[] MirTTPMCap) {
        // This class offers no getter for the value stored here.
        this.MirTTPMCap = MirTTPMCap;
    }

    /**
     * get aid
     *
     * @return
     */
    public byte[] getAid() {
        // Returns the stored array itself, so a caller that edits it changes this object.
        return aid;
    }

    /**
     * getAppSelIndicator
     *
     * @return
     */
    public byte getAppSelIndicator() {
        return appSelIndicator;
    }

    /**
     * getMaxTargetPercent
     *
     * @return
     */
    public byte getMaxTargetPercent() {
        return maxTargetPercent;
    }

    /**
     * getTargetPercent
     *
     * @return
     */
    public byte getTargetPercent() {
        return targetPercent;
    }

    /**
     * getAppVer
     *
     * @return
     */
    public byte[] getAppVer() {
        return appVer;
    }

    /**
     * getclLimit
     *
     * @return
     */
    public byte[] getClLimit() {
        return clLimit;
    }

    /**
     * getDefaultDDOL
     *
     * @return
     */
    public byte[] getDefaultDDOL() {
        return defaultDDOL;
    }

    /**
     * getEcLimit
     *
     * @return
     */
    public byte[] getEcLimit() {
        return ecLimit;
    }

    /**
     * getClOfflineLimit
     *
     * @return
     */
    public byte[] getClOfflineLimit() {
        return clOfflineLimit;
    }

    /**
     * getCvmLimit
     *
     * @return
     */
    public byte[] getCvmLimit() {
        return cvmLimit;
    }

    /**
     * getFloorLimit
     *
     * @return
     */
    public byte[] getFloorLimit() {
        return floorLimit;
    }

    /**
     * getTacDefault
     *
     * @return
     */
    public byte[] getTacDefault() {
        return tacDefault;
    }

    /**
     * getTacDenial
     *
     * @return
     */
    public byte[] getTacDenial() {
        return tacDenial;
    }

    /**
     * getTacOnline
     *
     * @return
     */
    public byte[] getTacOnline() {
        return tacOnline;
    }

    /**
     * getThresholdValue
     *
     * @return
     */
    public byte[] getThresholdValue() {
        return thresholdValue;
    }

    /**
     * getTranscurrcode
     *
     * @return
     */
    public byte[] getTranscurrcode() {
        return transcurrcode;
    }

    /**
     * getTermcountrycode
     *
     * @return
     */
    public byte[] getTermcountrycode() {
        return termcountrycode;
    }

    public byte[] getCap() {
        return cap;
    }

    public byte[] getAddcap() {
        return addcap;
    }

    /**
     * The single byte passed to setTermAbilities, or 0 if that was never called.
     */
    public byte getType() {
        return type;
    }

    public byte[] gettermTTQ() {
        return termTTQ;
    }

    /**
     * Returns the raw byte, since no boolean view exists, so callers compare it themselves.
     */
    public byte getIsSupportOnlinePin() {
        return isSupportOnlinePin;
    }

    /**
     * Null until setTermAbilities has been called.
     */
    public byte[] getTermRiskManager() {
        return termRiskManager;
    }
}
