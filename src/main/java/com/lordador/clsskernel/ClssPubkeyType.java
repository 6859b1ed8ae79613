/*
 * Key kinds that a ClssPubkey reports; ClssRsaPubkey always reports EMV_PK_RSA.
 */
package com.lordador.clsskernel;

public enum ClssPubkeyType {
    EMV_PK_RSA,
    EMV_PK_SM2
}
