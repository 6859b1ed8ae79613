/*
 * Turns one AID configuration record, given as TLV bytes or their hex text, into a ClssConfig.
 * AidConvertEx parses the TLV list and moves the AID, kernel ID, partial-match flag, limits, TTQ
 * and DF23 option bits into the config and its config data. Each tag it consumes is deleted from
 * the list. The tags that remain are packed into the kernel config blob, which AidPacket later
 * parses and extends with the fields it rebuilds.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssConfig;
import com.lordador.clsskernel.ClssConfigData;
import com.lordador.tlv.Tlv;
import com.lordador.tlv.TlvUnit;
import com.lordador.util.HexDump;

public class AidConvert {
    private ClssConfig  aid = null;

    public AidConvert(String data)
    {
        byte[]  _data = HexDump.hexStringToByteArray(data);
        AidConvertEx(_data);
    }

    public AidConvert(byte[] data)
    {
        AidConvertEx(data);
    }

    /**
     * If the first byte has no bit of mask 0xD0 set, the ID is that one byte. Otherwise it
     * needs three bytes, read high byte first, so {0x42,0x01,0x02} gives 0x420102. Fewer than
     * three bytes gives 0.
     */
    private int getKernelID(byte[] kernelID)
    {
        int ret;
        // Both operands are promoted from byte to int, so only the 0xD0 bits of the first byte
        // decide. For example, 0x02 gives a one-byte ID, while 0x42 has bit 0x40 set and needs
        // three bytes.
        if ((kernelID[0] & (byte)0xD0) == 0)
            ret = kernelID[0] & 0xFF;
        else
        {
            if (kernelID.length < 3)
                ret = 0;
            else
                ret = ((kernelID[0] & 0xFF) << 16) | ((kernelID[1] & 0xFF) << 8) | (kernelID[2] & 0xFF);
        }
        return ret;
    }

    public void AidConvertEx(byte[] data)
    {
        ClssConfig  config = new ClssConfig();
        ClssConfigData  configData = new ClssConfigData();
        Tlv     tlv = new Tlv();
        int cfgBits = 0;

        tlv.parse(data);

        // Each mapped tag is deleted after it is read, so the blob packed at the end holds only
        // tags that have no field of their own.
        TlvUnit tlvUnit = tlv.find(0x9F06);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            config.setAid(tlvUnit.getValue());
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0x9F06);
        }
        tlvUnit = tlv.find(0x9F2A);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            config.setKernelID(getKernelID(tlvUnit.getValue()));
            tlv.deleteFirstTag(0x9F2A);
        }
        tlvUnit = tlv.find(0xDF01);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            // Only the first value byte is tested. 0x00 gives partial match; any other value gives
            // exact match.
            config.setPartialMatch(tlvUnit.getValue()[0] == 0x00);
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0xDF01);
        }
        tlvUnit = tlv.find(0xDF23);
        // DF23 is read only when it is exactly two bytes long, low byte first: {0x05,0x02} gives
        // 0x0205, which sets bits 0x01, 0x04 and 0x200. Any other length leaves cfgBits at 0 and
        // keeps the tag in the remaining TLVs.
        if ((tlvUnit != null) && (tlvUnit.getLen() == 2)) {
            cfgBits = (tlvUnit.getValue()[0] & 0xFF) | ((tlvUnit.getValue()[1] & 0xFF) << 8);
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0xDF23);
        }
        tlvUnit = tlv.find(0x9F1B);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            configData.setTermFloorLimit(tlvUnit.getValue());
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0x9F1B);
        }
        tlvUnit = tlv.find(0xDF20);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            configData.setClssTransLimit(tlvUnit.getValue());
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0xDF20);
        }
        tlvUnit = tlv.find(0xDF19);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            configData.setClssFloorLimit(tlvUnit.getValue());
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0xDF19);
        }
        tlvUnit = tlv.find(0xDF21);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            configData.setCvmRequiredLimit(tlvUnit.getValue());
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0xDF21);
        }
        tlvUnit = tlv.find(0x9F66);
        if ((tlvUnit != null) && (tlvUnit.getLen() > 0)) {
            configData.setTTQ(tlvUnit.getValue());
            // 删除此TLV，rebuild时重新加入
            tlv.deleteFirstTag(0x9F66);
        }
        // A set bit only switches a flag on, so clear bits leave the ClssConfigData defaults. Bits
        // other than the six tested below are ignored.
        if ((cfgBits & 0x01) != 0)
            configData.setStatusCheckPresent(true);
        if ((cfgBits & 0x02) != 0)
            configData.setStatusCheckSupport(true);
        if ((cfgBits & 0x04) != 0)
            configData.setZeroAmountAllowedPresent(true);
        if ((cfgBits & 0x08) != 0)
            configData.setZeroAmountAllowedSupport(true);
        if ((cfgBits & 0x200) != 0)
            configData.setExtendedSelectionPresent(true);
        if ((cfgBits & 0x400) != 0)
            configData.setExtendedSelectionSupport(true);
        // The one configData object is passed for each of the four slots.
        for (int i=0; i<4; i++)
            config.setConfigData(i, configData);
        // Packs only the tags not consumed above. AidPacket parses this blob back as its starting
        // list.
        config.setKernelConfig(tlv.packet());
        aid = config;
    }

    public ClssConfig getAid()  { return aid; }
;
}
