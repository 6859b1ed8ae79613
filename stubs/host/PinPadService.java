package host;

import android.os.Bundle;
import android.os.RemoteException;

import com.welbera.aidl.pinservice.DeviceServiceEngine;
import com.welbera.aidl.pinservice.PinPad;
import com.welbera.aidl.pinservice.PinPadInputListener;
import com.welbera.aidl.pinservice.PinServiceListener;
import com.welbera.utils.StringUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the PIN pad service (package com.welbera.pinservice, action
 * com.welbera.aidlserver.PinService): bound, it returns this DeviceServiceEngine, whose PinPad takes
 * the PIN that the run types ({@link #enter}), reports each digit, has the device compute the PIN
 * block through the caller's PinServiceListener (online) or hands the PIN over as it is (offline),
 * and confirms; cancelPinRequest cancels the entry that waits for a PIN. There is no timeout.
 */
public class PinPadService extends DeviceServiceEngine.Stub {
    public static final String PACKAGE = "com.welbera.pinservice";
    public static final String ACTION = "com.welbera.aidlserver.PinService";

    private final Deque<String> typed = new ArrayDeque<>();
    private Entry waiting;

    public final PinPad pinPad = new PinPad.Stub() {
        public void inputOnlinePin(byte keyIndex, Bundle param, PinPadInputListener input, PinServiceListener service) {
            synchronized (PinPadService.this) {
                waiting = new Entry(keyIndex, param, input, service);
            }
            next();
        }

        public boolean cancelPinRequest() {
            Entry entry;
            synchronized (PinPadService.this) {
                entry = waiting;
                waiting = null;
            }
            if (entry != null) {
                entry.cancel();
            }
            return entry != null;
        }
    };

    public PinPad getPinPad() {
        return pinPad;
    }

    /** Types a PIN on the pad ("" = confirm without a PIN): the entry waiting takes it, else the next one. */
    public void enter(String pin) {
        synchronized (this) {
            typed.add(pin);
        }
        next();
    }

    private void next() {
        Entry entry;
        String pin;
        synchronized (this) {
            if (waiting == null || typed.isEmpty()) {
                return;
            }
            entry = waiting;
            waiting = null;
            pin = typed.poll();
        }
        entry.take(pin);
    }

    /** One PIN entry: the key index and Bundle of the caller, and its two listeners. */
    private static final class Entry {
        final byte keyIndex;
        final Bundle param;
        final PinPadInputListener input;
        final PinServiceListener service;

        Entry(byte keyIndex, Bundle param, PinPadInputListener input, PinServiceListener service) {
            this.keyIndex = keyIndex;
            this.param = param;
            this.input = input;
            this.service = service;
        }

        void take(String pin) {
            try {
                int[] limit = param.getIntArray("pinLimit");
                byte[] lengths = limit == null ? new byte[]{4, 6, 8, 12} : new byte[limit.length];
                for (int i = 0; limit != null && i < limit.length; i++) {
                    lengths[i] = (byte) limit[i];
                }
                service.takeoverTouchScreen(lengths, param.getInt("timeout", 60), (byte) (param.getBoolean("encrypted", true) ? 0 : 1));
                for (int i = 1; i <= pin.length(); i++) {
                    input.onInput(i, pin.length());
                }
                byte[] block = pin.isEmpty() ? null : pin.getBytes();
                if (block != null && param.getBoolean("encrypted", true)) {
                    String pan = param.getString("pan");
                    String hex = service.encryptPIN(keyIndex, param.getInt("keysType"), 0, pan == null ? null : pan.getBytes(), pin);
                    block = hex == null ? null : StringUtil.hexStr2Bytes(hex);
                }
                service.releaseTouchScreen();
                if (block == null && !pin.isEmpty()) {
                    input.onError(0xFF);
                } else {
                    input.onConfirm(block, pin.isEmpty());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            try {
                service.releaseTouchScreen();
                input.onCancel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
