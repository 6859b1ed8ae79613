package com.lordador.clsskernel;

/**
 * A CA public key of one of the ClssPubkeyType kinds.
 */
public abstract class ClssPubkey {
    private ClssPubkeyType mType;

    public ClssPubkey(ClssPubkeyType type) {
        this.mType = type;
    }

    public ClssPubkeyType getEmvType() {
        return mType;
    }
}
