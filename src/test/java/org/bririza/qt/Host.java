package org.bririza.qt;

import android.os.Looper;

import org.bririza.stubs.BluetoothPrinter;
import org.bririza.stubs.ShadowQtNative;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host's waiting: runs the main looper and the Bluetooth stand-in until a signal. */
final class Host {

    private Host() {
    }

    static boolean waitFor(String signal, long millis) throws InterruptedException {
        // Counted in steps: in this instrumented package System.currentTimeMillis is the paused
        // Robolectric clock.
        for (long step = 0; step < millis / 20; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            BluetoothPrinter.tick();
            if (ShadowQtNative.signals().contains(signal)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
