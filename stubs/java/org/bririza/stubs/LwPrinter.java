package org.bririza.stubs;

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

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for an LW label printer on the network (a device, not to be had here), all on
 * 127.0.0.1. Its mDNS side answers queries for _pdl-datastream._tcp.local. with PTR, SRV, TXT
 * and A records; leave() sends goodbye records (TTL 0) and vanish() just goes quiet. Its TCP side
 * speaks PrintController's plain format: it answers STATUS from its settings, saves each PAGE as
 * a PNG in its output folder and prints the file's name, feeds, and aborts jobs when told to.
 */
public class LwPrinter {

    public static final String TYPE = "_pdl-datastream._tcp.local.";

    public String name = "LW Printer";
    public String serial = "LW0001";
    public String usbmdl = "LW-N200";
    public String deviceStatus = "0";
    /** Tape width index reported by STATUS; null reports none (unknown). */
    public Integer tapeWidth = 5;
    public int deviceError = 0;
    public boolean abort = false;
    public long ttl = 120;
    public File outputFolder = new File("target/lw-pages");

    private final DatagramSocket mdns;
    private final ServerSocket service;
    private final Set<SocketAddress> askers = new LinkedHashSet<SocketAddress>();
    private volatile boolean answering = true;
    private int pages;

    public LwPrinter(int mdnsPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        mdns = new DatagramSocket(mdnsPort, local);
        service = new ServerSocket(0, 10, local);
        thread("lw-mdns", this::answerQueries);
        thread("lw-service", this::serve);
    }

    public int getMdnsPort() {
        return mdns.getLocalPort();
    }

    public int getServicePort() {
        return service.getLocalPort();
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private Record[] records(long recordTtl) throws IOException {
        Name type = Name.fromString(TYPE);
        Name instance = Name.fromString(name.replace(".", "\\.") + "." + TYPE);
        Name host = Name.fromString("lwprinter.local.");
        return new Record[]{
                new PTRRecord(type, DClass.IN, recordTtl, instance),
                new SRVRecord(instance, DClass.IN, recordTtl, 0, 0, getServicePort(), host),
                new TXTRecord(instance, DClass.IN, recordTtl, Arrays.asList("product=(" + usbmdl + ")",
                        "usbmdl=" + usbmdl, "Serial Number=" + serial, "Device Class=Printer",
                        "Device Status=" + deviceStatus)),
                new ARecord(host, DClass.IN, recordTtl, InetAddress.getByName("127.0.0.1")),
        };
    }

    private void send(SocketAddress to, long recordTtl) throws IOException {
        Message answer = new Message();
        answer.getHeader().setFlag(Flags.QR);
        answer.getHeader().setFlag(Flags.AA);
        Record[] records = records(recordTtl);
        answer.addRecord(records[0], Section.ANSWER);
        for (int i = 1; i < records.length; i++) {
            answer.addRecord(records[i], Section.ADDITIONAL);
        }
        byte[] data = answer.toWire();
        mdns.send(new DatagramPacket(data, data.length, to));
    }

    private void answerQueries() {
        byte[] buffer = new byte[9000];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mdns.receive(packet);
                Message query = new Message(Arrays.copyOf(buffer, packet.getLength()));
                Record question = query.getQuestion();
                // Only the first question's name is checked, and its record type is ignored, so
                // any query for the service name gets the full PTR, SRV, TXT and A set.
                if (answering && question != null && question.getName().toString().equals(TYPE)) {
                    synchronized (askers) {
                        askers.add(packet.getSocketAddress());
                    }
                    send(packet.getSocketAddress(), ttl);
                }
            } catch (IOException e) {
                if (mdns.isClosed()) {
                    return;
                }
            }
        }
    }

    /** Leaves the network the polite way: goodbye records to everyone who asked. */
    public void leave() throws IOException {
        answering = false;
        synchronized (askers) {
            for (SocketAddress asker : askers) {
                // Goodbyes go by unicast only to addresses that asked earlier, whereas a standard
                // responder multicasts them to the whole group.
                send(asker, 0);
            }
        }
    }

    /** Leaves without a word: its records expire in the askers' caches. */
    public void vanish() {
        answering = false;
    }

    public void close() throws IOException {
        mdns.close();
        service.close();
    }

    private void serve() {
        while (!service.isClosed()) {
            try (Socket socket = service.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                StringBuilder request = new StringBuilder();
                int c;
                while ((c = in.read()) >= 0 && c != '\n') {
                    request.append((char) c);
                }
                String answer = handle(request.toString().trim().split(" "), in);
                OutputStream out = socket.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                if (service.isClosed()) {
                    return;
                }
            }
        }
    }

    private String handle(String[] request, DataInputStream in) throws IOException {
        switch (request[0]) {
            case "STATUS":
                return (tapeWidth == null ? "" : "TapeWidth=" + tapeWidth + " ") + "TapeKind=0 DeviceError=" + deviceError;
            case "INFO":
                return "Name=" + name + ";Serial Number=" + serial + ";usbmdl=" + usbmdl;
            case "FEED":
                say("LW printer fed " + request[1]);
                return "OK";
            case "PAGE": {
                int width = Integer.parseInt(request[1]);
                int height = Integer.parseInt(request[2]);
                byte[] raster = new byte[(width + 7) / 8 * height];
                in.readFully(raster);
                if (abort) {
                    say("LW printer aborted the job");
                    return "ABORT 10 " + deviceError;
                }
                File file = save(width, height, raster);
                say("LW printer saved " + file.getPath());
                return "OK";
            }
            default:
                return "ABORT 99 0";
        }
    }

    private synchronized File save(int width, int height, byte[] raster) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        int rowBytes = (width + 7) / 8;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = (raster[y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                image.setRGB(x, y, black ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        outputFolder.mkdirs();
        File file = new File(outputFolder, "page-" + (++pages) + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void say(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }
}
