package com.evretec.k21gpio;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drives a GPIO line through its sysfs value file; a failure (no such line, no right to write it)
 * is logged.
 */
public class K21GpioController {
    private static final String TAG = "K21GpioController";

    public void X990SetGpioValue(int gpio, int value) {
        try (FileOutputStream out = new FileOutputStream("/sys/class/gpio/gpio" + gpio + "/value")) {
            out.write(String.valueOf(value).getBytes());
        } catch (IOException e) {
            Log.e(TAG, "X990SetGpioValue: gpio" + gpio + " = " + value + " failed, " + e.getMessage());
        }
    }
}
