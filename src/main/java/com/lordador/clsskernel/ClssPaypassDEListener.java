package com.lordador.clsskernel;

/**
 * PayPass data exchange listener, called by the kernel.
 */
public interface ClssPaypassDEListener {
}
