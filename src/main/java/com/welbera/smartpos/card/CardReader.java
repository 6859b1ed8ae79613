/*
 * Card-search front end that forwards each call to one of two vendor card readers, chosen by
 * DeviceMaster.mSu806Device. The caller's search callbacks are wrapped in adapters of the active
 * backend's callback type, and these pass result codes and card data straight through. Each
 * combined card-search constant is the bitwise OR of its parts: 3 is magnetic plus IC, 5 magnetic
 * plus contactless, 6 IC plus contactless, and 7 all three.
 */
package com.welbera.smartpos.card;

import com.welbera.smartpos.DeviceMaster;

public class CardReader {

    //处理结果: 成功
    public static final int SUCCESS = 0;

    // 超时
    public static final int OVERTIME = 1;

    // 失败(返回的其他错误)
    public static final int FAIL = -1;

    public static final byte CARD_TYPE_CPU = 0x01;

    public static final byte CARD_TYPE_M1 = 0x02;

    /**
     * 磁条卡
     **/
    public static final int MAGNETIC_CARD = 0x00000001;
    /**
     * 接触式IC卡
     **/
    public static final int IC_CARD = 0x00000002;
    /**
     * 磁条卡和接触式IC卡
     **/
    public static final int MAGNETIC_AND_IC_CARD = 0x00000003;
    /**
     * 非接触式卡
     **/
    public static final int NON_CONTACT_CARD = 0x00000004;
    /**
     * 磁条卡和非接触式卡
     **/
    public static final int NON_CONTACT_AND_MAGNETIC_CARD = 0x00000005;

    /**
     * 非接触式卡和接触式IC卡
     **/
    public static final int NON_CONTACT_AND_IC_CARD = 0x00000006;

    /**
     * 磁条卡、非接触式卡和接触式IC卡
     **/
    public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 0x00000007;

    /**
     * Created lazily by getInstance, which is synchronized as a whole, so every call takes the
     * lock.
     */
    private static CardReader self = null;

    /**
     * The constructor sets exactly one of the two backend fields, according to
     * DeviceMaster.mSu806Device, and the other stays null; each method reads the same flag to pick
     * the non-null one.
     */
    private com.welbera.smartposapi.card.CardReader mSuCardReader;

    private com.evretec.smartposapi.card.CardReader mEvretecReader;

    private CardReader() {

        // Reading this static field runs DeviceMaster's class initialiser if needed, but it
        // neither creates a DeviceMaster instance nor calls its init.
        if (DeviceMaster.mSu806Device) {
            mSuCardReader = com.welbera.smartposapi.card.CardReader.getInstance();
        } else {
            mEvretecReader = com.evretec.smartposapi.card.CardReader.getInstance();
        }
    }

    public static synchronized CardReader getInstance() {
        if (self == null) {
            self = new CardReader();
        }
        return self;
    }


    public boolean isMagOpen() {
        if (DeviceMaster.mSu806Device) {
            return this.mSuCardReader.isMagOpen();
        } else {

            return this.mEvretecReader.isMagOpen();
        }
    }

    /**
     * 查找卡设备的卡（通过传参形式，进行刷卡、插卡）
     *
     * @param cardSearchType 刷卡类型
     * @param timeout        延时时间，单位为秒
     * @see #MAGNETIC_CARD：磁条卡
     * @see #IC_CARD：接触式IC卡
     * @see #MAGNETIC_AND_IC_CARD：磁条卡和接触式IC卡
     * @see #NON_CONTACT_CARD：非接触式卡
     * @see #NON_CONTACT_AND_MAGNETIC_CARD： 磁条卡和非接触式卡
     * @see #NON_CONTACT_AND_IC_CARD：非接触式卡和IC卡
     * @see #NON_CONTACT_AND_MAGNETIC_AND_IC_CARD：非接触式卡、磁条卡和IC卡
     **/
    public void searchCard(int cardSearchType, int timeout) {
        // Java picks this overload for an int timeout such as 30, and the long overload for 30L;
        // both forward their arguments unchanged to the active backend.
        if (DeviceMaster.mSu806Device) {
            this.mSuCardReader.searchCard(cardSearchType, timeout);
        } else {
            this.mEvretecReader.searchCard(cardSearchType, timeout);
        }
    }

    /**
     * Also hands keeptime unchanged to whichever backend is active.
     */
    public void searchCard(int cardSearchType, int timeout, int keeptime) {
        if (DeviceMaster.mSu806Device) {
            this.mSuCardReader.searchCard(cardSearchType, timeout, keeptime);
        } else {
            this.mEvretecReader.searchCard(cardSearchType, timeout, keeptime);
        }
    }

    /**
     * 查找卡设备的卡（通过传参形式，进行刷卡、插卡）
     *
     * @param cardSearchType 刷卡类型
     * @param timeout        延时时间，单位为秒
     * @see #MAGNETIC_CARD：磁条卡
     * @see #IC_CARD：接触式IC卡
     * @see #MAGNETIC_AND_IC_CARD：磁条卡和接触式IC卡
     * @see #NON_CONTACT_CARD：非接触式卡
     * @see #NON_CONTACT_AND_MAGNETIC_CARD：磁条卡和非接触式卡
     * @see #NON_CONTACT_AND_IC_CARD：非接触式卡和IC卡
     * @see #NON_CONTACT_AND_MAGNETIC_AND_IC_CARD：非接触式卡、磁条卡和IC卡
     **/
    public void searchCard(int cardSearchType, long timeout) {
        if (DeviceMaster.mSu806Device) {
            this.mSuCardReader.searchCard(cardSearchType, timeout);
        } else {
            this.mEvretecReader.searchCard(cardSearchType, timeout);
        }
    }

