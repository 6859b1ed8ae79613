/*
 * Serializes an EmvAid into a TLV byte packet, the reverse direction of AidParamConvert. The
 * constructor builds the whole Tlv up front from the getters, and packet() only encodes it, so
 * later changes to the EmvAid are not reflected. Some fields are written every time and others
 * only when non-null. 9F1D and DF55, which AidParamConvert reads, are not written here.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class AidParamPacket {

    /**
     * Filled by the constructor; packet() reads it without changing it.
     */
    private Tlv tlv = null;

    public AidParamPacket(EmvAid aidParam){

        tlv = new Tlv();

        // The AID, version, TACs, floor limit, threshold and DDOL are read through .length with no
        // null check. Each of those getters must therefore return an array, or the constructor
        // throws NullPointerException.
        TlvUnit tlvUnit  = new TlvUnit(0x9F06, aidParam.getAid().length ,aidParam.getAid() );
        tlv.add(tlvUnit);
        
        // Single-byte fields are wrapped in one-element arrays because TlvUnit takes a byte array,
        // so each such unit has length 1.
        byte[] createAppSelIndicator = new byte[1];
        byte tempAppSelIndicator = aidParam.getAppSelIndicator();
        createAppSelIndicator[0] = tempAppSelIndicator;
        tlvUnit = new TlvUnit(0xDF01, 1 ,createAppSelIndicator );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0x9F09, aidParam.getAppVer().length ,aidParam.getAppVer() );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0xDF11, aidParam.getTacDefault().length ,aidParam.getTacDefault() );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0xDF12, aidParam.getTacOnline().length ,aidParam.getTacOnline() );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0xDF13, aidParam.getTacDenial().length ,aidParam.getTacDenial() );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0x9F1B, aidParam.getFloorLimit().length ,aidParam.getFloorLimit() );
        tlv.add(tlvUnit);


        tlvUnit = new TlvUnit(0xDF15, aidParam.getThresholdValue().length ,aidParam.getThresholdValue() );
        tlv.add(tlvUnit);

        // From here through 9F66, a null getter result omits the tag. This matches
        // AidParamConvert, which leaves such fields null when their tag is absent.
        if(aidParam.getEcLimit()!=null) {
            tlvUnit = new TlvUnit(0x9F7B, aidParam.getEcLimit().length, aidParam.getEcLimit());
            tlv.add(tlvUnit);
        }

        if(aidParam.getClOfflineLimit()!=null) {
            tlvUnit = new TlvUnit(0xDF19, aidParam.getClOfflineLimit().length, aidParam.getClOfflineLimit());
            tlv.add(tlvUnit);
        }

        if(aidParam.getClLimit()!=null) {
            tlvUnit = new TlvUnit(0xDF20, aidParam.getClLimit().length, aidParam.getClLimit());
            tlv.add(tlvUnit);
        }

        if(aidParam.getCvmLimit()!=null) {
            tlvUnit = new TlvUnit(0xDF21, aidParam.getCvmLimit().length, aidParam.getCvmLimit());
            tlv.add(tlvUnit);
        }

        if(aidParam.getTranscurrcode()!=null) {
            tlvUnit = new TlvUnit(0x5F2A, aidParam.getTranscurrcode().length, aidParam.getTranscurrcode());
            tlv.add(tlvUnit);
        }

        if(aidParam.getTermcountrycode()!=null) {
            tlvUnit = new TlvUnit(0x9F1A, aidParam.getTermcountrycode().length, aidParam.getTermcountrycode());
            tlv.add(tlvUnit);
        }

        if(aidParam.getCap()!=null) {
            tlvUnit = new TlvUnit(0x9F33, aidParam.getCap().length, aidParam.getCap());
            tlv.add(tlvUnit);
        }

        if(aidParam.getAddcap()!=null) {
            tlvUnit = new TlvUnit(0x9F40, aidParam.getAddcap().length, aidParam.getAddcap());
            tlv.add(tlvUnit);
        }

        if(aidParam.gettermTTQ()!=null) {
            tlvUnit = new TlvUnit(0x9F66, aidParam.gettermTTQ().length, aidParam.gettermTTQ());
            tlv.add(tlvUnit);
        }

        // The type and both percentages are written even when zero. A record converted with those
        // tags missing therefore comes back with them present and set to 0.
        byte[] type = new byte[1];
        type[0] = aidParam.getType();
        tlvUnit = new TlvUnit(0x9F35, type.length, type);
        tlv.add(tlvUnit);

        byte[] maxTargetPercent = new byte[1];
        maxTargetPercent[0] = aidParam.getMaxTargetPercent();
        tlvUnit = new TlvUnit(0xDF16, 1 ,maxTargetPercent );
        tlv.add(tlvUnit);

        byte[] targetPercent = new byte[1];
        targetPercent[0] = aidParam.getTargetPercent();
        tlvUnit = new TlvUnit(0xDF17, 1 ,targetPercent );
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0xDF14, aidParam.getDefaultDDOL().length ,aidParam.getDefaultDDOL() );
        tlv.add(tlvUnit);

        byte[] temp = new byte[1];
        temp[0] = aidParam.getIsSupportOnlinePin();
        tlvUnit = new TlvUnit(0xDF18, 1 ,temp );
        tlv.add(tlvUnit);

    }

    /**
     * Each call encodes the same Tlv built in the constructor.
     */
    public byte[] packet(){
        return tlv.packet();
    }
}
