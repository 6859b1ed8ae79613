package com.evretec.smartposapi.systemupdate.util;

/**
 * The evretec name of com.welbera.utils.BytesUtil.
 */
public class BytesUtil extends com.welbera.utils.BytesUtil {
}
