package com.welbera.middleware.emvl2lib;

/**
 * A CA public key of one of the EmvPubkeyType kinds.
 */
public abstract class EmvPubkey {
    private EmvPubkeyType mType;

    public EmvPubkey(EmvPubkeyType type) {
        this.mType = type;
    }

    public EmvPubkeyType getEmvType() {
        return mType;
    }
}
