/*
 * Serializes an EmvCapk into a TLV byte packet, the reverse of CapkConvert. The constructor writes
 * the RID, index, expiry, hash, algorithm bytes and key material into a Tlv, which packet() then
 * encodes.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvPubkeyType;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class CapkPacket {

    private Tlv tlv = null;

    public CapkPacket(EmvCapk capk){
        tlv = new Tlv();

        TlvUnit tlvUnit = new TlvUnit(0x9F06, capk.getRid().length,capk.getRid() );
        tlv.add(tlvUnit);
        
        byte[] createIndex = new byte[1];
        byte tempIndex = capk.getIndex();
        createIndex[0] = tempIndex;
        tlvUnit = new TlvUnit(0x9F22, 1 ,createIndex );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0xDF05, capk.getExpiredDate().length ,capk.getExpiredDate() );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0xDF03, capk.getHashValue().length ,capk.getHashValue() );
        tlv.add(tlvUnit);

        // DF07 and DF06 are single bytes wrapped in one-element arrays; CapkConvert reads DF07
        // back but not DF06.
        byte[] pkAlgorithm = new byte[1];
        byte temp = capk.getPkAlgorithm();
        pkAlgorithm[0] = temp;
        tlvUnit = new TlvUnit(0xDF07, 1 ,pkAlgorithm );
        tlv.add(tlvUnit);

        byte[] hashAlgorithm = new byte[1];
        temp = capk.getHashAlgorithm();
        hashAlgorithm[0] = temp;
        tlvUnit = new TlvUnit(0xDF06, 1 ,hashAlgorithm );
        tlv.add(tlvUnit);

        // For an RSA key, DF02 and DF04 carry the modulus and exponent. Any other key type is
        // written from the SM2 getters into the same two tags, which is how CapkConvert reads them
        // back.
        if(capk.getPubkey().getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)){
            tlvUnit = new TlvUnit(0xDF02, capk.getRsaModulus().length ,capk.getRsaModulus() );
            tlv.add(tlvUnit);

            tlvUnit = new TlvUnit(0xDF04, capk.getRsaExp().length ,capk.getRsaExp() );
            tlv.add(tlvUnit);
        }else{
            tlvUnit = new TlvUnit(0xDF02, capk.getSm2KeyXY().length ,capk.getSm2KeyXY() );
            tlv.add(tlvUnit);

            tlvUnit = new TlvUnit(0xDF04, capk.getSm2EccParamFlag().length ,capk.getSm2EccParamFlag() );
            tlv.add(tlvUnit);
        }

    }

    public byte[] packet(){
        return tlv.packet();
    }
}
