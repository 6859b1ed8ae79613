package com.evretec.smartposapi.serialnumber;

import com.welbera.data.bean.TusnInfo;

/**
 * The terminal serial number information of this backend: the su806 bean's four fields.
 */
public class TerminalSerialNumberInfo extends TusnInfo {
}
