/*
 * Turns a TLV-encoded AID parameter record, given as a string or raw bytes, into an EmvAid. Both
 * constructors lead into AidParamConvertEx, which parses the bytes once into a Tlv. It builds the
 * EmvAid from the AID, selection indicator and version tags, then hands the same Tlv to four
 * helpers. Each helper gathers a group of tags and passes them to one EmvAid setter. Tags absent
 * from the record reach those setters as null or 0, and the result is read with getData.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.welbera.utils.Convert;

public class AidParamConvert {

    /**
     * Assigned by AidParamConvertEx; the private helpers write into it, so it must exist before
     * they run.
     */
    private EmvAid aid = null;

    public AidParamConvert(String paramTLV){
        // The string form is first turned into bytes by Convert.strToBcdBytes; the byte
        // constructor skips this step.
        byte[] data = Convert.strToBcdBytes(paramTLV,true);
        AidParamConvertEx(data);
    }

    public AidParamConvert(byte[] tlvBytes){
        AidParamConvertEx(tlvBytes);
    }

    public EmvAid getData(){
         return aid;
    }

    /**
     * Collects the five limit tags; any tag not found passes null for its slot.
     */
    private void setLimit(Tlv aidTlv){
        byte[] floorLimit = null;
        byte[] ecLimit = null;
        byte[] clLimit = null;
        byte[] clOfflineLimit = null;
        byte[] cvmLimit = null;

        TlvUnit tempUnit = aidTlv.find(0x9F1B);
        if(tempUnit != null){
            floorLimit = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0x9F7B);
        if(tempUnit != null){
            ecLimit = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0xDF19);
        if(tempUnit != null){
            clOfflineLimit = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0xDF20);
        if(tempUnit != null){
            clLimit = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0xDF21);
        if(tempUnit != null){
            cvmLimit = tempUnit.getValue();
        }

        // The argument order differs from the lookup order: DF20 goes in the clLimit slot, ahead
        // of DF19 in the clOfflineLimit slot.
        aid.setLimit(floorLimit,ecLimit,clLimit,clOfflineLimit,cvmLimit);

    }

    private void setTac(Tlv aidTlv){

        byte[] tacDefault = null;
        byte[] tacOnline = null;
        byte[] tacDenial = null;

        TlvUnit tempUnit = aidTlv.find(0xDF11);
        if(tempUnit != null){
            tacDefault = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0xDF12);
        if(tempUnit != null){
            tacOnline = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0xDF13);
        if(tempUnit != null){
            tacDenial = tempUnit.getValue();
        }

        aid.setTac(tacDefault,tacOnline,tacDenial);

    }

    /**
     * The threshold defaults to null, but the two percentages default to 0 when their tag is
     * absent. Only the first value byte of each percentage is kept.
     */
    private void setRandomTransactionParam(Tlv aidTlv){

        byte[] thresholdValue = null;
        byte maxTargetPercent = 0;
        byte targetPercent = 0;

        TlvUnit tempUnit = aidTlv.find(0xDF15);
        if(tempUnit != null){
            thresholdValue = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0xDF16);
        if(tempUnit != null){
            maxTargetPercent = tempUnit.getValue()[0];
        }

        tempUnit = aidTlv.find(0xDF17);
        if(tempUnit != null){
            targetPercent = tempUnit.getValue()[0];
        }

        aid.setRandomTransactionParam(thresholdValue,maxTargetPercent,targetPercent);

    }

    private void setTermAbilities(Tlv aidTlv){
        byte[] transCurrCode = null;
        byte[] termCountryCode = null;
        byte[] cap = null;
        byte[] addCap = null;
        byte type=0;
        byte[] termTTQ=null;
        byte [] extraParam=null;

        TlvUnit tempUnit = aidTlv.find(0x5F2A);
        if(tempUnit != null){
            transCurrCode = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0x9F1A);
        if(tempUnit != null){
            termCountryCode = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0x9F33);
        if(tempUnit != null){
            cap = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0x9F40);
        if(tempUnit != null){
            addCap = tempUnit.getValue();
        }

        // Only the first byte of 9F35 is kept; if the tag is absent, type stays 0.
        tempUnit = aidTlv.find(0x9F35);
        if(tempUnit != null){
            type = tempUnit.getValue()[0];
        }

        tempUnit = aidTlv.find(0x9F66);
        if(tempUnit != null){
            termTTQ = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0x9F1D);
        if(tempUnit != null){
            extraParam = tempUnit.getValue();
        }


        aid.setTermAbilities(transCurrCode,termCountryCode,cap,addCap,type,termTTQ,extraParam);

    }

    /**
     * Public, so calling it again on the same object replaces aid with one built from the new
     * bytes.
     */
    public void AidParamConvertEx(byte[] tlvbyte) {

        byte[] tempAid = null;
        byte [] tempAppVer = null;
        byte tmpAppSelIndicator=(byte)0x00;
        byte[] tacDenial = {0x00,0x00,0x00,0x10,0x00,0x00};

        Tlv aidTlv = new Tlv();
        aidTlv.parse(tlvbyte);

        TlvUnit tempUnit = aidTlv.find(0x9F06);
        if(tempUnit != null){
            tempAid = tempUnit.getValue();
        }

        tempUnit = aidTlv.find(0xDF01);
        // The length check means a DF01 with an empty value leaves the indicator at 0x00 instead
        // of indexing into it.
        if(tempUnit != null && tempUnit.getLen() >= 1){
            tmpAppSelIndicator = tempUnit.getValue()[0];
        }

        tempUnit = aidTlv.find(0x9F09);
        if(tempUnit != null){
            tempAppVer = tempUnit.getValue();
        }

        // The EmvAid must be built here, before the helpers below, since each of them calls a
        // setter on aid.
        aid = new EmvAid(tempAid,tmpAppSelIndicator,tempAppVer);

        setLimit(aidTlv);

        setTac(aidTlv);

        setRandomTransactionParam(aidTlv);

        setTermAbilities(aidTlv);

        // The DDOL, online PIN and DF55 setters are called only when their tag is present;
        // otherwise EmvAid keeps whatever its constructor set.
        tempUnit = aidTlv.find(0xDF14);
        if(tempUnit != null){
            aid.setDDOL(tempUnit.getValue());
        }

        tempUnit = aidTlv.find(0xDF18);
        if(tempUnit != null){
            // Only the first byte of DF18 is passed on.
            byte tacDefaultTemp = tempUnit.getValue()[0];
            aid.setIsSupportOnlinePin(tacDefaultTemp);
        }
        
        tempUnit = aidTlv.find(0xDF55);
        if(tempUnit != null){
            aid.setAidMirTTPMCap(tempUnit.getValue());
        }
    }
}
