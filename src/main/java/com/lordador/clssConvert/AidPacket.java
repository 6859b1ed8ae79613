/*
 * Rebuilds a TLV byte string from a ClssConfig, the reverse of AidConvert. It starts from the
 * stored kernel config blob, then appends the AID, partial-match flag, kernel ID, DF23 bits,
 * limits and TTQ, taking the last of these from config data slot 0; packet serializes the whole
 * list.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssConfig;
import com.lordador.tlv.Tlv;
import com.lordador.tlv.TlvUnit;

public class AidPacket {
    private Tlv tlv = null;

    public AidPacket(ClssConfig aid)
    {
        TlvUnit tlvUnit;

        tlv = new Tlv();
        tlv.parse(aid.getKernelConfig());

        tlvUnit = new TlvUnit(0x9F06, aid.getAid().length, aid.getAid());
        tlv.add(tlvUnit);
        // As AidConvert reads it: DF01 0x00 is partial match.
        byte[] value = new byte[]{(byte)(aid.getPartialMatch()?0x00:0x01)};
        tlvUnit = new TlvUnit(0xDF01, value.length, value);
        tlv.add(tlvUnit);
        int id = aid.getKernelID();
        // A kernel ID of 0 is left out, which is what AidConvert produces for an absent or
        // too-short 9F2A. IDs above 0xFF are written as three bytes, so 0x420102 gives
        // {0x42,0x01,0x02}; smaller IDs are written as one byte.
        if (id != 0) {
            value = id > 0xFF ? new byte[]{(byte)(id >> 16), (byte)(id >> 8), (byte)id} : new byte[]{(byte)id};
            tlv.add(new TlvUnit(0x9F2A, value.length, value));
        }
        // Written low byte first, the order AidConvert reads: 0x0205 gives {0x05,0x02}.
        value = new byte[]{(byte)(aid.getConfigData(0).getConfigBits()%256), (byte)(aid.getConfigData(0).getConfigBits()/256)};
        tlvUnit = new TlvUnit(0xDF23, value.length, value);
        tlv.add(tlvUnit);
        // A null limit is still added, with length 0, rather than skipped.
        tlvUnit = new TlvUnit(0x9F1B, (aid.getConfigData(0).getTermFloorLimit() != null ? aid.getConfigData(0).getTermFloorLimit().length:0), aid.getConfigData(0).getTermFloorLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF20, (aid.getConfigData(0).getClssTransLimit() != null ? aid.getConfigData(0).getClssTransLimit().length:0), aid.getConfigData(0).getClssTransLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF19, (aid.getConfigData(0).getClssFloorLimit() != null ? aid.getConfigData(0).getClssFloorLimit().length:0), aid.getConfigData(0).getClssFloorLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF21, (aid.getConfigData(0).getCvmRequiredLimit() != null ? aid.getConfigData(0).getCvmRequiredLimit().length:0), aid.getConfigData(0).getCvmRequiredLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0x9F66, (aid.getConfigData(0).getTTQ() != null ? aid.getConfigData(0).getTTQ().length:0), aid.getConfigData(0).getTTQ());
        tlv.add(tlvUnit);
    }

    public byte[] packet() { return tlv.packet(); }
}
