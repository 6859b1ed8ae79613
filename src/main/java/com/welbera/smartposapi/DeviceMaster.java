/*
 * Process-wide singleton that keeps an Android Context and binds the Transfer service in init.
 * getContext returns null until init has succeeded, and the fixed version name and code are logged
 * at that point.
 */
package com.welbera.smartposapi;

import android.content.Context;
import android.util.Log;

import com.welbera.command.Transfer;
import com.welbera.exception.SDKException;

public class DeviceMaster {

    private final static String TAG = DeviceMaster.class.getSimpleName();

    private static volatile DeviceMaster self = null;
    private Context mContext = null;

    private DeviceMaster() {

    }

    public static DeviceMaster getInstance() {
        // Double-checked locking: the outer check skips the lock once built, and volatile on self
        // lets other threads see a fully constructed instance.
        if (self == null) {
            synchronized (DeviceMaster.class) {
                if (self == null) {
                    self = new DeviceMaster();
                }
            }
        }
        return self;
    }

    public String getApiVersionName() {
        return "V1.0.3_20221118152516";
    }

    public int getApiVersionCode() {
        return 3;
    }

    public boolean init(Context context) throws SDKException {
        if (context == null) {
            Log.d(TAG, "init: context is null !");
            // A null context is rejected before any binding, so mContext keeps its previous value.
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM[0]);
        }
        this.mContext = context;
        Transfer transfer = Transfer.getInstance();
        transfer.bindService(mContext);
        Log.d(TAG, "SDK init: VersionName = " + getApiVersionName() + ", VersionCode = " + getApiVersionCode());
        return true;
    }

    public Context getContext() {
        return mContext;
    }

}
