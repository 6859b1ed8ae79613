package com.lordador.clsskernel;

/**
 * The kernel's system callback, set on ClssTransParam.
 */
public interface ClssSystemCallback {
}
