/*
 * Serializes a ClssCapk into a TLV byte string holding the tags CapkConvert reads, plus DF06 for
 * the hash algorithm. Tags are added in a fixed order: RID, index, expiry, hash, the two algorithm
 * bytes, then DF02 and DF04.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssPubkeyType;
import com.lordador.tlv.Tlv;
import com.lordador.tlv.TlvUnit;

public class CapkPacket {
    private Tlv	tlv = null;

    public CapkPacket(ClssCapk capk)
    {
        TlvUnit	tlvUnit;

        tlv = new Tlv();
        tlvUnit = new TlvUnit(0x9F06, capk.getRid().length, capk.getRid());
        tlv.add(tlvUnit);
        byte[] index = new byte[]{capk.getIndex()};
        tlvUnit = new TlvUnit(0x9F22, index.length, index);
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF05, capk.getExpiredDate().length, capk.getExpiredDate());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF03, capk.getHashValue().length, capk.getHashValue());
        tlv.add(tlvUnit);
        // CapkConvert treats a DF07 of 0x01 as RSA. This byte must agree with the key type that
        // picks the branch below, or the key will not read back as the same type.
        byte[] value = new byte[]{capk.getPkAlgorithm()};
        tlvUnit = new TlvUnit(0xDF07, value.length, value);
        tlv.add(tlvUnit);
        value = new byte[]{capk.getHashAlgorithm()};
        tlvUnit = new TlvUnit(0xDF06, value.length, value);
        tlv.add(tlvUnit);
        // An RSA key puts its modulus and exponent in DF02 and DF04. Any other key puts its SM2 XY
        // value and ECC parameter flag in those same tags, and DF07 tells CapkConvert which one to
        // build.
        if (capk.getPubkey().getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
            tlvUnit = new TlvUnit(0xDF02, capk.getRsaModulus().length, capk.getRsaModulus());
            tlv.add(tlvUnit);
            tlvUnit = new TlvUnit(0xDF04, capk.getRsaExp().length, capk.getRsaExp());
            tlv.add(tlvUnit);
        } else {
            tlvUnit = new TlvUnit(0xDF02, capk.getSm2KeyXY().length, capk.getSm2KeyXY());
            tlv.add(tlvUnit);
            tlvUnit = new TlvUnit(0xDF04, capk.getSm2EccParamFlag().length, capk.getSm2EccParamFlag());
            tlv.add(tlvUnit);
        }
    }

    public byte[] packet() { return tlv.packet(); }
}
