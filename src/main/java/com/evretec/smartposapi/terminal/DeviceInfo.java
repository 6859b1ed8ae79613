package com.evretec.smartposapi.terminal;

/**
 * The device information of this backend: the fields of the F1 01 reply, as the su806 bean holds them.
 */
public class DeviceInfo extends com.welbera.data.bean.DeviceInfo {

    public DeviceInfo(com.welbera.data.bean.DeviceInfo info) {
        super(info);
    }
}
