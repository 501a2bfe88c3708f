/*
 * Runs as a repeating timer task that asks the NsdManager to purge stale cache entries. Both
 * scheduling and each run are skipped once the manager is canceling or canceled.
 */
package com.epson.lwprint.sdk.nsd.task;

import com.epson.lwprint.sdk.nsd.NsdManager;

import java.util.Timer;

/**
 * キャッシュの古いリソースを破棄します。
 */
public class RecordReaper extends DNSTask {

    /**
     * コンストラクター
     *
     * @param dns  実行中のNsdManager
     */
    public RecordReaper(NsdManager dns) {
        super(dns);
    }

    @Override
    public String getName() {
        return "RecordReaper(" + (getDns() != null ? getDns().getName() : "") + ")";
    }

    @Override
    public void start(Timer timer) {
        if (!getDns().isCanceling() && !getDns().isCanceled()) {
            // The first run comes after 10,000 ms and then repeats 10,000 ms after each previous
            // run, because Timer.schedule uses fixed delay.
            timer.schedule(this, 10 * 1000, 10 * 1000);
        }
    }

    /*
     * (非 Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {
        if (getDns().isCanceling() || getDns().isCanceled()) {
            return;
        }

        getDns().cleanCache();
    }

}