    /**
     * 查找M1卡
     *
     * @param timeout 超时时间
     */
    public void searchM1Card(int timeout) {
        // M1 search exists only on the evretec backend; on su806 it throws.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            this.mEvretecReader.searchM1Card(timeout);
        }
    }

    /**
     * 查找M1卡
     *
     * @param timeout  超时时间
     * @param keeptime 保持时间
     */
    public void searchM1Card(int timeout, int keeptime) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            this.mEvretecReader.searchM1Card(timeout, keeptime);
        }
    }


    /**
     * 设置IC卡查找的监听回调
     *
     * @param icCardSearchCallback IC卡查找回调对象
     **/
    public void setIcCardSearchCallback(final IcCardSearchCallback icCardSearchCallback) {
        // Builds a new adapter on each call that forwards retCode unchanged to the caller's
        // object. That object is not checked here, so a null callback fails only when a result is
        // delivered.
        if (DeviceMaster.mSu806Device) {
            com.welbera.smartposapi.callback.IcCardSearchCallback mSuIcCardSearchCallback = new com.welbera.smartposapi.callback.IcCardSearchCallback() {
                @Override
                public void onSearchResult(int retCode) {
                    icCardSearchCallback.onSearchResult(retCode);
                }
            };
            this.mSuCardReader.setIcCardSearchCallback(mSuIcCardSearchCallback);
        } else {
            com.evretec.smartposapi.card.IcCardSearchCallback mEvretecIcCardSearchCallback = new com.evretec.smartposapi.card.IcCardSearchCallback() {
                @Override
                public void onSearchResult(int retCode) {
                    icCardSearchCallback.onSearchResult(retCode);
                }
            };
            this.mEvretecReader.setIcCardSearchCallback(mEvretecIcCardSearchCallback);
        }
    }

    /**
     * 设置磁条卡查找的监听回调
     *
     * @param mCardSearchCallback 磁条卡查找回调对象
     **/
    public void setMagCardSearchCallback(final MagCardSearchCallback mCardSearchCallback) {
        // Same adapter pattern as for IC cards: it forwards retCode to the caller's magnetic-card
        // callback.
        if (DeviceMaster.mSu806Device) {
            com.welbera.smartposapi.callback.MagCardSearchCallback mSuCardReaderSearchCallback = new com.welbera.smartposapi.callback.MagCardSearchCallback() {
                @Override
                public void onSearchResult(int retCode) {
                    mCardSearchCallback.onSearchResult(retCode);
                }
            };
            this.mSuCardReader.setMagCardSearchCallback(mSuCardReaderSearchCallback);
        } else {
            com.evretec.smartposapi.card.MagCardSearchCallback mEvretecIcCardSearchCallback = new com.evretec.smartposapi.card.MagCardSearchCallback() {
                @Override
                public void onSearchResult(int retCode) {
                    mCardSearchCallback.onSearchResult(retCode);
                }
            };
            this.mEvretecReader.setMagCardSearchCallback(mEvretecIcCardSearchCallback);
        }
    }

    /**
     * Only the evretec backend supports this; on su806 it throws.
     */
    public boolean setPreSearchRfCardType(byte cardType) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return this.mEvretecReader.setPreSearchRfCardType(cardType);
        }
    }

    /**
     * 设置非接触式卡查找的监听回调
     *
     * @param mCardSearchCallback 非接卡查找回调对象
     **/
    public void setRfSearchCallback(final RfSearchCallback mCardSearchCallback) {
        // The backend's snr and atqa arrays are passed on by reference, so the caller and the
        // backend share them.
        if (DeviceMaster.mSu806Device) {
            com.welbera.smartposapi.callback.RfSearchCallback mSuRfSearchCallback = new com.welbera.smartposapi.callback.RfSearchCallback() {
                @Override
                public void onSearchResult(int code, int cardType, byte[] snr, byte[] atqa) {
                    mCardSearchCallback.onSearchResult(code, cardType, snr, atqa);
                }
            };
            this.mSuCardReader.setRfSearchCallback(mSuRfSearchCallback);
        } else {
            com.evretec.smartposapi.card.RfSearchCallback mEvretecRfSearchCallback = new com.evretec.smartposapi.card.RfSearchCallback() {

                @Override
                public void onSearchResult(int retCode, int cardType, byte[] snr, byte[] atqa) {
                    mCardSearchCallback.onSearchResult(retCode, cardType, snr, atqa);
                }
            };
            this.mEvretecReader.setRfSearchCallback(mEvretecRfSearchCallback);
        }
    }

    /**
     * 停止刷卡
     *
     * @param cardSearchType 刷卡类型，{@link #searchCard(int, long)}
     */
    public void stopSearch(int cardSearchType) {
        if (DeviceMaster.mSu806Device) {
            this.mSuCardReader.stopSearch(cardSearchType);
        } else {
            this.mEvretecReader.stopSearch(cardSearchType);
        }
    }

    /**
     * Only the backend reader is closed; the singleton stays set, so getInstance keeps returning
     * this wrapper afterwards.
     */
    public void closeCardReader() {
        if (DeviceMaster.mSu806Device) {
            this.mSuCardReader.closeCardReader();
        } else {
            this.mEvretecReader.closeCardReader();
        }
    }
}
