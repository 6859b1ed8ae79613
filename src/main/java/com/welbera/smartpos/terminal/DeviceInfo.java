package com.welbera.smartpos.terminal;

/**
 * 机具信息: the fields of the device's F1 01 reply, whichever backend read them.
 */
public class DeviceInfo extends com.welbera.data.bean.DeviceInfo {

    public DeviceInfo(com.welbera.data.bean.DeviceInfo info) {
        super(info);
    }
}
