package com.evretec.smartposapi.ped;

/**
 * Key-loading parameters of Ped.loadMasterKey: those of the bean, and whether the key is a TMS key.
 */
public class KeyParams extends com.welbera.data.bean.KeyParams {
    private boolean tmsKey;

    public boolean isTmsKey() {
        return tmsKey;
    }

    public void setTmsKey(boolean tmsKey) {
        this.tmsKey = tmsKey;
    }
}
