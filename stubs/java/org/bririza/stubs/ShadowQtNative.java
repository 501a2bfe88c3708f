package org.bririza.stubs;

import org.bririza.qt.BririzaActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Qt native side (the C++ host is not here): implements BririzaActivity's six
 * native methods by printing one line per signal and keeping it in SIGNALS for tests.
 */
@Implements(BririzaActivity.class)
public class ShadowQtNative extends ShadowActivity {

    public static final List<String> SIGNALS = new ArrayList<String>();

    private static void signal(String line) {
        synchronized (SIGNALS) {
            SIGNALS.add(line);
        }
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    /** The signals so far, a copy. */
    public static List<String> signals() {
        synchronized (SIGNALS) {
            return new ArrayList<String>(SIGNALS);
        }
    }

    @Implementation
    protected static void printEnded() {
        signal("printEnded");
    }

    @Implementation
    protected static void printStarted() {
        signal("printStarted");
    }

    @Implementation
    protected static void printError() {
        signal("printError");
    }

    @Implementation
    protected static void usbAuthorized() {
        signal("usbAuthorized");
    }

    @Implementation
    protected static void printerFound(String name, String mac) {
        signal("printerFound " + name + " " + mac);
    }

    @Implementation
    protected static void printerRemoved(String name, String mac) {
        signal("printerRemoved " + name + " " + mac);
    }
}
