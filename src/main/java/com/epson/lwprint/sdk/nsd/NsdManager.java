/*
 * Browses for network services over multicast DNS. start opens the socket and schedules query
 * every three seconds on a daemon Timer, which also runs a RecordReaper. It then starts a receiver
 * thread that feeds response messages to addRecords. update runs after each message and on
 * cleanCache: it drops expired records, rebuilds every complete service from its PTR, SRV, TXT and
 * A records, and tells the Listener which services appeared or went away. The cache, the set of
 * reported services and the listener calls are all guarded by the instance lock.
 */
package com.epson.lwprint.sdk.nsd;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.nsd.task.RecordReaper;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A small mDNS browser: it asks for the PTR records of each service type, keeps every answer
 * record in a cache until its TTL runs out (a goodbye record, TTL 0, ends it at once), and
 * reports a service once its PTR, SRV, TXT and address records are all cached, and again when
 * its PTR record leaves the cache. The group address is a setting: system properties
 * lwprint.mdns.host and lwprint.mdns.port, 224.0.0.251 and 5353 by default. Times are wall-clock
 * milliseconds, as the Timer that runs the queries and the RecordReaper counts them.
 */
public class NsdManager {

    /** Receives services that become complete and services that go away. */
    public interface Listener {
        /**
         * Called for an instance that has become complete and was not yet reported; the instance
         * lock is held during the call.
         */
        void serviceResolved(Map<String, String> service);

        /**
         * Gets the same map that serviceResolved got, once that service no longer resolves.
         */
        void serviceRemoved(Map<String, String> service);
    }

    private static final long QUERY_INTERVAL = 3000;

    private final List<String> mTypes;
    private final Listener mListener;
    /**
     * The key is owner name, type and rdata text, so a repeated record replaces its entry and
     * refreshes its expiry, while records that differ in rdata are kept apart.
     */
    private final Map<String, CachedRecord> mCache = new HashMap<String, CachedRecord>();
    /**
     * Services already passed to serviceResolved, keyed by instance name; an entry leaves once its
     * service stops resolving.
     */
    private final Map<String, Map<String, String>> mReported = new HashMap<String, Map<String, String>>();
    private MulticastSocket mSocket;
    private InetSocketAddress mGroup;
    private Timer mTimer;
    /**
     * stop sets this first, so the receiver loop and update stop before the socket and timer are
     * shut; mCanceled follows once both are shut.
     */
    private volatile boolean mCanceling;
    private volatile boolean mCanceled;

    private static class CachedRecord {
        final Record record;
        final long expires;

        CachedRecord(Record record, long expires) {
            this.record = record;
            this.expires = expires;
        }
    }

    public NsdManager(List<String> types, Listener listener) {
        mTypes = new ArrayList<String>(types);
        mListener = listener;
    }

    public String getName() {
        return "NsdManager" + mTypes;
    }

