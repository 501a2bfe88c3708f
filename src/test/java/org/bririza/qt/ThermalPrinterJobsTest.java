/*
 * Runs the Bluetooth search and print path of BririzaActivity against BluetoothPrinter from the
 * test stubs. Each test sets up the stub through configure, and the stub records each printed line
 * in PRINTED. The tests check that discovery reports the printer once and stops when asked, and
 * that it keeps running while nothing is found. They also check that each label prints four lines
 * in a fixed order, and that unencodable text or a refused connection gives printError. Both
 * PRINTED and the signal list are static, so they are cleared before each test and before each
 * label.
 */
package org.bririza.qt;

import android.bluetooth.BluetoothAdapter;

import org.bririza.stubs.BluetoothPrinter;
import org.bririza.stubs.ShadowQtNative;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThermalPrinterJobsTest {

    /**
     * The key print() takes for this printer, and the key that appears in its printerFound signal.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Before
    public void start() {
        // searchPrinters also starts the mDNS search: its queries stay on this machine.
        System.setProperty("lwprint.mdns.host", "127.0.0.1");
        System.setProperty("lwprint.mdns.port", "53531");
        // Static lists are cleared so that one test's signals and printed lines do not carry into
        // the next.
        ShadowQtNative.SIGNALS.clear();
        synchronized (BluetoothPrinter.PRINTED) {
            BluetoothPrinter.PRINTED.clear();
        }
    }

    @org.junit.After
    public void stop() {
        BririzaActivity.stopSearchPrinters();
    }

    @Test
    public void discoveryReportsOnlyTheDpuS445AndStops() throws Exception {
        BluetoothPrinter.configure("DPU-S445", ADDRESS, "Phone", "AA:BB:CC:DD:EE:FF", false);
        Robolectric.buildActivity(BririzaActivity.class).setup();

        BririzaActivity.searchPrinters();

        assertTrue(Host.waitFor("printerFound DPU-S445 " + ADDRESS, 3000));
        // Exactly one signal: only the printer is reported, once.
        assertEquals(Arrays.asList("printerFound DPU-S445 " + ADDRESS), ShadowQtNative.signals());
        BririzaActivity.stopSearchPrinters();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void withNoPrinterInRangeTheSearchStartsAgainUntilStopped() throws Exception {
        // No printer address is configured, so there is nothing in range to find.
        BluetoothPrinter.configure("DPU-S445", null, null, null, false);
        Robolectric.buildActivity(BririzaActivity.class).setup();

        BririzaActivity.searchPrinters();
        Host.waitFor("never", 1500);

        // After 1.5 s with nothing found, discovery is still on, because the search keeps starting
        // again.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BririzaActivity.stopSearchPrinters();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(ShadowQtNative.signals().isEmpty());
    }

    @Test
    public void theColourIsPrintedOnTheFoundPrinter() throws Exception {
        findPrinter(false);

        BririzaActivity.setColorInfo(new PrintInformation("Ocean Blue", "Wall Matt", "2.5 L", "2", "Base P", "2026-12-17"));

        // The four lines are the finish, then the colour name, then the base, seven spaces and the
        // count, then the date; the size field is not printed.
        assertEquals(Arrays.asList("Wall Matt", "Ocean Blue", "Base P       2", "2026-12-17"), printLabel("printEnded"));
        // A second label in the same run opens a connection of its own.
        BririzaActivity.setColorInfo(new PrintInformation("Grün Öl", "Lack Glänzend", "0.75 L", "1", "Basis D", "2027-02-28"));
        assertEquals(Arrays.asList("Lack Glänzend", "Grün Öl", "Basis D       1", "2027-02-28"), printLabel("printEnded"));
    }

    @Test
    public void aLabelThatCannotBeEncodedGivesPrintErrorAndTheNextLabelPrints() throws Exception {
        findPrinter(false);
        // This label's name contains Č; the test expects printError for it, while the umlauts in
        // the previous test printed.
        BririzaActivity.setColorInfo(new PrintInformation("Červená", "Wall Matt", "1 L", "3", "Base A", "2027-03-01"));
        printLabel("printError");

        BririzaActivity.setColorInfo(new PrintInformation("Red", "Wall Matt", "1 L", "3", "Base A", "2027-03-01"));

        // The failed label leaves nothing behind that stops the next label from printing.
        assertEquals(Arrays.asList("Wall Matt", "Red", "Base A       3", "2027-03-01"), printLabel("printEnded"));
    }

    /** Starts the app with the DPU-S445 stand-in at ADDRESS and waits until the search finds it. */
    private static void findPrinter(boolean refuse) throws Exception {
        BluetoothPrinter.configure("DPU-S445", ADDRESS, null, null, refuse);
        Robolectric.buildActivity(BririzaActivity.class).setup();
        BririzaActivity.searchPrinters();
        assertTrue(Host.waitFor("printerFound DPU-S445 " + ADDRESS, 3000));
    }

    /** Prints the colour set on the printer at ADDRESS and gives the lines printed. */
    private static java.util.List<String> printLabel(String outcome) throws Exception {
        // Cleared per label, so each call returns only this label's signals and lines.
        ShadowQtNative.SIGNALS.clear();
        synchronized (BluetoothPrinter.PRINTED) {
            BluetoothPrinter.PRINTED.clear();
        }
        BririzaActivity.print(ADDRESS);
        assertTrue(Host.waitFor(outcome, 5000));
        // Only the outcome signal is awaited above, so this waits up to about 2 seconds more for
        // the four lines to reach PRINTED.
        for (int i = 0; i < 100 && BluetoothPrinter.PRINTED.size() < 4; i++) {
            Thread.sleep(20);
        }
        // Exactly two signals, start then the outcome, since the list was cleared before printing.
        assertEquals(Arrays.asList("printStarted", outcome), ShadowQtNative.signals());
        // Returns PRINTED itself, which the next printLabel clears, so callers compare it right
        // away.
        return BluetoothPrinter.PRINTED;
    }

    @Test
    public void aRefusedConnectionGivesPrintError() throws Exception {
        // The stub is set to refuse connections.
        findPrinter(true);
        BririzaActivity.setColorInfo(new PrintInformation("Ocean Blue", "Wall Matt", "2.5 L", "2", "Base P", "2026-12-17"));

        BririzaActivity.print(ADDRESS);

        assertTrue(Host.waitFor("printError", 5000));
        // A refused connection prints nothing.
        assertTrue(BluetoothPrinter.PRINTED.isEmpty());
    }
}
