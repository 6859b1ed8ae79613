/*
 * Holds one decoded transaction log entry and formats it for display. toString gives a multi-line
 * report with the codes and ATC in hex, and toSimpleString gives date, time and amount on one
 * line.
 */
package com.lordador.clssConvert;

import com.lordador.util.HexDump;

public class LogInfo {
    private String	date;
    private String	time;
    /**
     * Both amounts are kept as the BCD-decoded whole numbers. The formatters print the last two
     * digits as decimals.
     */
    private long	amount;
    private long	otherAmount;
    private byte[] 	currencyCode;
    private byte[] 	countryCode;
    /**
     * transType is a signed byte, so toString prints values above 0x7F as negative numbers, for
     * example 0x88 as -120.
     */
    private byte	transType;
    private byte[] 	ATC;

    public void setATC(byte[] ATC) {
        this.ATC = ATC;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCountryCode(byte[] countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrencyCode(byte[] currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public byte getTransType() {
        return transType;
    }

    public long getAmount() {
        return amount;
    }

    public byte[] getATC() {
        return ATC;
    }

    public byte[] getCountryCode() {
        return countryCode;
    }

    public byte[] getCurrencyCode() {
        return currencyCode;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        // amount/100, amount/10%10 and amount%10 build a two-decimal value: 12345 prints as 123.45
        // and 5 as 0.05.
        return "交易日期:" + date + "\r\n" +
                "交易时间" + time + "\r\n" +
                "交易金额:" + amount/100 + "." + amount/10%10 + amount%10 + "元" + "\r\n" +
                "货币代码:" + HexDump.toHexString(currencyCode) + "\r\n" +
                "国家代码:" + HexDump.toHexString(countryCode) + "\r\n" +
                "交易类型代码:" + (int)transType + "\r\n" +
                "交易ATC:" + HexDump.toHexString(ATC);
    }
    public String toSimpleString() {
        // Uses the same two-decimal amount format as toString. A date or time that was never set
        // prints as null.
        return "交易时间:" + date + " " + time + " " + "交易金额:" + amount/100 + "." + amount/10%10 + amount%10 + "元";
    }
}
