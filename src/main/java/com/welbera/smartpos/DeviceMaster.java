/*
 * Picks one of two vendor device-master backends once per process and forwards each call to it.
 * mSu806Device is fixed when the class loads, from the Build.DEVICE string, and every method
 * branches on it. The private constructor fetches only the matching backend singleton, so the
 * other field stays null. Queries offered only by the evretec backend throw
 * UnsupportedOperationException on su806 devices.
 */
package com.welbera.smartpos;

import android.content.Context;
import android.os.Build;

import com.evretec.smartposapi.DeviceState;
import com.welbera.exception.SDKException;

import java.util.List;

public class DeviceMaster {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static DeviceMaster self = null;

    public static final boolean mSu806Device;

    static {

        // Uses contains, not equals, so any device name holding this text selects the su806
        // backend.
        mSu806Device = Build.DEVICE.contains("sl8541e_su806_v2");
    }

    private com.welbera.smartposapi.DeviceMaster mSuDeviceMaster;

    private com.evretec.smartposapi.DeviceMaster mEvretecDeviceMaster;

    private DeviceMaster() {
        if (mSu806Device) {
            mSuDeviceMaster = com.welbera.smartposapi.DeviceMaster.getInstance();
        } else {
            mEvretecDeviceMaster = com.evretec.smartposapi.DeviceMaster.getInstance();
        }
    }

    /**
     * The lock is taken only while no instance exists, and the second check stops two racing
     * threads from both constructing one.
     */
    public static DeviceMaster getInstance() {
        if (self == null) {
            synchronized (DeviceMaster.class) {
                if (self == null) {
                    self = new DeviceMaster();
                }
            }
        }
        return self;
    }

    public int getApiVersionCode() {
        if (mSu806Device) {
            return mSuDeviceMaster.getApiVersionCode();
        } else {
            return mEvretecDeviceMaster.getApiVersionCode();
        }
    }

    public String getApiVersionName() {
        if (mSu806Device) {
            return mSuDeviceMaster.getApiVersionName();
        } else {
            return mEvretecDeviceMaster.getApiVersionName();
        }
    }

    public Context getContext() {
        if (mSu806Device) {
            return mSuDeviceMaster.getContext();
        } else {
            return mEvretecDeviceMaster.getContext();
        }
    }

    /**
     * The su806 backend throws the checked SDKException, which is wrapped in an unchecked
     * RuntimeException so both branches share one signature.
     */
    public boolean init(Context mContext) {
        if (mSu806Device) {
            try {
                return mSuDeviceMaster.init(mContext);
            } catch (SDKException e) {
                throw new RuntimeException(e);
            }
        } else {
            return mEvretecDeviceMaster.init(mContext);
        }
    }

    /**
     * 获取系统内存使用情况
     */
    public String get_RAM_status() {

        // This query exists only on the evretec backend.
        if (mSu806Device) {
            throw new UnsupportedOperationException("UnSupported");
        } else {
            return this.mEvretecDeviceMaster.get_RAM_status();
        }
    }

    /**
     * 获取系统存储空间使用情况
     */
    public String get_storage_space() {

        if (mSu806Device) {
            throw new UnsupportedOperationException("UnSupported");
        } else {
            return this.mEvretecDeviceMaster.get_storage_space();
        }
    }

    /**
     * 设备状态查询
     *
     * @return 返回所有已开放外设的状态信息
     */
    public List<DeviceState> getAllDeviceStates() {

        if (mSu806Device) {
            throw new UnsupportedOperationException("UnSupported");
        } else {
            return this.mEvretecDeviceMaster.getAllDeviceStates();
        }
    }

    /**
     * 获取指定外设的信息
     *
     * @param deviceType 设备类型
     * @return 返回指定外设的状态信息
     */
    public DeviceState getDeviceState(int deviceType) {

        if (mSu806Device) {
            throw new UnsupportedOperationException("UnSupported");
        } else {
            return this.mEvretecDeviceMaster.getDeviceState(deviceType);
        }
    }
}
