/*
 * Parses a TLV-encoded CA public key record, given as a hex string or raw bytes, into an EmvCapk.
 * It chooses an RSA or SM2 public key from the algorithm tag. When the record cannot be built,
 * capk stays null, so callers of getCapk must check for null.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvPubkey;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvSm2Pubkey;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.welbera.utils.HexDump;

public class CapkConvert {

    private EmvCapk capk = null;

    public CapkConvert(String capkTLV){
        byte[] temp = HexDump.hexStringToByteArray(capkTLV);
        CapkConvertEx(temp);
    }

    public CapkConvert(byte[] temp){
        CapkConvertEx(temp);
    }

    public void CapkConvertEx(byte[] capkTLV){
        Tlv capkTlv = new Tlv();
        capkTlv.parse(capkTLV);

        // Every tag looked up here must be present; a record missing one leaves capk null.
        TlvUnit rid = capkTlv.find(0x9F06);
        TlvUnit index = capkTlv.find(0x9F22);
        TlvUnit expiredDate = capkTlv.find(0xDF05);
        TlvUnit hashValue = capkTlv.find(0xDF03);
        TlvUnit modulusOrKeyXY = capkTlv.find(0xDF02);
        TlvUnit exp_orEccFlag = capkTlv.find(0xDF04);
        TlvUnit pkAlgorithm = capkTlv.find(0xDF07);
        EmvCapk tmpCapk;
        EmvPubkey pubkey;
        if (rid == null || index == null || expiredDate == null || hashValue == null
                || modulusOrKeyXY == null || exp_orEccFlag == null || pkAlgorithm == null) {
            return;
        }

        // DF07 selects the key type: 1 builds an RSA key from DF02 and DF04, and 4 builds an SM2
        // key from the same two tags. Any other value returns with capk left null.
        if((int)pkAlgorithm.getValue()[0] == 1){
            pubkey = new EmvRsaPubkey(modulusOrKeyXY.getValue(),exp_orEccFlag.getValue());
        }else if ((int)pkAlgorithm.getValue()[0] == 4){
            pubkey = new EmvSm2Pubkey(modulusOrKeyXY.getValue(),exp_orEccFlag.getValue());
        }else{
            return;
        }

        // Only the first byte of 9F22 is kept as the index.
        tmpCapk = new EmvCapk(expiredDate.getValue(),rid.getValue(),index.getValue()[0],pubkey,hashValue.getValue());
        capk = tmpCapk;

    }

    public EmvCapk getCapk(){
        return capk;
    }
}
