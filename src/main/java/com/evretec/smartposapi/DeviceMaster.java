/*
 * Wraps the su806 DeviceMaster. Version and context queries pass straight through, and init first
 * initializes that master with the context and then binds the evretec AbsTransfer to the same
 * context. Also reports RAM and data-partition space as key=value strings. It builds DeviceState
 * objects by querying each peripheral through the welbera command singletons. getAllDeviceStates
 * walks DEVICE_TYPES in order, so its list always holds five non-null entries, one per type, and a
 * failed query yields STATE_UNKNOWN instead of an exception.
 */
package com.evretec.smartposapi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.evretec.command.AbsTransfer;
import com.welbera.command.device.DeviceCommand;
import com.welbera.command.magcard.CmdMagcard;
import com.welbera.command.printer.PrinterOperation;
import com.welbera.command.terminal.TerminalCommands;
import com.welbera.data.bean.RFSearchResult;
import com.welbera.exception.SDKException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry on the other device: the su806 DeviceMaster does the work, and the evretec
 * transport is bound beside it.
 */
public class DeviceMaster {
    /**
     * This order is the order of the list that getAllDeviceStates returns: printer, IC, RF,
     * magnetic, security.
     */
    private static final int[] DEVICE_TYPES = {DeviceState.DEVICE_PRINTER, DeviceState.DEVICE_IC_CARD,
            DeviceState.DEVICE_RF_CARD, DeviceState.DEVICE_MAG_CARD, DeviceState.DEVICE_SECURITY};
    private static DeviceMaster self = null;
    /**
     * Fetched once; every delegating method uses this one su806 instance.
     */
    private final com.welbera.smartposapi.DeviceMaster mDeviceMaster = com.welbera.smartposapi.DeviceMaster.getInstance();

    private DeviceMaster() {
    }

    public static synchronized DeviceMaster getInstance() {
        if (self == null) {
            self = new DeviceMaster();
        }
        return self;
    }

    public int getApiVersionCode() {
        return mDeviceMaster.getApiVersionCode();
    }

    public String getApiVersionName() {
        return mDeviceMaster.getApiVersionName();
    }

    public Context getContext() {
        return mDeviceMaster.getContext();
    }

    public boolean init(Context context) {
        try {
            // An SDKException from the su806 init is rethrown unchecked, so AbsTransfer is bound
            // only after that init succeeds. Otherwise the method always returns true.
            mDeviceMaster.init(context);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
        AbsTransfer.getInstance().bindService(context);
        return true;
    }

    /**
     * Available and total memory in bytes, and whether the system counts memory as low.
     */
    public String get_RAM_status() {
        // Needs a non-null context from getContext; without one, the next line throws
        // NullPointerException.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return "availMem=" + info.availMem + ",totalMem=" + info.totalMem + ",lowMemory=" + info.lowMemory;
    }

    /**
     * Available and total bytes of the data partition.
     */
    public String get_storage_space() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // These are already bytes: StatFs multiplies the block counts by the block size.
        return "available=" + statFs.getAvailableBytes() + ",total=" + statFs.getTotalBytes();
    }

    public List<DeviceState> getAllDeviceStates() {
        List<DeviceState> states = new ArrayList<>();
        for (int deviceType : DEVICE_TYPES) {
            states.add(getDeviceState(deviceType));
        }
        return states;
    }

    /**
     * The printer's PrintRespCode ordinal, the IC slot's status byte, the RF card's type (0 with
     * no card), the swipe status, or the security status byte; null for an unknown type.
     */
    public DeviceState getDeviceState(int deviceType) {
        int state;
        try {
            switch (deviceType) {
                case DeviceState.DEVICE_PRINTER:
                    state = PrinterOperation.getInstance().getPrintStatus().ordinal();
                    break;
                case DeviceState.DEVICE_IC_CARD:
                    state = TerminalCommands.getInstance().getStatusByte();
                    break;
                case DeviceState.DEVICE_RF_CARD:
                    RFSearchResult result = TerminalCommands.getInstance().searchRfCard();
                    // & 0xFF turns the signed type byte into 0..255, so a type byte of 0x80 reads
                    // as 128, not -128. With no card the state is 0.
                    state = result == null ? 0 : result.getCardType() & 0xFF;
                    break;
                case DeviceState.DEVICE_MAG_CARD:
                    state = CmdMagcard.getInstance().getSwipingCardStatus();
                    break;
                case DeviceState.DEVICE_SECURITY:
                    state = DeviceCommand.getInstance().getStatusByte();
                    break;
                default:
                    return null;
            }
        } catch (SDKException e) {
            // Any SDKException becomes STATE_UNKNOWN (-1), so one failing query does not abort
            // getAllDeviceStates.
            state = DeviceState.STATE_UNKNOWN;
        }
        return new DeviceState(deviceType, state);
    }
}
