package host;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The card side of both native kernel stand-ins (ShadowEmvApi for libemv, ShadowClssKernelApi for
 * libSmartKernel): the EMV commands SELECT, GET PROCESSING OPTIONS, READ RECORD, VERIFY,
 * GENERATE AC and GET DATA sent as plain APDUs to the card that the run presents, and the
 * terminal's and the card's data objects kept as the kernel data (tag to value).
 */
class EmvFlow {
    final Map<Integer, byte[]> data = new LinkedHashMap<>();
    /** The APDU to the card; its response with SW1 SW2, or null when the card is gone. */
    private final Function<byte[], byte[]> card;
    /** SW1 SW2 of the last response, -1 when none came. */
    int sw;

    EmvFlow(Function<byte[], byte[]> card) {
        this.card = card;
    }

    /** Sends one command; the response data when the card answers 90 00, else null. */
    byte[] send(int cla, int ins, int p1, int p2, byte[] body) {
        ByteArrayOutputStream apdu = new ByteArrayOutputStream();
        apdu.write(cla);
        apdu.write(ins);
        apdu.write(p1);
        apdu.write(p2);
        if (body != null) {
            apdu.write(body.length);
            apdu.write(body, 0, body.length);
        }
        apdu.write(0);
        return send(apdu.toByteArray());
    }

    byte[] send(byte[] apdu) {
        byte[] r = card.apply(apdu);
        if (r == null || r.length < 2) {
            sw = -1;
            return null;
        }
        sw = (r[r.length - 2] & 0xFF) << 8 | r[r.length - 1] & 0xFF;
        return sw == 0x9000 ? Arrays.copyOf(r, r.length - 2) : null;
    }

    /** SELECT by name; the FCI goes into the kernel data. */
    byte[] select(byte[] name) {
        byte[] fci = send(0x00, 0xA4, 0x04, 0x00, name);
        parse(fci, data, null);
        return fci;
    }

    /** GET PROCESSING OPTIONS with the PDOL data; AIP (82) and AFL (94) or the card's data kept. */
    boolean gpo() {
        byte[] pdol = dol(data.get(0x9F38));
        byte[] r = send(0x80, 0xA8, 0x00, 0x00, concat(new byte[]{(byte) 0x83, (byte) pdol.length}, pdol));
        if (r != null && r.length > 4 && r[0] == (byte) 0x80) {
            data.put(0x82, Arrays.copyOfRange(r, 2, 4));
            data.put(0x94, Arrays.copyOfRange(r, 4, r.length));
        } else {
            parse(r, data, null);
        }
        return r != null;
    }

    /** READ RECORD of every record the AFL names. */
    boolean readRecords() {
        byte[] afl = data.getOrDefault(0x94, new byte[0]);
        for (int i = 0; i + 3 < afl.length; i += 4) {
            for (int rec = afl[i + 1]; rec <= afl[i + 2]; rec++) {
                byte[] r = send(0x00, 0xB2, rec, (afl[i] & 0xF8) | 0x04, null);
                if (r == null) {
                    return false;
                }
                parse(r, data, null);
            }
        }
        return true;
    }

    /** GENERATE AC asking for the type p1 with the data the CDOL (8C or 8D) lists; the CID or -1. */
    int generateAc(int p1, int cdolTag) {
        byte[] r = send(0x80, 0xAE, p1, 0x00, dol(data.get(cdolTag)));
        if (r != null && r.length >= 13 && r[0] == (byte) 0x80) {
            data.put(0x9F27, new byte[]{r[2]});
            data.put(0x9F36, Arrays.copyOfRange(r, 3, 5));
            data.put(0x9F26, Arrays.copyOfRange(r, 5, 13));
            data.put(0x9F10, Arrays.copyOfRange(r, 13, r.length));
        } else {
            parse(r, data, null);
        }
        byte[] cid = data.get(0x9F27);
        return r == null || cid == null ? -1 : cid[0] & 0xFF;
    }

    /** GET DATA of one tag: the card's TLV, or an empty array. */
    byte[] getData(int tag) {
        byte[] r = send(0x80, 0xCA, tag >> 8 & 0xFF, tag & 0xFF, null);
        return r == null ? new byte[0] : r;
    }

