/*
 * Talks to a network label printer through a line-based TCP protocol and runs jobs for one LWPrint
 * caller. request opens a fresh connection per call to the host and port of the copied printer
 * information, and the status and info queries parse its key=value answers. doPrint and doTapeFeed
 * run on their own threads, reporting phases and failures to the LWPrintCallback captured at
 * start. A print renders each page through LWPrintFormDraw or takes the given bitmap, packs it one
 * bit per dot with raster and sends it; SUSPEND answers park the job thread until resumeOfPrint or
 * cancelPrint. Set printer information, draw callback and delegate before starting jobs.
 */
package com.epson.lwprint.sdk.android.androidcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintCallback;
import com.epson.lwprint.sdk.LWPrintDataProvider;
import com.epson.lwprint.sdk.LWPrintFormDraw;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs print, preview, tape feed and status jobs for one LWPrint, against the printer at the
 * "host" and "port" of its printer information. Each request is one TCP connection carrying one
 * line (and, for a page, its raster), answered by one line:
 * <ul>
 * <li>STATUS -> "key=value ..." with TapeWidth, TapeKind and DeviceError</li>
 * <li>INFO -> "key=value;key=value..." of device information</li>
 * <li>PAGE width height copies tapeCut halfCut printSpeed density tapeWidth, then height rows of
 * (width + 7) / 8 bytes, one bit a dot, most significant first, 1 black -> OK, or
 * ABORT errorCode deviceStatus, or SUSPEND cause deviceStatus</li>
 * <li>FEED distance -> OK or ABORT errorCode deviceStatus</li>
 * </ul>
 */
public class PrintController {

    /** Error code when the printer cannot be reached. */
    public static final int ERROR_CONNECTION = 1;
    /** Error code when a page cannot be rendered. */
    public static final int ERROR_RENDER = 2;
    /** Error code of a job cancelled by cancelPrint. */
    public static final int ERROR_CANCELED = 3;

    /**
     * Connect timeout in milliseconds; reads wait six times as long, 60 seconds, before request
     * fails with SocketTimeoutException, an IOException.
     */
    private static final int TIMEOUT = 10000;

    private LWPrint mCaller;
    private Map<String, String> mPrinterInformation;
    private LWPrintFormDraw mDrawCallback;
    private LWPrintCallback mDelegate;

    /**
     * These flags are written by the starting thread and the job thread and read by others, hence
     * volatile.
     */
    private volatile boolean mPrinting;
    private volatile boolean mCancel;
    /**
     * 1-based number of the page being sent; 0 before the first.
     */
    private volatile int mPageNumber;
    /**
     * Fraction of pages accepted, 0 to 1; with 4 pages it steps 0.25, 0.5, 0.75, 1.
     */
    private volatile float mProgress;
    private final Object mResumeLock = new Object();
    /**
     * Guarded by mResumeLock; reset at the start of every wait, so a resume sent before a
     * suspension does not carry over to it.
     */
    private boolean mResumed;

    public void setCaller(LWPrint caller) {
        mCaller = caller;
    }

    public void setPrinterInformation(Map<String, String> printerInformation) {
        // The map is copied, so later changes to the caller's map do not move the target of
        // requests.
        mPrinterInformation = printerInformation == null ? null : new HashMap<String, String>(printerInformation);
    }

    public Map<String, String> getPrinterInformation() {
        return mPrinterInformation;
    }

    public void setDrawCallback(LWPrintFormDraw drawCallback) {
        mDrawCallback = drawCallback;
    }

    public void setDelegate(LWPrintCallback delegate) {
        mDelegate = delegate;
    }

    public boolean isPrinting() {
        return mPrinting;
    }

    public float getProgressOfPrint() {
        return mProgress;
    }

    public int getPageNumberOfPrinting() {
        return mPageNumber;
    }

