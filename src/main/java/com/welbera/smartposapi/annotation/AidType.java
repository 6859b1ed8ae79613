/*
 * Integer constants separating contact from contactless IC card types, plus a marker annotation
 * kept only in source.
 */
package com.welbera.smartposapi.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AidType {
    int CONTACT_TYPE = 0; // 接触式IC卡
    int CONTACTLESS_TYPE = 1; // 非接触式IC卡

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChooseAidType {}

}
