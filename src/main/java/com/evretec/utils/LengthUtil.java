package com.evretec.utils;

/**
 * The evretec name of com.welbera.utils.LengthUtil.
 */
public class LengthUtil extends com.welbera.utils.LengthUtil {
}
