/*
 * Feeds hand-built mDNS responses into NsdManager.addRecords with explicit millisecond timestamps
 * and checks what the listener hears. A service is resolved only once its PTR, SRV, TXT and
 * address records are all cached, and it is reported only once. It is removed when its records
 * expire or when a zero-TTL goodbye arrives, and nothing is reported after stop. Because time is
 * passed in, expiry is tested without waiting.
 */
package com.epson.lwprint.sdk.nsd;

import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class NsdManagerTest {

    private static final String TYPE = "_pdl-datastream._tcp.local.";

    private final List<String> events = new ArrayList<String>();
    /**
     * Flattens each resolved service into one string, so a whole callback can be compared at once.
     */
    private final NsdManager nsd = new NsdManager(Collections.singletonList(TYPE), new NsdManager.Listener() {
        @Override
        public void serviceResolved(Map<String, String> service) {
            events.add("found " + service.get("name") + " " + service.get("host") + ":" + service.get("port")
                    + " " + service.get("Serial Number") + " " + service.get("type") + " " + service.get("domain"));
        }

        @Override
        public void serviceRemoved(Map<String, String> service) {
            events.add("removed " + service.get("name"));
        }
    });

    /**
     * The PTR record goes in the answer section and the others in additional; with withAddress
     * false the A record is left out, so the host has no address.
     */
    private static Message answer(long ttl, boolean withAddress) throws Exception {
        Name instance = Name.fromString("Shop Printer." + TYPE);
        Name host = Name.fromString("shop.local.");
        Message message = new Message();
        // The QR flag marks the message as a response rather than a query.
        message.getHeader().setFlag(Flags.QR);
        Record[] records = {
                new PTRRecord(Name.fromString(TYPE), DClass.IN, ttl, instance),
                new SRVRecord(instance, DClass.IN, ttl, 0, 0, 9100, host),
                new TXTRecord(instance, DClass.IN, ttl, Arrays.asList("Serial Number=S1", "usbmdl=LW-N200")),
                new ARecord(host, DClass.IN, ttl, InetAddress.getByName("192.0.2.7")),
        };
        for (int i = 0; i < (withAddress ? 4 : 3); i++) {
            message.addRecord(records[i], i == 0 ? Section.ANSWER : Section.ADDITIONAL);
        }
        return message;
    }

    @Test
    public void aServiceIsReportedOnceAllItsRecordsAreCachedAndOnlyOnce() throws Exception {
        // Without an address record, nothing is resolved yet.
        nsd.addRecords(answer(120, false), 0);
        assertEquals(Collections.emptyList(), events);

        nsd.addRecords(answer(120, true), 1000);
        // The same complete answer one second later must not report the service a second time.
        nsd.addRecords(answer(120, true), 2000);

        // The name comes back as the instance label alone, and the type and domain come back split
        // apart.
        assertEquals(Collections.singletonList("found Shop Printer 192.0.2.7:9100 S1 _pdl-datastream._tcp. local."), events);
    }

    @Test
    public void recordsExpireAfterTheirTtlAndTheServiceIsRemoved() throws Exception {
        // A TTL of 10 s at time 0 keeps the records alive through 9999 ms; they expire at 10000
        // ms.
        nsd.addRecords(answer(10, true), 0);
        nsd.update(9999);
        assertEquals(1, events.size());

        nsd.update(10000);

        assertEquals("removed Shop Printer", events.get(1));
    }

    @Test
    public void aGoodbyeRemovesTheServiceAtOnce() throws Exception {
        nsd.addRecords(answer(120, true), 0);

        // A TTL of 0 is a goodbye; the removal comes within this same call, without any update.
        nsd.addRecords(answer(0, true), 500);

        assertEquals("removed Shop Printer", events.get(1));
        assertEquals(2, events.size());
    }

    @Test
    public void nothingIsReportedOnceStopped() throws Exception {
        nsd.addRecords(answer(120, true), 0);

        // After stop, even a goodbye produces no event.
        nsd.stop();
        nsd.addRecords(answer(0, true), 500);

        assertEquals(1, events.size());
    }
}
