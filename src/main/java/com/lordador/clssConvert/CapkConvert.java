/*
 * Builds a ClssCapk from a CA public key TLV record, given as bytes or hex text. DF07 picks the
 * key type: 0x01 builds an RSA key from the DF02 modulus and DF04 exponent, and any other value
 * builds an SM2 key from the same two tags. The resulting object is read through getCapk.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssPubkey;
import com.lordador.clsskernel.ClssRsaPubkey;
import com.lordador.clsskernel.ClssSm2Pubkey;
import com.lordador.tlv.Tlv;
import com.lordador.tlv.TlvUnit;
import com.lordador.util.HexDump;

public class CapkConvert {
    private ClssCapk capk = null;

    public CapkConvert(String data)
    {
        byte[]	_data = HexDump.hexStringToByteArray(data);
        CapkConvertEx(_data);
    }

    public CapkConvert(byte[] data)
    {
        CapkConvertEx(data);
    }

    public void CapkConvertEx(byte[] data)
    {
        ClssPubkey  clssRsaPubkey;

        Tlv tlv = new Tlv();
        tlv.parse(data);
        // All seven tags must be present; a record missing one leaves capk null. DF06 is not read.
        TlvUnit rid = tlv.find(0x9F06);
        TlvUnit index = tlv.find(0x9F22);
        TlvUnit expiredData = tlv.find(0xDF05);
        TlvUnit hash = tlv.find(0xDF03);
        TlvUnit modulus = tlv.find(0xDF02);
        TlvUnit exp = tlv.find(0xDF04);
        TlvUnit alg = tlv.find(0xDF07);
        if (rid == null || index == null || expiredData == null || hash == null || modulus == null
                || exp == null || alg == null)
            return;

        // Only the first DF07 byte decides, so 0x04 or any other non-0x01 value selects SM2.
        if (alg.getValue()[0] == 0x01)
            clssRsaPubkey = new ClssRsaPubkey(modulus.getValue(), exp.getValue());
        else
            clssRsaPubkey = new ClssSm2Pubkey(modulus.getValue(), exp.getValue());
        // Only the first byte of 9F22 is kept as the index.
        capk = new ClssCapk(expiredData.getValue(), rid.getValue(), index.getValue()[0], clssRsaPubkey, hash.getValue());
    }

    /**
     * Returns null if any required tag was missing.
     */
    public ClssCapk getCapk()  { return capk; }
}