    /** The values a data object list asks for, right-justified in their lengths, zeros if absent. */
    byte[] dol(byte[] dol) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; dol != null && i < dol.length; ) {
            int tag = dol[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = tag << 8 | dol[i] & 0xFF;
                } while ((dol[i++] & 0x80) != 0);
            }
            int len = dol[i++] & 0xFF;
            byte[] v = data.getOrDefault(tag, new byte[0]);
            byte[] field = new byte[len];
            int n = Math.min(len, v.length);
            System.arraycopy(v, v.length - n, field, len - n, n);
            out.write(field, 0, len);
        }
        return out.toByteArray();
    }

    /** The TLV of the given tags the kernel holds, in their order, up to a tag 0. */
    byte[] kernelData(int[] tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; tags != null && i < tags.length && tags[i] != 0; i++) {
            byte[] v = data.get(tags[i]);
            if (v != null) {
                byte[] t = tlv(tags[i], v);
                out.write(t, 0, t.length);
            }
        }
        return out.toByteArray();
    }

    /** The PAN digits, from 5A or else from track 2 (57). */
    String pan() {
        byte[] v = data.containsKey(0x5A) ? data.get(0x5A) : data.getOrDefault(0x57, new byte[0]);
        return hex(v).split("[DF]")[0];
    }

    /** Sets a bit of the terminal verification results (95): byte 1-5, bit mask. */
    void tvr(int byteNo, int bit) {
        data.get(0x95)[byteNo - 1] |= bit;
    }

    /** True when the TVR has a bit that the action code (TAC or IAC) names. */
    boolean action(byte[] code) {
        byte[] tvr = data.get(0x95);
        for (int i = 0; code != null && i < code.length && i < tvr.length; i++) {
            if ((code[i] & tvr[i]) != 0) {
                return true;
            }
        }
        return false;
    }

    /** BER-TLV into tag to value, descending into constructed objects; each tag 61 entry apart. */
    static void parse(byte[] b, Map<Integer, byte[]> into, List<Map<Integer, byte[]>> entries) {
        each(b, (tag, v) -> {
            if (tag == 0x61 && entries != null) {
                Map<Integer, byte[]> entry = new HashMap<>();
                entries.add(entry);
                parse(v, entry, null);
            } else if (constructed(tag)) {
                parse(v, into, entries);
            } else {
                into.put(tag, v);
            }
        });
    }

    static boolean constructed(int tag) {
        while (tag > 0xFF) {
            tag >>= 8;
        }
        return (tag & 0x20) != 0;
    }

    /** Each top-level data object of BER-TLV in turn; a cut-short one ends the walk. */
    static void each(byte[] b, BiConsumer<Integer, byte[]> object) {
        try {
            for (int off = 0; b != null && off < b.length; ) {
                if (b[off] == 0 || b[off] == (byte) 0xFF) {
                    off++;
                    continue;
                }
                int tag = b[off++] & 0xFF;
                if ((tag & 0x1F) == 0x1F) {
                    do {
                        tag = tag << 8 | b[off] & 0xFF;
                    } while ((b[off++] & 0x80) != 0);
                }
                int len = b[off++] & 0xFF;
                if (len > 0x80) {
                    int n = len & 0x7F;
                    for (len = 0; n-- > 0; ) {
                        len = len << 8 | b[off++] & 0xFF;
                    }
                }
                if (off + len > b.length) {
                    return;
                }
                byte[] v = Arrays.copyOfRange(b, off, off + len);
                off += len;
                object.accept(tag, v);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // a tag or length cut short: what was read stays
        }
    }

    static byte[] tlv(int tag, byte[] v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if (tag >> shift != 0 || shift == 0) {
                out.write(tag >> shift);
            }
        }
        if (v.length > 0xFF) {
            out.write(0x82);
            out.write(v.length >> 8);
        } else if (v.length > 0x7F) {
            out.write(0x81);
        }
        out.write(v.length);
        out.write(v, 0, v.length);
        return out.toByteArray();
    }

    /** n-format value: the decimal digits of v, BCD, right-justified in the given bytes. */
    static byte[] bcd(long v, int bytes) {
        return unhex(String.format("%0" + bytes * 2 + "d", v));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
