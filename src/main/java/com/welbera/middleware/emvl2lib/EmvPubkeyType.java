/*
 * Key kinds; EmvRsaPubkey fixes its type to EMV_PK_RSA.
 */
package com.welbera.middleware.emvl2lib;

public enum EmvPubkeyType {
    EMV_PK_RSA,
    EMV_PK_SM2
}
