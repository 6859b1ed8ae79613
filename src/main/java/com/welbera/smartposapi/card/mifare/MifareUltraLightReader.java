package com.welbera.smartposapi.card.mifare;

import com.welbera.command.mifare.UltraLight;
import com.welbera.data.bean.UltraLightInfo;
import com.welbera.exception.SDKException;
import com.welbera.smartposapi.icc.Icc;

/**
 *  类描述：M0系列卡处理
 */

public class MifareUltraLightReader {

    private static MifareUltraLightReader instance = null;

    private MifareUltraLightReader() {
    }

    /**
     * Lazily creates the single reader. It is synchronized so concurrent first calls share one
     * instance.
     */
    public static synchronized MifareUltraLightReader getInstance() {
        if (null == instance)
            instance = new MifareUltraLightReader();
        return instance;
    }

    /**
     * <br>
     * 功能：对mifareUltralight卡片进行初始化<br>
     * 参数：<br>
     *
     * @return true,false
     * @throws SDKException
     * <br>
     */
    public boolean init() throws SDKException {
        // Returns the driver's isLocked result unchanged. No method in this class catches
        // SDKException.
        return UltraLight.getInstance().isLocked();
    }

    /**
     * <br>
     * 功能：检测型的mifareUltralight卡序列号<br>
     * 参数：<br>
     *
     * @return 根据调用函数约定类型进行处理
     * @throws SDKException
     * <br>
     */
    public UltraLightInfo detectCard() throws SDKException {
        return UltraLight.getInstance().getCardInfo();
    }

    /**
     * <br>
     * 功能：密钥认证<br>
     * 参数：<br>
     *
     * @param mode 密钥块
     * @param pwd  密码
     * @return true,false
     * @throws SDKException
     * <br>
     */
    public boolean authorise(byte mode, byte[] pwd) throws SDKException {
        // The mode byte and pwd are forwarded unchanged to the driver's writeKey.
        return UltraLight.getInstance().writeKey(mode, pwd);
    }

    /**
     * <br>
     * 功能：写入mifareUltralight卡的相应page(4字节）数据<br>
     * 参数：<br>
     *
     * @param page 相应page
     * @param data 数据
     * @return true,false
     * @throws SDKException
     * <br>
     */
    public boolean writePageData(byte page, byte[] data) throws SDKException {
        // The method doc says a page holds 4 bytes, but the length of data is not checked here.
        return UltraLight.getInstance().writePage(page, data);
    }

    /**
     * <br>
     * 功能：读取mifareUltralight卡的相应page(4字节）数据<br>
     * 参数：<br>
     *
     * @param page 相应page
     * @return 根据调用函数约定类型进行处理
     * @throws SDKException
     * <br>
     */
    public byte[] readPageData(byte page) throws SDKException {
        return UltraLight.getInstance().readPage(page);
    }

    /**
     * <br>
     * 功能：停止mifareUltralight卡<br>
     * 参数：<br>
     *
     * @return true,false
     * @throws SDKException
     * <br>
     */
    public boolean powerDown() throws SDKException {
        // Powers the contactless slot down; 3C 06 (setLock) would lock the card for good.
        return Icc.getInstance().powerDown(Icc.INIT_TYEP_RF);
    }

}
