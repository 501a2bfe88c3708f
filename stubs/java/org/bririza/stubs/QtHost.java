package org.bririza.stubs;

import android.os.Looper;

import org.bririza.qt.BririzaActivity;
import org.bririza.qt.PrintInformation;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Qt host program (not rebuilt here): starts BririzaActivity under Robolectric
 * with the device stand-ins, then plays the host. Each line of standard input is a call: the name
 * of a public static method of BririzaActivity, a space and its arguments separated by '|'
 * (setColorInfo takes PrintInformation's six fields); or "wait N", which lets background work
 * and broadcasts run for N seconds; or "printerLeave" / "printerVanish", which make the LW
 * printer stand-in leave with or without goodbye records. Settings are system properties (see
 * README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class QtHost {

    private LwPrinter lwPrinter;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(QtHost.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        attachDevices();
        Robolectric.buildActivity(BririzaActivity.class).setup();
        idle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                run(line);
                idle();
            }
        }
        idle();
    }

    private void attachDevices() throws Exception {
        String image = System.getProperty("usb.image");
        if (image != null) {
            UsbStick.attach(new File(image).getAbsolutePath(), !"deny".equals(System.getProperty("usb.permission")));
        }
        BluetoothPrinter.configure(System.getProperty("bt.name", "DPU-S445"), System.getProperty("bt.address"),
                System.getProperty("bt.other.name"), System.getProperty("bt.other.address"),
                Boolean.getBoolean("bt.refuse"));
        // The app's mDNS queries go to this machine, where the LW printer stand-in answers when on.
        int port = Integer.getInteger("lw.mdns.port", 53530);
        System.setProperty("lwprint.mdns.host", System.getProperty("lwprint.mdns.host", "127.0.0.1"));
        System.setProperty("lwprint.mdns.port", System.getProperty("lwprint.mdns.port", Integer.toString(port)));
        if (Boolean.getBoolean("lw.printer")) {
            lwPrinter = new LwPrinter(port);
            lwPrinter.name = System.getProperty("lw.name", lwPrinter.name);
            lwPrinter.serial = System.getProperty("lw.serial", lwPrinter.serial);
            lwPrinter.usbmdl = System.getProperty("lw.usbmdl", lwPrinter.usbmdl);
            String tape = System.getProperty("lw.tapewidth", "5");
            lwPrinter.tapeWidth = tape.equals("unknown") ? null : Integer.valueOf(tape);
            lwPrinter.deviceError = Integer.getInteger("lw.error", 0);
            lwPrinter.abort = Boolean.getBoolean("lw.abort");
            lwPrinter.ttl = Long.getLong("lw.ttl", 120L);
            lwPrinter.outputFolder = new File(System.getProperty("lw.out", "target/lw-pages"));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothPrinter.tick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String text) {
        synchronized (System.out) {
            System.out.println(text);
            System.out.flush();
        }
    }

    private void run(String line) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String arguments = space < 0 ? "" : line.substring(space + 1);
        if (name.equals("wait")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(arguments) * 1000);
            while (System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            say(line + " -> ok");
            return;
        }
        if ((name.equals("printerLeave") || name.equals("printerVanish")) && lwPrinter != null) {
            if (name.equals("printerLeave")) {
                lwPrinter.leave();
            } else {
                lwPrinter.vanish();
            }
            say(line + " -> ok");
            return;
        }
        Method method = null;
        for (Method candidate : BririzaActivity.class.getMethods()) {
            if (candidate.getName().equals(name) && Modifier.isStatic(candidate.getModifiers())) {
                method = candidate;
            }
        }
        if (method == null) {
            say(line + " -> error: unknown call " + name);
            return;
        }
        String[] parts = arguments.isEmpty() ? new String[0] : arguments.split("\\|", -1);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        if (types.length == 1 && types[0] == PrintInformation.class && parts.length == 6) {
            values[0] = new PrintInformation(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
        } else if (parts.length != types.length) {
            say(line + " -> error: " + name + " takes " + types.length + " arguments");
            return;
        } else {
            for (int i = 0; i < types.length; i++) {
                // Arguments arrive as text: a boolean parameter is parsed, and any other parameter
                // gets the raw String. The Qt host instead passes typed values through JNI.
                values[i] = types[i] == boolean.class ? (Object) Boolean.parseBoolean(parts[i].trim()) : parts[i];
            }
        }
        Object result;
        try {
            result = method.invoke(null, values);
        } catch (InvocationTargetException e) {
            say(line + " -> error: " + e.getCause());
            return;
        }
        say(line + " -> " + format(method.getReturnType(), result));
    }

    private static String format(Class<?> type, Object result) throws Exception {
        if (type == void.class) {
            return "ok";
        }
        if (result instanceof byte[]) {
            byte[] bytes = (byte[]) result;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return bytes.length + " bytes, sha256 " + hex;
        }
        if (result instanceof String[]) {
            String[] items = (String[]) result;
            StringBuilder text = new StringBuilder(items.length + " items");
            for (String item : items) {
                text.append('\n').append(item);
            }
            return text.toString();
        }
        return String.valueOf(result);
    }
}
