/*
 * Serializable record of one IC card transaction log entry, with date, time and amounts all kept
 * as strings. The transaction type is held twice, as the raw int and as a text description, and no
 * setter ties the two together, so callers must set both to keep them consistent.
 */
package com.welbera.smartposapi.bean;

import java.io.Serializable;

public class ICCardLog implements Serializable {

    /**
     * Fixed at 1 so serialized logs stay readable while the field set stays compatible; changing
     * it makes older serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;
    /*交易日期,yyyyMMdd*/
    private String transDate;
    /*交易时间，HHmmss*/
    private String transTime;
    /*交易金额*/
    private String transAmount;
    /*返现金额*/
    private String otherAmount;
    /*终端国家代码*/
    private String termCountryCode;
    /*交易货币代码*/
    private String transCurrencyCode;
    /*商户名称*/
    private String merchantName;
    /*交易类型-原始，根据不同类型转为字符串类型描述*/
    private int transTypeInt;
    /*交易类型-字符串的类型描述*/
    private String transType;
    /*流水号*/
    private String transCount;

    public int getTransTypeInt() {
        return transTypeInt;
    }

    /**
     * Does not update transType; the text form must be set separately.
     */
    public void setTransTypeInt(int transTypeInt) {
        this.transTypeInt = transTypeInt;
    }

    public String getTransDate() {
        return transDate;
    }

    /**
     * The field comment asks for yyyyMMdd, but the value is stored without any format check.
     */
    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getTransAmount() {
        return transAmount;
    }

    /**
     * The amount is stored as given, with no parsing or format check.
     */
    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getTermCountryCode() {
        return termCountryCode;
    }

    public void setTermCountryCode(String termCountryCode) {
        this.termCountryCode = termCountryCode;
    }

    public String getTransCurrencyCode() {
        return transCurrencyCode;
    }

    public void setTransCurrencyCode(String transCurrencyCode) {
        this.transCurrencyCode = transCurrencyCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTransCount() {
        return transCount;
    }

    public void setTransCount(String transCount) {
        this.transCount = transCount;
    }
}
