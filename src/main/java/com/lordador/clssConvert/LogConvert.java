/*
 * Extracts one transaction log record from TLV bytes into a LogInfo. Date and time become hex
 * strings, the two amounts are decoded from BCD, and the codes and ATC are copied as raw bytes. A
 * tag that is absent leaves the LogInfo default for its field.
 */
package com.lordador.clssConvert;

import com.lordador.tlv.Tlv;
import com.lordador.tlv.TlvUnit;
import com.lordador.util.HexDump;

public class LogConvert {
    private LogInfo logInfo = null;

    /**
     * Reads each byte as two decimal digits, high nibble first: {0x00,0x12,0x34} gives 1234. A
     * nibble above 9 is added at its own value, so 0x1A gives 1*10+10 = 20. Inputs longer than
     * nine bytes can exceed the range of a long.
     */
    long bcd_to_long(byte[] data)
    {
        long ret = 0, x;
        for(int i = 0; i < data.length; i++){
            x = (data[i]>>4)&0x0f;
            ret = ret * 10 + x;
            x = data[i]&0x0f;
            ret = ret * 10 + x;
        }
        return ret;
    }
    public LogConvert(byte[] data)
    {
        Tlv tlv = new Tlv();
        tlv.parse(data);
        logInfo = new LogInfo();
        TlvUnit tmp = tlv.find(0x9A);
        if (tmp != null) {
            logInfo.setDate(HexDump.toHexString(tmp.getValue()));
        }
        tmp = tlv.find(0x9F21);
        if (tmp != null) {
            logInfo.setTime(HexDump.toHexString(tmp.getValue()));
        }
        tmp = tlv.find(0x9F02);
        if (tmp != null) {
            logInfo.setAmount(bcd_to_long(tmp.getValue()));
        }
        tmp = tlv.find(0x9F03);
        if (tmp != null) {
            logInfo.setOtherAmount(bcd_to_long(tmp.getValue()));
        }
        tmp = tlv.find(0x9F1A);
        if (tmp != null) {
            logInfo.setCountryCode(tmp.getValue());
        }
        tmp = tlv.find(0x5F2A);
        if (tmp != null) {
            logInfo.setCurrencyCode(tmp.getValue());
        }
        tmp = tlv.find(0x9C);
        if (tmp != null) {
            // Only the first byte of 9C is kept.
            logInfo.setTransType(tmp.getValue()[0]);
        }
        tmp = tlv.find(0x9F36);
        if (tmp != null) {
            logInfo.setATC(tmp.getValue());
        }
    }

    public LogInfo getLogInfo()	{ return logInfo; }
}
