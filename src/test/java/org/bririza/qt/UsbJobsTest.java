/*
 * Checks BririzaActivity's USB calls under Robolectric against one real FAT32 image, built once
 * for the class by UsbImage and attached through UsbStick. The tests cover permission requests and
 * the usbAuthorized signal, listing and loading of .db files, the number of open connections, a
 * SCSI read past the last block, and media rescans. Each test attaches a stick before starting the
 * activity. Tests that check signals idle the main looper first, so that posted permission results
 * arrive.
 */
package org.bririza.qt;

import android.media.MediaScannerConnection;

import org.bririza.stubs.ShadowQtNative;
import org.bririza.stubs.UsbStick;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsbJobsTest {

    /**
     * Kept as fields so that loads can be compared byte for byte. With one 512-byte sector per
     * cluster, the 20000 bytes fill 40 clusters, and the last of them is partly used.
     */
    private static final byte[] X_DB = UsbImage.bytes(20000, 1);
    private static final byte[] LONG_DB = UsbImage.bytes(700, 2);
    private static UsbImage stick;

    @BeforeClass
    public static void makeImage() throws Exception {
        // Besides the root database, the tree holds a nested .db, a .db whose name has spaces, a
        // .db under a dot folder and a .txt file. The expected listing below leaves out the last
        // two.
        stick = new UsbImage().dir("models").dir("models/a").dir(".hidden")
                .file("bririza.db", UsbImage.bytes(3000, 3)).file("models/a/x.db", X_DB)
                .file("models/Long Name Model.db", LONG_DB).file(".hidden/y.db", new byte[]{1})
                .file("readme.txt", "hi".getBytes());
    }

    @Before
    public void start() {
        // SIGNALS is static, so each test clears what earlier tests recorded.
        ShadowQtNative.SIGNALS.clear();
    }

    private void startWithStick(boolean grant) {
        UsbStick.attach(stick.image.getPath(), grant);
        Robolectric.buildActivity(BririzaActivity.class).setup();
    }

    @Test
    public void permissionIsAskedAndUsbAuthorizedFollowsAGrantAskedWithTrue() {
        startWithStick(true);
        // The stick is seen before any permission is held, even though this stick will grant it.
        assertTrue(BririzaActivity.deviceConnection());
        assertFalse(BririzaActivity.checkUSBPermission());

        // A request asked with false gives no signal. Only the request asked with true, below,
        // gives usbAuthorized, and only once.
        BririzaActivity.askDevicePermission(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), ShadowQtNative.signals());

        BririzaActivity.askDevicePermission(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("usbAuthorized"), ShadowQtNative.signals());
        assertTrue(BririzaActivity.checkUSBPermission());
    }

    @Test
    public void aDeniedPermissionSendsNothing() {
        startWithStick(false);
        BririzaActivity.askDevicePermission(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(Collections.emptyList(), ShadowQtNative.signals());
        assertFalse(BririzaActivity.checkUSBPermission());
    }

    @Test
    public void filesAreListedFoundAndLoaded() {
        startWithStick(true);

        assertEquals(Arrays.asList("/bririza.db", "/models/Long Name Model.db", "/models/a/x.db"),
                UsbImage.sorted(BririzaActivity.getUSBDeviceFiles()));
        assertTrue(BririzaActivity.dbFileExists());
        assertArrayEquals(X_DB, BririzaActivity.loadDataFromFile("models/a/x.db"));
        assertArrayEquals(LONG_DB, BririzaActivity.loadDataFromFile("/models/Long Name Model.db"));
    }

    @Test
    public void eachCallClosesTheConnectionThatTheCallBeforeOpened() {
        startWithStick(true);
        BririzaActivity.dbFileExists();
        // The baseline follows a first call, so the check is that three further calls leave the
        // count of open connections unchanged, not that none stay open.
        int open = UsbStick.ShadowStickConnection.openConnections();

        BririzaActivity.getUSBDeviceFiles();
        BririzaActivity.dbFileExists();
        BririzaActivity.loadDataFromFile("models/a/x.db");

        assertEquals(open, UsbStick.ShadowStickConnection.openConnections());
    }

    @Test
    public void aStickWithoutTheDatabaseHasNone() throws Exception {
        UsbImage other = new UsbImage().file("BRIRIZA.DB", new byte[]{1}).file("notes.db", new byte[]{2});
        UsbStick.attach(other.image.getPath(), true);
        Robolectric.buildActivity(BririzaActivity.class).setup();

        // The upper-case file does not count as the database that the shared stick holds as
        // bririza.db.
        assertFalse(BririzaActivity.dbFileExists());
        // An 8.3 name keeps its case; only names ending in ".db" are listed.
        assertEquals(Collections.singletonList("/notes.db"), Arrays.asList(BririzaActivity.getUSBDeviceFiles()));
    }

    @Test
    public void aFailedCommandStatusStopsTheTransfer() {
        android.hardware.usb.UsbDevice device = UsbStick.attach(stick.image.getPath(), true);
        android.hardware.usb.UsbManager manager = (android.hardware.usb.UsbManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
        com.felhr.usbmassstorageforandroid.scsi.SCSICommunicator scsi =
                new com.felhr.usbmassstorageforandroid.scsi.SCSICommunicator(device, manager.openDevice(device));
        assertTrue(scsi.openDevice());
        // READ CAPACITY(10) returns the last addressable block. One block from there is in range,
        // and two blocks run one block past the end.
        long last = scsi.readCapacity10().getReturnedLba();

        assertEquals(512, scsi.read10(last, 1, 512).length);
        try {
            scsi.read10(last, 2, 512);
            org.junit.Assert.fail("a read past the end must fail");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("failed"));
        }
    }

    @Test
    public void rescanPathReachesTheMediaScanner() {
        Robolectric.buildActivity(BririzaActivity.class).setup();
        // The path is only handed on, so it need not exist for the shadow to record it.
        BririzaActivity.rescanPath("/sdcard/Download/colours.db");

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Download/colours.db"));
    }
}
