/*
 * A Runnable whose run method does nothing.
 */
package com.welbera.command;

public class SdkRunnable implements Runnable {
    @Override
    public void run() {
    }
}
