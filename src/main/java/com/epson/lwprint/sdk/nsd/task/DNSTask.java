package com.epson.lwprint.sdk.nsd.task;

import com.epson.lwprint.sdk.nsd.NsdManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A periodic task of an NsdManager, scheduled on its timer by start.
 */
public abstract class DNSTask extends TimerTask {

    private final NsdManager mDns;

    protected DNSTask(NsdManager dns) {
        mDns = dns;
    }

    public NsdManager getDns() {
        return mDns;
    }

    public abstract String getName();

    public abstract void start(Timer timer);
}