    /** Sends one request line (and data) and returns the answer line. */
    private String request(String line, byte[] data) throws IOException {
        // A missing host is raised as IOException, so every caller's connection-failure path
        // handles it.
        if (mPrinterInformation == null || mPrinterInformation.get("host") == null) {
            throw new IOException("no printer");
        }
        int port;
        try {
            // A missing port makes parseInt throw NumberFormatException as well, reported as
            // IOException.
            port = Integer.parseInt(mPrinterInformation.get("port"));
        } catch (NumberFormatException e) {
            throw new IOException("no port");
        }
        // try-with-resources closes the socket after the single answer line, so each request is
        // its own connection.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(mPrinterInformation.get("host"), port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT * 6);
            OutputStream out = socket.getOutputStream();
            // The ASCII line ends in a newline and the raster follows with no length prefix; its
            // size follows from the width and height on the PAGE line.
            out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
            if (data != null) {
                out.write(data);
            }
            out.flush();
            // Only the first answer line is read; a connection closed before any line is a
            // failure.
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            if (answer == null) {
                throw new IOException("no answer");
            }
            return answer.trim();
        }
    }

    /** The key=value items of an answer, split at separator. */
    private static Map<String, String> pairs(String answer, String separator) {
        Map<String, String> items = new HashMap<String, String>();
        for (String item : answer.split(separator)) {
            // A limit of 2 keeps any '=' inside the value, and items without '=' are dropped: 'a=1
            // b=x=y c' gives {a=1, b=x=y}.
            String[] pair = item.split("=", 2);
            if (pair.length == 2) {
                items.put(pair[0], pair[1]);
            }
        }
        return items;
    }

    /** The printer's status: StatusKeyTapeWidth, TR (tape kind) and StatusKeyDeviceError; null when unreachable. */
    public Map<String, Integer> fetchPrinterStatus() {
        try {
            Map<String, Integer> status = new HashMap<String, Integer>();
            // TapeWidth becomes StatusKeyTapeWidth, TapeKind becomes TR, and any other key K
            // becomes StatusKeyK, e.g. DeviceError becomes StatusKeyDeviceError, which
            // getDeviceErrorFromStatus reads.
            for (Map.Entry<String, String> item : pairs(request("STATUS", null), " ").entrySet()) {
                String key = item.getKey().equals("TapeWidth") ? "StatusKeyTapeWidth"
                        : item.getKey().equals("TapeKind") ? "TR" : "StatusKey" + item.getKey();
                // One non-numeric value fails the whole status, returning null rather than a
                // partial map.
                status.put(key, Integer.parseInt(item.getValue()));
            }
            return status;
        } catch (IOException | NumberFormatException e) {
            LWPrintLogger.w("fetchPrinterStatus: " + e);
            return null;
        }
    }

    /** The device error of a status; an unknown status counts as an error (-1). */
    public int getDeviceErrorFromStatus(Map<String, Integer> status) {
        // A null status (unreachable printer) and a status without DeviceError both give -1.
        if (status == null || status.get("StatusKeyDeviceError") == null) {
            return -1;
        }
        return status.get("StatusKeyDeviceError");
    }

    public Map<String, String> getDeviceInformation() {
        try {
            return pairs(request("INFO", null), ";");
        } catch (IOException e) {
            LWPrintLogger.w("getDeviceInformation: " + e);
            return null;
        }
    }

    public Bitmap getPreviewImage(int maxPageNum) {
        List<Bitmap> pages = renderPages(maxPageNum);
        // Pages that fail to render are left out, so the strip can hold fewer pages than asked;
        // with none it is null.
        if (pages.isEmpty()) {
            return null;
        }
        // Pages sit side by side: the width is the sum and the height the tallest, e.g. 300x128
        // and 200x136 give 500x136, with white below the shorter page.
        int width = 0;
        int height = 0;
        for (Bitmap page : pages) {
            width += page.getWidth();
            height = Math.max(height, page.getHeight());
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        int x = 0;
        for (Bitmap page : pages) {
            canvas.drawBitmap(page, x, 0, null);
            x += page.getWidth();
        }
        return image;
    }

    public List<Bitmap> getPreviewImages() {
        return renderPages(-1);
    }

    /** The first maxPageNum pages (all when negative), joined end to end in getPreviewImage. */
    private List<Bitmap> renderPages(int maxPageNum) {
        List<Bitmap> pages = new ArrayList<Bitmap>();
        if (mDrawCallback == null) {
            return pages;
        }
        int count = mDrawCallback.getNumberOfPages();
        // A negative maxPageNum means no limit; 0 renders nothing.
        if (maxPageNum >= 0) {
            count = Math.min(count, maxPageNum);
        }
        for (int i = 0; i < count; i++) {
            Bitmap page = mDrawCallback.drawPage(i);
            if (page != null) {
                pages.add(page);
            }
        }
        return pages;
    }

    /** Starts a print job in the background; bitmap, when given, is the only page. */
    public void doPrint(final Map<String, Object> printInformation, final Bitmap bitmap) {
        // State is reset on the calling thread, so isPrinting is true once doPrint returns and a
        // cancelPrint made before this call is cleared.
        mPrinting = true;
        mCancel = false;
        mProgress = 0;
        mPageNumber = 0;
        // Delegate and draw callback are captured now; setting new ones later does not affect this
        // job.
        final LWPrintCallback delegate = mDelegate;
        final LWPrintFormDraw draw = mDrawCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runPrint(printInformation, bitmap, delegate, draw);
                } finally {
                    mPrinting = false;
                }
            }
        }, "LWPrint-print").start();
    }

    private void runPrint(Map<String, Object> info, Bitmap bitmap, LWPrintCallback delegate, LWPrintFormDraw draw) {
        LWPrintDataProvider provider = draw.getProvider();
        phase(delegate, 1);
        int pages = bitmap != null ? 1 : draw.getNumberOfPages();
        // Options in PAGE line order: copies (default 1), tape cut, half cut, print speed, density
        // (default 0), tape width index. E.g. ParameterKeyCopies=2 and ParameterKeyHalfCut=true
        // with tape width 4 give '2 0 1 0 0 4'.
        String options = option(info, "ParameterKeyCopies", 1) + " " + option(info, "ParameterKeyTapeCut", 0)
                + " " + option(info, "ParameterKeyHalfCut", 0) + " " + option(info, "ParameterKeyPrintSpeed", 0)
                + " " + option(info, "ParameterKeyDensity", 0) + " " + draw.getTapeWidth();
        if (provider != null) {
            provider.startOfPrint();
        }
        phase(delegate, 2);
        for (int i = 0; i < pages; i++) {
            // Cancellation is checked before each page and while suspended, so a page already
            // being sent finishes or fails first.
            if (mCancel) {
                abort(delegate, ERROR_CANCELED, 0);
                return;
            }
            mPageNumber = i + 1;
            if (provider != null) {
                provider.startPage();
            }
            // A failed render ends the job with ERROR_RENDER after any earlier pages were sent.
            Bitmap page = bitmap != null ? bitmap : draw.drawPage(i);
            if (page == null) {
                abort(delegate, ERROR_RENDER, 0);
                return;
            }
            String pageLine = "PAGE " + page.getWidth() + " " + page.getHeight() + " " + options;
            byte[] raster = raster(page);
            String answer;
            try {
                answer = request(pageLine, raster);
                // After SUSPEND cause status, the job waits for resumeOfPrint and then resends the
                // same page on a new connection, repeating for each further SUSPEND.
                while (answer.startsWith("SUSPEND")) {
                    String[] parts = answer.split(" ");
                    if (delegate != null) {
                        delegate.onSuspendPrintOperation(mCaller, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    }
                    if (!waitForResume()) {
                        abort(delegate, ERROR_CANCELED, 0);
                        return;
                    }
                    answer = request(pageLine, raster);
                }
            } catch (IOException e) {
                abort(delegate, ERROR_CONNECTION, 0);
                return;
            }
            // ABORT ends the job with the printer's own error code and device status; any other
            // answer counts as the page accepted.
            if (answer.startsWith("ABORT")) {
                String[] parts = answer.split(" ");
                abort(delegate, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                return;
            }
            if (provider != null) {
                provider.endPage();
            }
            mProgress = (i + 1) / (float) pages;
        }
        // Once all pages are accepted, phase 3 and phase 4 are reported back to back, with
        // endOfPrint between them.
        phase(delegate, 3);
        if (provider != null) {
            provider.endOfPrint();
        }
        phase(delegate, 4);
    }

    private static String option(Map<String, Object> info, String key, int defaultValue) {
        Object value = info.get(key);
        // Boolean options become 1 or 0 and Integer ones their decimal text; any other type, or no
        // entry, gives the default.
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value instanceof Integer ? value.toString() : Integer.toString(defaultValue);
    }

    /** The page as rows of dots, a dot black when its pixel is darker than mid grey. */
    static byte[] raster(Bitmap page) {
        int width = page.getWidth();
        int height = page.getHeight();
        // Rows are padded to whole bytes: width 10 takes 2 bytes a row, and the last 6 bits of
        // each row stay 0, white.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            page.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int alpha = Color.alpha(c);
                // Luma weighted 30/59/11 percent; pure red gives 255 * 30 / 100 = 76, below 128,
                // so it prints.
                int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                // Blends with white by alpha, so transparent pixels count as white: alpha 0 gives
                // 255, and black at alpha 128 gives 255 * 127 / 255 = 127, a dot.
                grey = (grey * alpha + 255 * (255 - alpha)) / 255;
                if (grey < 128) {
                    // Pixel x lands in byte x / 8 of its row at bit 7 - x % 8; x = 10 sets 0x20 in
                    // byte 1.
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    private void phase(LWPrintCallback delegate, int phase) {
        if (delegate != null) {
            delegate.onChangePrintOperationPhase(mCaller, phase);
        }
    }

    private void abort(LWPrintCallback delegate, int errorCode, int deviceStatus) {
        if (delegate != null) {
            delegate.onAbortPrintOperation(mCaller, errorCode, deviceStatus);
        }
    }

    private boolean waitForResume() {
        synchronized (mResumeLock) {
            mResumed = false;
            // The loop rides out spurious wakeups; an interrupt counts as a cancel, and a cancel
            // arriving with a resume still wins.
            while (!mResumed && !mCancel) {
                try {
                    mResumeLock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !mCancel;
        }
    }

    public void resumeOfPrint() {
        synchronized (mResumeLock) {
            mResumed = true;
            // Signalling under the lock the job waits on means the wakeup cannot slip in between
            // its check of mResumed and its wait.
            mResumeLock.notifyAll();
        }
    }

    public void cancelPrint() {
        synchronized (mResumeLock) {
            // Besides setting the flag, this wakes a suspended job so it aborts with
            // ERROR_CANCELED instead of waiting for a resume.
            mCancel = true;
            mResumeLock.notifyAll();
        }
    }

    /** Feeds distance (printer units) of tape in the background. */
    public void doTapeFeed(final int distance) {
        // A tape feed leaves mPrinting and the cancel flag alone, so isPrinting does not report it
        // and cancelPrint cannot stop it.
        final LWPrintCallback delegate = mDelegate;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onChangeTapeFeedOperationPhase(mCaller, 1);
                }
                String answer;
                try {
                    answer = request("FEED " + distance, null);
                } catch (IOException e) {
                    // A connection failure becomes an ABORT answer with ERROR_CONNECTION and
                    // device status 0, taking the same path as a refusal from the printer.
                    answer = "ABORT " + ERROR_CONNECTION + " 0";
                }
                if (delegate == null) {
                    return;
                }
                // Any answer other than ABORT counts as completed, phase 2.
                if (answer.startsWith("ABORT")) {
                    String[] parts = answer.split(" ");
                    delegate.onAbortTapeFeedOperation(mCaller, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                } else {
                    delegate.onChangeTapeFeedOperationPhase(mCaller, 2);
                }
            }
        }, "LWPrint-feed").start();
    }
}
