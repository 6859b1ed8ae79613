package com.welbera.smartposapi.card.mifare;

import com.welbera.command.mifare.MifareClassic;
import com.welbera.exception.MifareDriverException;
import com.welbera.exception.SDKException;

/**
 *  类描述：MIFARE透传操作
 */
public class MifareClassicReader {

    /**
     * Values passed as the mode argument of authBlockWithExternalKey. They choose which sector key
     * the card checks.
     */
    public static final byte KEY_A = 0x00;
    public static final byte KEY_B = 0x01;

    private static MifareClassicReader instance = null;

    private MifareClassicReader() {
    }

    /**
     * Lazily creates the single reader. It is synchronized so concurrent first calls cannot create
     * two readers.
     */
    public static synchronized MifareClassicReader getInstance() {
        if (null == instance)
            instance = new MifareClassicReader();
        return instance;
    }

    /**
     * <br>
     * 功能：对mifareclassic扇区进行认证<br>
     * 参数：<br>
     *
     * @param block 扇区
     * @param pwd   密码
     * @param mode  KEY_A or KEY_B
     * @param uid   物理卡号
     * @return 结果码，异常时为-1
     * <br>
     */
    public int authBlockWithExternalKey(byte block, byte[] pwd, byte mode, byte[] uid) {
        // Any driver exception is printed and turned into -1, so callers only ever see a result
        // code.
        try {
            return MifareClassic.getInstance().authenticate(mode, uid, block, pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * <br>
     * 功能：读取mifareclassic卡片sector中block的内容<br>
     * 参数：<br>
     *
     * @param block sector的BlockAddress
     * @return 根据调用函数约定类型进行处理prot+不同类型数据
     * @throws SDKException,MifareDriverException
     * <br>
     */
    public byte[] readBlockData(byte block) throws SDKException, MifareDriverException {
        // Unlike most operations here, failures propagate as exceptions instead of a sentinel
        // code.
        return MifareClassic.getInstance().readBlock(block);
    }

    /**
     * <br>
     * 功能：向mifareclassic卡片的sector中block写入数据<br>
     * 参数：<br>
     *
     * @param block sector的BlockAddress
     * @param data  要写的数据
     * @return 结果码，异常时为0xff
     * <br>
     */
    public int writeBlockData(byte block, byte[] data) {
        // Failures return 0xff (255), which is a different sentinel from the -1 used by
        // authentication.
        try {
            return MifareClassic.getInstance().writeBlock(block, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xff;
    }

    /**
     * <br>
     * 功能：将mifareclassic卡片block初始化为电子钱包的结构<br>
     * 参数：<br>
     *
     * @param blockaddr sector的BlockAddress
     * @param initvalue 要初始化电子钱包的值
     * @return 结果码，异常时为0xff
     * <br>
     */
    public int formatBlockAsEP(byte blockaddr, int initvalue) {

        // Builds a 16-byte value block in this order: value, inverted value, value again, then
        // address, inverted address, address, inverted address.
        byte[] tmpdata = new byte[16];
        tmpdata[14] = blockaddr;
        tmpdata[12] = blockaddr;
        tmpdata[13] = (byte) (~blockaddr);
        tmpdata[15] = (byte) (~blockaddr);

        int tmpvalue = initvalue;

        // Stores the value least significant byte first. For initvalue 100 and blockaddr 4 the
        // block is 64 00 00 00 9B FF FF FF 64 00 00 00 04 FB 04 FB.
        for (int i = 0; i < 4; i++) {
            tmpdata[i + 8] = (byte) (tmpvalue & 0xff);
            tmpdata[i] = (byte) (tmpvalue & 0xff);
            tmpdata[i + 4] = (byte) (~(tmpvalue & 0xff));
            // Only four bytes are taken, so a negative value is stored as its 32-bit two's
            // complement.
            tmpvalue >>= 8;
        }
        // Goes through writeBlockData, so exceptions here also become 0xff.
        return writeBlockData(blockaddr, tmpdata);
    }

    /**
     * <br>
     * 功能：增加mifareclassic卡片block中电子钱包的值并保存在缓冲区内<br>
     * 参数：<br>
     *
     * @param blockaddr mifareclassi卡片block的BlockAddress
     * @param pvalue    增加的钱数
     * @return 结果码，异常时为0xff
     * <br>
     */
    public int plusBlockData(byte blockaddr, byte[] pvalue) {
        try {
            return MifareClassic.getInstance().increment(blockaddr, pvalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xff;
    }

    /**
     * <br>
     * 功能：减少mifareclassic卡片block中电子钱包的值并保存在缓冲区内<br>
     * 参数：<br>
     *
     * @param blockaddr mifareclassi卡片block的BlockAddress
     * @param pvalue    减少的钱数
     * @return 结果码，异常时为0xff
     * <br>
     */
    public int reduceBlockData(byte blockaddr, byte[] pvalue) {
        try {
            return MifareClassic.getInstance().decrement(blockaddr, pvalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xff;
    }

    /**
     * <br>
     * 功能：从mifareclassic卡片block读出数据备份到block中<br>
     * 参数：<br>
     *
     * @param blockaddr     mifareclassi卡片block的BlockAddress
     * @param blockbackaddr 需要备份的mifareclassi卡片block的BlockAddress
     * <br>
     */
    public void backupBlock(byte blockaddr, byte blockbackaddr) throws SDKException, MifareDriverException {
        // Nothing is caught here; driver exceptions reach the caller.
        MifareClassic.getInstance().transfer(blockaddr, blockbackaddr);
    }

}
