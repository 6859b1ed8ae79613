package host;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for an EMV payment application on CardArea's chip card, presented with
 * CardArea.insert (contact) or tap (contactless). Besides READ RECORD of its records, it answers
 * SELECT of its AID or of the payment directory (1PAY/2PAY.SYS.DDF01) with its FCI, GET
 * PROCESSING OPTIONS with its AIP and AFL (contactless: with the cryptogram too), VERIFY of the
 * plaintext offline PIN against its PIN and try counter, GENERATE AC with the type the terminal
 * asks for (ARQC, TC or AAC; the cryptogram a 3DES MAC of the terminal's data and the ATC with
 * the card's key), EXTERNAL AUTHENTICATE of the issuer's ARPC, PUT DATA scripts and GET DATA.
 */
public class EmvCard extends CardArea.ApduCard {
    private final byte[] aid;
    private final byte[] label;
    private final String pin;
    private final byte[] key;
    private final boolean contactless;
    private final Map<Integer, byte[]> objects = new HashMap<>();
    private int tries = 3;
    private int atc;
    private byte[] arqc;
    private boolean issuerFailed;

    /**
     * A card with the PAN, expiry (YYMMDD) and offline PIN given, the 16-byte 3DES key of its
     * cryptograms and the CVM rules of its CVM list (8E, e.g. "4103" "4203" "1F00").
     */
    public EmvCard(String aid, String label, String pan, String expiry, String pin, byte[] key, boolean contactless,
                   String... cvmRules) {
        super(EmvFlow.unhex("3B6500002063CB6A00"), EmvFlow.unhex(aid));
        this.aid = EmvFlow.unhex(aid);
        this.label = label.getBytes();
        this.pin = pin;
        this.key = key;
        this.contactless = contactless;
        String track2 = pan + "D" + expiry.substring(0, 4) + "2010000000000" + (pan.length() % 2 == 0 ? "" : "F");
        record(1, 1, tlv(0x70, tlv(0x57, EmvFlow.unhex(track2)), tlv(0x5F20, "CARDHOLDER/TEST".getBytes())));
        record(1, 2, tlv(0x70, tlv(0x5A, EmvFlow.unhex(pan + (pan.length() % 2 == 0 ? "" : "F"))),
                tlv(0x5F24, EmvFlow.unhex(expiry)), tlv(0x5F34, new byte[]{1}),
                tlv(0x8C, EmvFlow.unhex("9F02069F03069F1A0295055F2A029A039C019F3704")),
                tlv(0x8D, EmvFlow.unhex("8A029F370495059F0206")),
                tlv(0x8E, EmvFlow.unhex("0000000000000000" + String.join("", cvmRules))),
                tlv(0x9F0D, EmvFlow.unhex("F040008800")), tlv(0x9F0E, new byte[5]),
                tlv(0x9F0F, EmvFlow.unhex("F040009800")), tlv(0x8F, new byte[]{(byte) 0x92})));
        objects.put(0x9F13, new byte[2]);
    }

    @Override
    byte[] transmit(byte[] c) {
        int ins = c[1] & 0xFF;
        byte[] body = c.length > 5 ? Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF)) : new byte[0];
        try {
            switch (ins) {
                case 0xA4:
                    return select(body);
                case 0xA8:
                    return gpo(body);
                case 0x20:
                    return verify(body);
                case 0xAE:
                    return ok(generateAc(c[2] & 0xC0, body));
                case 0x82:
                    issuerFailed = arqc == null || !Arrays.equals(Arrays.copyOf(body, 8), arpc(Arrays.copyOfRange(body, 8, 10)));
                    return issuerFailed ? new byte[]{0x63, 0x00} : ok(new byte[0]);
                case 0xDA:
                    objects.put((c[2] & 0xFF) << 8 | c[3] & 0xFF, body);
                    return ok(new byte[0]);
                case 0xCA: {
                    int tag = (c[2] & 0xFF) << 8 | c[3] & 0xFF;
                    byte[] v = tag == 0x9F17 ? new byte[]{(byte) tries} : tag == 0x9F36 ? atc() : objects.get(tag);
                    return v == null ? new byte[]{0x6A, (byte) 0x88} : ok(tlv(tag, v));
                }
                default:
                    return super.transmit(c);
            }
        } catch (GeneralSecurityException e) {
            return new byte[]{0x6F, 0x00};
        }
    }

    private byte[] select(byte[] name) {
        String dir = new String(name);
        if (dir.equals(contactless ? "2PAY.SYS.DDF01" : "1PAY.SYS.DDF01")) {
            byte[] entry = tlv(0x61, tlv(0x4F, aid), tlv(0x50, label), tlv(0x87, new byte[]{1}));
            return ok(tlv(0x6F, tlv(0x84, name), tlv(0xA5, tlv(0xBF0C, entry))));
        }
        if (!Arrays.equals(name, aid)) {
            return new byte[]{0x6A, (byte) 0x82};
        }
        byte[] pdol = contactless ? tlv(0x9F38, EmvFlow.unhex("9F66049F02069F37045F2A02")) : new byte[0];
        return ok(tlv(0x6F, tlv(0x84, aid), tlv(0xA5, tlv(0x50, label), tlv(0x87, new byte[]{1}), pdol)));
    }

    /** Contact: AIP and AFL. Contactless (qVSDC): the cryptogram the TTQ asks for, and track 2. */
    private byte[] gpo(byte[] body) throws GeneralSecurityException {
        byte[] aip = {0x18, 0x00};
        byte[] afl = EmvFlow.unhex(contactless ? "08010100" : "08010200");
        if (!contactless) {
            return ok(EmvFlow.concat(new byte[]{(byte) 0x80, 6}, EmvFlow.concat(aip, afl)));
        }
        byte[] ttq = Arrays.copyOfRange(body, 2, 6);
        byte[] ac = generateAc((ttq[1] & 0x80) != 0 ? 0x80 : 0x40, body);
        return ok(tlv(0x77, tlv(0x82, aip), tlv(0x94, afl), tlv(0x9F27, new byte[]{ac[2]}), tlv(0x9F36, atc()),
                tlv(0x9F26, Arrays.copyOfRange(ac, 5, 13)), tlv(0x9F10, Arrays.copyOfRange(ac, 13, ac.length)),
                tlv(0x9F6C, new byte[]{(byte) 0x80, 0x00})));
    }

    private byte[] verify(byte[] block) {
        if (tries == 0) {
            return new byte[]{0x69, (byte) 0x83};
        }
        String given = EmvFlow.hex(block).substring(2, 2 + (block[0] & 0x0F));
        if (given.equals(pin)) {
            tries = 3;
            return ok(new byte[0]);
        }
        tries--;
        return new byte[]{0x63, (byte) (0xC0 | tries)};
    }

    /**
     * CID, ATC, the cryptogram (MAC of the data, the ATC and the CID), IAD: format 1 (80). A TC
     * after an ARPC that failed is an AAC.
     */
    private byte[] generateAc(int type, byte[] data) throws GeneralSecurityException {
        atc++;
        int cid = type == 0x40 && issuerFailed ? 0x00 : type;
        byte[] ac = mac(EmvFlow.concat(data, EmvFlow.concat(atc(), new byte[]{(byte) cid})));
        arqc = cid == 0x80 ? ac : null;
        issuerFailed = false;
        byte[] iad = {0x06, 0x01, 0x0A, 0x03, (byte) cid, 0x00, 0x00};
        return EmvFlow.concat(EmvFlow.concat(new byte[]{(byte) 0x80, (byte) (11 + iad.length), (byte) cid}, atc()),
                EmvFlow.concat(ac, iad));
    }

    /** The ARPC for a response code: 3DES of the ARQC xor the code (EMV method 1). */
    private byte[] arpc(byte[] code) throws GeneralSecurityException {
        byte[] in = arqc.clone();
        in[0] ^= code[0];
        in[1] ^= code[1];
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EmvFlow.concat(key, Arrays.copyOf(key, 8)), "DESede"));
        return cipher.doFinal(in);
    }

    /** ISO 9797-1 MAC (method 2 padding), 3DES CBC, last block. */
    private byte[] mac(byte[] data) throws GeneralSecurityException {
        byte[] padded = Arrays.copyOf(data, (data.length + 8) / 8 * 8);
        padded[data.length] = (byte) 0x80;
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EmvFlow.concat(key, Arrays.copyOf(key, 8)), "DESede"),
                new IvParameterSpec(new byte[8]));
        byte[] out = cipher.doFinal(padded);
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    private byte[] atc() {
        return new byte[]{(byte) (atc >> 8), (byte) atc};
    }

    private static byte[] ok(byte[] data) {
        return EmvFlow.concat(data, new byte[]{(byte) 0x90, 0x00});
    }

    private static byte[] tlv(int tag, byte[]... parts) {
        byte[] v = new byte[0];
        for (byte[] p : parts) {
            v = EmvFlow.concat(v, p);
        }
        return EmvFlow.tlv(tag, v);
    }
}
