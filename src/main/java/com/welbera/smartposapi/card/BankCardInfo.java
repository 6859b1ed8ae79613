/*
 * Describes a detected card by how it was read, as one of the three string constants for chip,
 * contactless or magnetic stripe; its single abstract method lets callers pass a lambda.
 */
package com.welbera.smartposapi.card;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BankCardInfo {

    /**
     * 接触式ic卡
     */
    String IC = "IC";
    /**
     * 非接触式卡
     */
    String CONTACTLESS = "Contactless";
    /**
     * 磁条卡
     */
    String MAG = "MAG";

    /**
     * 刷卡类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SwipeType {
    }

    /**
     * 刷卡类型
     *
     * @return {@link SwipeType}
     */
    @SwipeType
    String getSwipeType();
}
