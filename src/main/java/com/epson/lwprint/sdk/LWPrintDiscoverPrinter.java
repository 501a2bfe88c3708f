/*
 * Wraps an NsdManager discovery session for a fixed list of service types and forwards each
 * resolved or removed service map to the registered callback. startDiscover first stops any
 * earlier session, so the class holds at most one manager. A failed start is logged and leaves no
 * manager behind, so a later stopDiscover does nothing.
 */
package com.epson.lwprint.sdk;

import android.content.Context;

import com.epson.lwprint.sdk.nsd.NsdManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Finds printers on the network by mDNS for the given service types.
 */
public class LWPrintDiscoverPrinter implements NsdManager.Listener {

    private final List<String> mTypes;
    private LWPrintDiscoverPrinterCallback mCallback;
    private NsdManager mNsdManager;

    public LWPrintDiscoverPrinter(List<String> types) {
        mTypes = types;
    }

    public void setCallback(LWPrintDiscoverPrinterCallback callback) {
        mCallback = callback;
    }

    public void startDiscover(Context context) {
        // Ending the previous session first means repeated starts do not leave an earlier manager
        // running unreferenced.
        stopDiscover();
        mNsdManager = new NsdManager(mTypes, this);
        try {
            mNsdManager.start();
        } catch (IOException e) {
            LWPrintLogger.e("LWPrintDiscoverPrinter", "discovery cannot start", e);
            mNsdManager = null;
        }
    }

    public void stopDiscover() {
        if (mNsdManager != null) {
            mNsdManager.stop();
            mNsdManager = null;
        }
    }

    @Override
    public void serviceResolved(Map<String, String> service) {
        // Services reported while no callback is set are dropped, not queued for a later callback.
        if (mCallback != null) {
            mCallback.onFindPrinter(this, service);
        }
    }

    @Override
    public void serviceRemoved(Map<String, String> service) {
        if (mCallback != null) {
            mCallback.onRemovePrinter(this, service);
        }
    }
}
