/*
 * Answers secure-processor system commands, which handle dispatches by a two-byte command code;
 * handle and the public state methods are synchronized on the instance. Its state covers the
 * product parameters, beeps, lights, an attack flag, a clock kept as an offset from the system
 * time, a firmware image being assembled, and the TUSN key and serial number. Length-prefixed
 * fields are read with field and written with ll, which hold the length as four decimal digits
 * packed into two bytes. A firmware update needs step 1 before steps 2 and 3. Without an open
 * image the reply is "01", and an MD5 mismatch replies "02" and drops the image. Codes whose high
 * byte is 0x4B go to tusn, and other unknown codes give null.
 */
package host;

import com.welbera.spcommandservice.command.TransferResult;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the terminal's secure processor as its system commands reach it: device
 * information (F1), the product parameters (FF 01/02), beeper, lights, clock, echo, log and
 * battery (1D), the firmware update in blocks checked against its MD5 (1D 09), the security
 * information and unlock (FC), the attack state (F1 07, FE 05) and the TUSN key and serial-number
 * commands (4B), which encrypt with the loaded key (SM4, or 3DES for algorithm 0).
 */
public class TermArea implements SpDevice.Area {
    private static final Charset GBK = Charset.forName("GBK");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PARAM_ERROR = "01"; // SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0]

    /** The product parameters by code: 0x01 the terminal SN, 0x03 the main-board SN. */
    public final Map<Integer, String> products = new HashMap<>();
    public String appVersion = "V1.0.3";
    public String firmwareVersion = "SP_V2.1.0";
    public String bootVersion = "BOOT_V1.1";
    public byte[] hardwareVersion = {0x01, 0x00, 0x02, 0x00};
    public byte[] safeGpio = {0x00, 0x00, 0x0F, 0x3C};
    public int buttonMillivolts = 3012;
    /** Each beep sounded: count, Hz, on-ms, gap-ms. */
    public final List<int[]> beeps = new ArrayList<>();
    /** The state of each indicator light by colour bit: 0 off, 1 on, 2 blinking. */
    public final Map<Integer, Integer> lights = new HashMap<>();
    /** The last firmware image that passed its MD5 check. */
    public byte[] firmware;
    public boolean spLog;
    public int safeModeSwitch = 1;
    private byte attack;
    private String attackTime = "00000000000000";
    private long clockOffset;
    private ByteArrayOutputStream image;
    /** The vendor number and terminal type that 4B 05 loaded. */
    public String vendorNumber = "", terminalType = "";
    private String tusnSn;
    private byte[] tusnKey;

    public TermArea() {
        products.put(0x01, "WB2023000001");
        products.put(0x03, "MB2023000000001");
    }

    /** A security attack, as the tamper switches would report it. */
    public synchronized void attack() {
        attack = 1;
        attackTime = now();
    }

    public synchronized byte attackState() {
        return attack;
    }

    public synchronized String now() {
        return format().format(System.currentTimeMillis() + clockOffset);
    }

    public synchronized boolean setClock(String time) {
        try {
            SimpleDateFormat format = format();
            format.setLenient(false);
            if (time.length() != 14) {
                return false;
            }
            clockOffset = format.parse(time).getTime() - System.currentTimeMillis();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** A restart of the secure processor: an update in progress is dropped, the lights go off. */
    public synchronized void restart() {
        image = null;
        lights.clear();
    }

    @Override
    public synchronized TransferResult handle(int cmd, byte[] p) throws Exception {
        switch (cmd) {
            case 0xF101:
                return SpDevice.ok(cmd, deviceInfo());
            case 0xF104:
                safeModeSwitch = p[0];
                return SpDevice.ok(cmd);
            case 0xF106:
                return SpDevice.ok(cmd, safeGpio);
            case 0xF107:
                return SpDevice.ok(cmd, attack);
            case 0xFE05:
                attack = 0;
                return SpDevice.ok(cmd);
            case 0x1D01:
                beeps.add(new int[]{shortAt(p, 0), shortAt(p, 2), shortAt(p, 4), shortAt(p, 6)});
                return SpDevice.ok(cmd);
            case 0x1D02:
                lights.put(p[0] & 0xFF, (int) p[1]);
                return SpDevice.ok(cmd);
            case 0x1D04:
                return setClock(new String(p)) ? SpDevice.ok(cmd) : SpDevice.reply(cmd, PARAM_ERROR);
            case 0x1D05:
                return SpDevice.ok(cmd, now().getBytes());
            case 0x1D09:
                return update(cmd, p);
            case 0x1D0A:
                return SpDevice.ok(cmd, ll(field(p, 0)));
            case 0x1D0B:
                spLog = p[0] == 1;
                return SpDevice.ok(cmd);
            case 0x1D0C:
                return SpDevice.ok(cmd, (byte) (spLog ? 1 : 0));
            case 0x1D0F:
                return p[0] == 0 ? SpDevice.ok(cmd, String.valueOf(buttonMillivolts).getBytes()) : SpDevice.reply(cmd, PARAM_ERROR);
            case 0xFC01:
                return SpDevice.ok(cmd, random(8));
            case 0xFC05:
                return securityInfo(cmd, p);
            case 0xFC06:
                if (field(p, 0).length == 0 || field(p, 2 + field(p, 0).length).length == 0) {
                    return SpDevice.reply(cmd, PARAM_ERROR);
                }
                attack = 0;
                return SpDevice.ok(cmd);
            case 0xFF01:
                products.put(p[0] & 0xFF, new String(field(p, 1), GBK));
                return SpDevice.ok(cmd);
            case 0xFF02:
                String product = products.get(p[0] & 0xFF);
                return product == null ? SpDevice.reply(cmd, PARAM_ERROR) : SpDevice.ok(cmd, ll(product.getBytes(GBK)));
            default:
                return (cmd >> 8) == 0x4B ? tusn(cmd, p) : null;
        }
    }

    private byte[] deviceInfo() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Arrays.copyOf(products.get(0x01).getBytes(), 12));
        out.write(0x00);
        out.write(ll(appVersion.getBytes()));
        out.write(new byte[10]);
        out.write(attack);
        out.write(Arrays.copyOf(firmwareVersion.getBytes(), 64));
        out.write(ll("ST_V1.0".getBytes()));
        out.write(ll("CSN0001".getBytes()));
        out.write(ll(new byte[0]));
        out.write(new byte[]{0x08, 0x06, 0x00, (byte) 0x81});
        out.write(ll("P20230001".getBytes()));
        out.write(ll("Nov 18 2022 15:25:16".getBytes()));
        out.write(ll(bootVersion.getBytes(GBK)));
        out.write(ll("00:11:22:33:44:55".getBytes(GBK)));
        out.write(hardwareVersion);
        return out.toByteArray();
    }

