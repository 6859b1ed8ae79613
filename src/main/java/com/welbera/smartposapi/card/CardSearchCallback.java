/*
 * Base class for card search callbacks, which receive one result code plus the card's BankCardInfo
 * when a card was found. The constants name contactless card types and result codes.
 */
package com.welbera.smartposapi.card;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class CardSearchCallback {

    /**
     * Has source retention: this marker is dropped at compile time and only documents which ints
     * the ret parameter may take.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType {
    }

    public static final int CARD_TYPE_A = 0x14;//射频卡A
    public static final int CARD_TYPE_B = 0x24;//射频卡B
    public static final int CARD_TYPE_M1 = 0X44;// M1
    public static final int CARD_TYPE_UNKNOWN = 0XFF;//射频不知道类型

    public static final int RESULT_IC_SUCCESS = 1;//IC卡搜卡成功
    public static final int RESULT_CONT_SUCCESS = 2;//射频卡搜卡成功
    public static final int RESULT_MAG_SUCCESS = 3;//磁卡搜卡成功
    public static final int RESULT_TIMEOUT = 5;//超时
    public static final int RESULT_FIND_UNKONW_CARD = 4;
    public static final int RESULT_OTHER_ERROR = -1;//其他错误

    /**
     * 搜卡结果回调
     *
     * @param ret      搜卡结果
     * @param cardInfo 如果有卡，则返回卡信息
     */
    public abstract void onSearchResult(@ResultType int ret, BankCardInfo cardInfo);

}
