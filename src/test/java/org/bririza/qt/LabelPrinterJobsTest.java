/*
 * Runs BririzaActivity's static search and print calls end to end against an LwPrinter from the
 * test stubs. The app finds that printer through mDNS and prints to it, and the tests check the
 * signals recorded by ShadowQtNative and the pages the printer saves. start() points the app's
 * mDNS queries at the printer's loopback port through system properties before the activity is
 * built, so that order matters. stop() ends the search before closing the printer.
 */
package org.bririza.qt;

import org.bririza.stubs.LwPrinter;
import org.bririza.stubs.ShadowQtNative;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelPrinterJobsTest {

    /**
     * The signal name followed by the printer's name and its key; LW0001 is also the key that
     * print() takes.
     */
    private static final String FOUND = "printerFound LW Printer LW0001";
    private LwPrinter printer;

    @Before
    public void start() throws Exception {
        // The signal list is static, so it is cleared to keep one test's signals out of the next.
        ShadowQtNative.SIGNALS.clear();
        printer = new LwPrinter(0);
        printer.outputFolder = Files.createTempDirectory("pages").toFile();
        // Set before the activity is built and before searchPrinters is called, so the search is
        // sent to this test's printer.
        System.setProperty("lwprint.mdns.host", "127.0.0.1");
        System.setProperty("lwprint.mdns.port", Integer.toString(printer.getMdnsPort()));
        Robolectric.buildActivity(BririzaActivity.class).setup();
    }

    @After
    public void stop() throws Exception {
        BririzaActivity.stopSearchPrinters();
        printer.close();
    }

    /**
     * Shared setup for the print tests: find the printer, set the colour to print, then print by
     * the key from the found signal.
     */
    private void findAndPrint() throws Exception {
        BririzaActivity.searchPrinters();
        assertTrue(Host.waitFor(FOUND, 5000));
        BririzaActivity.setColorInfo(new PrintInformation("Ocean Blue", "Wall Matt", "2.5 L", "2", "Base P", "2026-12-17"));
        BririzaActivity.print("LW0001");
    }

    @Test
    public void aPrinterIsFoundOnceAndRemovedWhenItLeaves() throws Exception {
        BririzaActivity.searchPrinters();
        assertTrue(Host.waitFor(FOUND, 5000));
        // Waits 3.5 s for a signal that never comes, giving a second printerFound time to appear;
        // the assert below requires that it did not.
        Host.waitFor("never", 3500);

        printer.leave();

        assertTrue(Host.waitFor("printerRemoved LW Printer LW0001", 3000));
        assertEquals(Arrays.asList(FOUND, "printerRemoved LW Printer LW0001"), ShadowQtNative.signals());
    }

    @Test
    public void aPrinterWithADeviceErrorIsKeptButNotReported() throws Exception {
        // With a device error set, the search still keeps the printer under its key: nothing is
        // signalled, yet printing by that key starts.
        printer.deviceError = 3;
        BririzaActivity.searchPrinters();
        Host.waitFor("never", 2000);
        assertEquals(Collections.emptyList(), ShadowQtNative.signals());

        BririzaActivity.setColorInfo(new PrintInformation("Ocean Blue", "Wall Matt", "2.5 L", "2", "Base P", "2026-12-17"));
        BririzaActivity.print("LW0001");
        assertTrue(Host.waitFor("printStarted", 5000));
    }

    @Test
    public void theColourLabelIsPrintedOnTheTape() throws Exception {
        findAndPrint();

        assertTrue(Host.waitFor("printEnded", 10000));
        // The first three signals must be found, then start, then end, with no error in between.
        assertEquals(Arrays.asList(FOUND, "printStarted", "printEnded"), ShadowQtNative.signals().subList(0, 3));
        File[] pages = printer.outputFolder.listFiles();
        assertEquals(1, pages.length);
        BufferedImage page = ImageIO.read(pages[0]);
        // Tape index 5 is 18 mm, of which 80 % prints: 204 dots at 360 dpi.
        assertEquals(204, page.getHeight());
        int ink = 0;
        // A 20-dot margin is skipped on every side, so the count covers only what lies inside the
        // frame.
        for (int y = 20; y < 184; y++) {
            for (int x = 20; x < page.getWidth() - 20; x++) {
                // 0xFF000000 is opaque black.
                ink += page.getRGB(x, y) == 0xFF000000 ? 1 : 0;
            }
        }
        assertTrue("the text inside the frame", ink > 1000);
    }

    @Test
    public void anUnknownTapeWidthGivesPrintErrorAndNoPage() throws Exception {
        // With the tape width unknown, the job must fail before it starts and save no page.
        printer.tapeWidth = null;
        findAndPrint();

        assertTrue(Host.waitFor("printError", 5000));
        assertFalse(ShadowQtNative.signals().contains("printStarted"));
        assertArrayEquals(new File[0], printer.outputFolder.listFiles());
    }

    @Test
    public void anAbortedJobGivesPrintError() throws Exception {
        printer.abort = true;
        findAndPrint();

        assertTrue(Host.waitFor("printError", 5000));
        assertFalse(ShadowQtNative.signals().contains("printEnded"));
    }

    @Test
    public void printWithAnUnknownKeyChangesNothing() {
        // An unknown key produces no signal at all, not even printError.
        BririzaActivity.print("no such printer");

        assertEquals(Collections.emptyList(), ShadowQtNative.signals());
    }
}