    /** Steps 1 (open), 2 (a block) and 3 (the MD5 of all blocks); each reply is the step and "00". */
    private TransferResult update(int cmd, byte[] p) throws Exception {
        String result = "00";
        if (p[0] == 1) {
            image = new ByteArrayOutputStream();
        } else if (image == null) {
            result = "01";
        } else if (p[0] == 2) {
            image.write(field(p, 1));
        } else if (Arrays.equals(MessageDigest.getInstance("MD5").digest(image.toByteArray()), field(p, 1))) {
            firmware = image.toByteArray();
            image = null;
        } else {
            result = "02";
            image = null;
        }
        return SpDevice.ok(cmd, p[0], (byte) result.charAt(0), (byte) result.charAt(1));
    }

    /** PN, SN, RANDOM, IMEI, TAMPER-TIMESTAMP, TAMPER-CODE, FIRMWARE-VERSION, SHA(TINFO). */
    private TransferResult securityInfo(int cmd, byte[] p) throws Exception {
        byte[] imei = field(p, 0);
        byte[] oid = field(p, 2 + imei.length);
        byte[][] fields = {products.getOrDefault(0x02, "").getBytes(GBK), products.get(0x01).getBytes(GBK), random(8),
                imei, attackTime.getBytes(), new byte[]{attack}, firmwareVersion.getBytes()};
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] field : fields) {
            sha.update(field);
            out.write(ll(field));
        }
        sha.update(oid);
        out.write(ll(sha.digest()));
        return SpDevice.ok(cmd, out.toByteArray());
    }

    /** 4B 01 query, 03 load key, 04 encrypt, 05 vendor number and type, 06 key present; byte 0 is 00 on success. */
    private TransferResult tusn(int cmd, byte[] p) throws Exception {
        switch (cmd) {
            case 0x4B01:
                String sn = tusnSn != null ? tusnSn : products.get(0x01);
                return SpDevice.ok(cmd, concat(new byte[]{0}, ll(sn.getBytes(GBK)), ll(terminalType.getBytes(GBK)), ll(random(p[1] & 0xFF))));
            case 0x4B03:
                byte[] snField = field(p, 2);
                byte[] key = field(p, 4 + snField.length);
                byte[] kcv = field(p, 6 + snField.length + key.length);
                if (key.length != 16 || !Arrays.equals(kcv, Arrays.copyOf(encrypt(p[1], key, new byte[16]), kcv.length))) {
                    return SpDevice.ok(cmd, (byte) 1);
                }
                tusnKey = key;
                tusnSn = new String(snField, GBK);
                return SpDevice.ok(cmd, (byte) 0);
            case 0x4B04:
                return tusnKey == null ? SpDevice.ok(cmd, (byte) 1) : SpDevice.ok(cmd, concat(new byte[]{0}, ll(encrypt(p[1], tusnKey, field(p, 2)))));
            case 0x4B05:
                vendorNumber = new String(field(p, 1), GBK);
                terminalType = new String(field(p, 3 + field(p, 1).length), GBK);
                return SpDevice.ok(cmd, (byte) 0);
            case 0x4B06:
                return SpDevice.ok(cmd, (byte) (tusnKey == null ? 1 : 0));
            default:
                return null;
        }
    }

    /** ECB over the data padded with zeros to whole blocks: SM4 (algorithm 1) or 3DES (algorithm 0). */
    public static byte[] encrypt(byte algorithm, byte[] key, byte[] data) throws Exception {
        Cipher cipher;
        if (algorithm == 0) {
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(key, Arrays.copyOf(key, 8)), "DESede"));
        } else {
            cipher = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
        }
        int block = cipher.getBlockSize();
        return cipher.doFinal(Arrays.copyOf(data, (data.length + block - 1) / block * block));
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyyMMddHHmmss");
    }

    private static int shortAt(byte[] p, int at) {
        return (p[at] & 0xFF) << 8 | p[at + 1] & 0xFF;
    }

    private static byte[] random(int length) {
        byte[] random = new byte[length];
        RANDOM.nextBytes(random);
        return random;
    }

    /** The data of the LLVAR field at the offset: a two-byte BCD length, then the data. */
    static byte[] field(byte[] p, int at) {
        int len = Integer.parseInt(String.format("%02x%02x", p[at], p[at + 1]));
        return Arrays.copyOfRange(p, at + 2, at + 2 + len);
    }

    static byte[] ll(byte[] data) {
        String len = String.format("%04d", data.length);
        return concat(new byte[]{(byte) Integer.parseInt(len.substring(0, 2), 16), (byte) Integer.parseInt(len.substring(2), 16)}, data);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