    public boolean isCanceling() {
        return mCanceling;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void start() throws IOException {
        InetAddress host = InetAddress.getByName(System.getProperty("lwprint.mdns.host", "224.0.0.251"));
        mGroup = new InetSocketAddress(host, Integer.getInteger("lwprint.mdns.port", 5353));
        // Port 0 binds an ephemeral local port, and the group is joined only when the host is a
        // multicast address.
        mSocket = new MulticastSocket(0);
        if (host.isMulticastAddress()) {
            mSocket.joinGroup(host);
        }
        mTimer = new Timer(getName(), true);
        // The first query goes out at once and then every QUERY_INTERVAL ms. The RecordReaper
        // shares this timer, so cancelling the timer in stop ends both.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                query();
            }
        }, 0, QUERY_INTERVAL);
        new RecordReaper(this).start(mTimer);
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, getName() + "-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    public synchronized void stop() {
        mCanceling = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mSocket != null) {
            // Closing the socket makes a blocked receive throw SocketException, which ends the
            // receiver thread.
            mSocket.close();
        }
        mCanceled = true;
    }

    private void query() {
        try {
            // One message with ID 0 asks a PTR question for every browsed type; if sending fails,
            // the error is logged and the next tick tries again.
            Message query = new Message(0);
            for (String type : mTypes) {
                query.addRecord(Record.newRecord(Name.fromString(type), Type.PTR, DClass.IN), Section.QUESTION);
            }
            byte[] data = query.toWire();
            mSocket.send(new DatagramPacket(data, data.length, mGroup));
        } catch (IOException e) {
            LWPrintLogger.w("mDNS query: " + e);
        }
    }

    private void receive() {
        byte[] buffer = new byte[9000];
        while (!mCanceling) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mSocket.receive(packet);
                // The buffer is reused, so only the packet's length is copied before parsing, and
                // only responses carrying the QR flag are cached.
                Message message = new Message(java.util.Arrays.copyOf(buffer, packet.getLength()));
                if (message.getHeader().getFlag(org.xbill.DNS.Flags.QR)) {
                    addRecords(message, new Date().getTime());
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                LWPrintLogger.w("mDNS answer: " + e);
            }
        }
    }

    /** Caches the answer and additional records of message, received at time now. */
    void addRecords(Message message, long now) {
        List<Record> records = new ArrayList<Record>(message.getSection(Section.ANSWER));
        records.addAll(message.getSection(Section.ADDITIONAL));
        synchronized (this) {
            for (Record record : records) {
                String key = record.getName() + " " + record.getType() + " " + record.rdataToString();
                // The expiry is absolute: a TTL of 120 received at now gives now + 120000. A TTL
                // of 0 expires at now, so update removes it at once.
                mCache.put(key, new CachedRecord(record, now + record.getTTL() * 1000));
            }
        }
        update(now);
    }

    /** Drops the records whose TTL ran out and reports the services that went with them. */
    public void cleanCache() {
        update(new Date().getTime());
    }

    void update(long now) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        List<Map<String, String>> removed = new ArrayList<Map<String, String>>();
        synchronized (this) {
            for (Iterator<CachedRecord> it = mCache.values().iterator(); it.hasNext(); ) {
                // Expired records are removed before services are rebuilt, so a service whose SRV,
                // TXT or A record has run out no longer resolves.
                if (it.next().expires <= now) {
                    it.remove();
                }
            }
            Set<String> present = new HashSet<String>();
            for (CachedRecord cached : mCache.values()) {
                if (cached.record instanceof PTRRecord && mTypes.contains(cached.record.getName().toString())) {
                    Name instance = ((PTRRecord) cached.record).getTarget();
                    Map<String, String> service = resolve(instance, cached.record.getName().toString());
                    if (service != null) {
                        present.add(instance.toString());
                        if (!mReported.containsKey(instance.toString())) {
                            mReported.put(instance.toString(), service);
                            found.add(service);
                        }
                    }
                }
            }
            for (Iterator<Map.Entry<String, Map<String, String>>> it = mReported.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Map<String, String>> entry = it.next();
                // Any instance not found complete in this pass is reported removed, whether its
                // PTR record or another of its records expired.
                if (!present.contains(entry.getKey())) {
                    it.remove();
                    removed.add(entry.getValue());
                }
            }
            // After stop has begun, the cache and the reported set still change, but no listener
            // is called.
            if (mCanceling) {
                return;
            }
            for (Map<String, String> service : found) {
                mListener.serviceResolved(service);
            }
            for (Map<String, String> service : removed) {
                mListener.serviceRemoved(service);
            }
        }
    }

    /** The service's keys, or null while one of its records is missing. */
    private Map<String, String> resolve(Name instance, String type) {
        SRVRecord srv = null;
        TXTRecord txt = null;
        for (CachedRecord cached : mCache.values()) {
            // If several SRV or TXT records match, the one the HashMap iterates last is kept; the
            // same holds for the A record.
            if (cached.record.getName().equals(instance)) {
                if (cached.record instanceof SRVRecord) {
                    srv = (SRVRecord) cached.record;
                } else if (cached.record instanceof TXTRecord) {
                    txt = (TXTRecord) cached.record;
                }
            }
        }
        if (srv == null || txt == null) {
            return null;
        }
        ARecord address = null;
        for (CachedRecord cached : mCache.values()) {
            if (cached.record instanceof ARecord && cached.record.getName().equals(srv.getTarget())) {
                address = (ARecord) cached.record;
            }
        }
        if (address == null) {
            return null;
        }
        Map<String, String> service = new HashMap<String, String>();
        byte[] label = instance.getLabel(0);
        // The first label starts with its length byte, so the instance's name is the next length
        // bytes, read as UTF-8.
        service.put("name", new String(label, 1, label[0] & 0xFF, java.nio.charset.StandardCharsets.UTF_8));
        service.put("host", address.getAddress().getHostAddress());
        service.put("port", Integer.toString(srv.getPort()));
        // For "_ipp._tcp.local.", dot is 4 and domainStart is 9, which gives the type "_ipp._tcp."
        // and the domain "local.".
        int dot = type.indexOf("._", 1);
        int domainStart = type.indexOf('.', dot + 2);
        service.put("type", type.substring(0, domainStart + 1));
        service.put("domain", type.substring(domainStart + 1));
        for (String entry : txt.getStrings()) {
            String[] pair = entry.split("=", 2);
            // Each TXT entry is split at its first '=', and an entry without one maps to an empty
            // value. TXT keys are put last, so one can replace name, host, port, type or domain.
            service.put(pair[0], pair.length == 2 ? pair[1] : "");
        }
        return service;
    }
}
