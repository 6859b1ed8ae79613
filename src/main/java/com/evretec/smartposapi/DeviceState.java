package com.evretec.smartposapi;

/**
 * The state of one peripheral: its type and the status value that its query returned, or
 * STATE_UNKNOWN when the query failed.
 */
public class DeviceState {
    public static final int DEVICE_PRINTER = 1;
    public static final int DEVICE_IC_CARD = 2;
    public static final int DEVICE_RF_CARD = 3;
    public static final int DEVICE_MAG_CARD = 4;
    public static final int DEVICE_SECURITY = 5;
    public static final int STATE_UNKNOWN = -1;

    private final int deviceType;
    private final int state;

    public DeviceState(int deviceType, int state) {
        this.deviceType = deviceType;
        this.state = state;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getState() {
        return state;
    }
}
