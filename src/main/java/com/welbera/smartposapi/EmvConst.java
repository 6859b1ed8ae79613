/*
 * Integer result codes: -2 parameter error, -1 failure, 0 success, 1 SWIPW_CARD_AGAIN.
 */
package com.welbera.smartposapi;

public class EmvConst {

    public static final int ERROR_PARAM = -2;
    public static final int FAIL = -1;
    public static final int SUCCESS = 0;
    public static final int SWIPW_CARD_AGAIN = 1;
}
