// Stand-in for the recorder (its API under /api/ and its files under /download/) and for the update
// server (/versions.json, /update.zip, /speedcam/<file>), which can't be had here, and for the
// internet check's /generate_204: one HTTP server on dvr.host (127.0.0.1) that answers from its own state.
// It reads HTTP/1.1 off plain sockets: the JDK's com.sun.net.httpserver refuses the '[' that
// Retrofit leaves unencoded in speedcams/change/[rus,%20deu].
package com.fenlalor.client.stubs;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class RecorderStub {

    /** One archive file: size in KB, date in unix seconds. */
    public static class Entry {
        public final String name;
        public final boolean video;
        public final long size;
        public final long date;

        public Entry(String name, boolean video, long size, long date) {
            this.name = name;
            this.video = video;
            this.size = size;
            this.date = date;
        }
    }

    private static final int TOTAL_SPACE_MB = 30436;
    private static final String SERIAL_NUMBER = "0123456789";
    private static final int BATTERY_LEVEL = 87;

    public int serverFirmware = 4;
    public int minorVersion = 3;
    public final List<Entry> archive = new ArrayList<>();
    public final Set<String> emergency = new HashSet<>();
    public final Map<Integer, Integer> settings = new TreeMap<>();
    public final List<String> selectedCountries = new ArrayList<>(Arrays.asList("rus"));
    public long timeSet;
    public String timeZone;
    public byte[] uploadedUpdate;
    public boolean refuseActions;
    public boolean hasStorage = true;

    private final Gson gson = new Gson();
    private final Map<String, Integer> speedCams = new TreeMap<>();
    private final Map<String, Integer> uploadedSpeedCams = new TreeMap<>();
    private final ServerSocket server;
    private final Thread acceptor;
    private final Set<Socket> connections = new HashSet<>();
    private int fileCount;
    private long recordingSince;
    private boolean markCurrent;
    private long gpsFixAt;

    public RecorderStub(int port) throws IOException {
        // One current value per setting, the setting being value >> 8: 1080p, normal quality, date
        // stamp, microphone on, G-sensor middle, 3 minutes, GPX on, km/h, English, sound normal,
        // notifications, Wi-Fi on, camera alert on, alert always, distance normal, LDWS off, FCWS off.
        for (int v : new int[]{16908565, 16908802, 16910338, 16911873, 16912899, 16913411, 16913922,
                16914946, 17039874, 17041667, 17042433, 17042689, 17105154, 17105409, 17106178, 17170689,
                17171201}) {
            settings.put(v >> 8, v);
        }
        speedCams.put("rus", 12);
        speedCams.put("deu", 7);
        speedCams.put("fra", 5);
        speedCams.put("pol", 3);
        long now = System.currentTimeMillis() / 1000;
        archive.add(new Entry(nextName(true), true, 2048, now - 7200));
        addPhoto(now - 3600);
        archive.add(new Entry(nextName(true), true, 1024, now - 600));
        emergency.add(archive.get(0).name);
        server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("dvr.host", "127.0.0.1")));
        acceptor = daemon(() -> {
            while (!server.isClosed()) {
                Socket s = server.accept();
                synchronized (connections) {
                    connections.add(s);
                }
                daemon(() -> {
                    try (s) {
                        serve(s);
                    } finally {
                        synchronized (connections) {
                            connections.remove(s);
                        }
                    }
                });
            }
        });
    }

    /** Closes the port and every open connection, so no pooled connection reaches this instance. */
    public void stop() throws IOException {
        server.close();
        try {
            // The port is free only once the accepting thread has left accept().
            acceptor.join();
        } catch (InterruptedException ignored) {
            // stopping anyway
        }
        synchronized (connections) {
            for (Socket s : connections) {
                s.close();
            }
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static Thread daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // closed
            }
        }, "recorder-stub");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public synchronized boolean isRecording() {
        return recordingSince != 0;
    }

    /** Starting notes the time; stopping adds the recorded video (64 KB a second) to the archive. */
    public synchronized void setRecording(boolean on) {
        long now = System.currentTimeMillis();
        if (on && recordingSince == 0) {
            recordingSince = now;
        } else if (!on && recordingSince != 0) {
            Entry e = new Entry(nextName(true), true, 64 * Math.max(1, (now - recordingSince) / 1000), recordingSince / 1000);
            archive.add(e);
            if (markCurrent) {
                emergency.add(e.name);
            }
            recordingSince = 0;
            markCurrent = false;
        }
    }

    private String nextName(boolean video) {
        return String.format(video ? "VID_%04d.mp4" : "IMG_%04d.jpg", ++fileCount);
    }

    private void addPhoto(long date) throws IOException {
        String name = nextName(false);
        archive.add(new Entry(name, false, photo(name).length / 1024 + 1, date));
    }

    /** Answers the requests of one connection in turn; a body is read by its Content-Length. */
    private void serve(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            int length = 0;
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            // An absolute target (a request through the JVM's HTTP proxy) is routed by its path too.
            String path = line.split(" ")[1].replaceFirst("^[a-z]+://[^/]*", "").replaceFirst("[?#].*", "");
            Object answer;
            synchronized (this) {
                try {
                    answer = path.startsWith("/api/") ? api(path.substring(5), body) : file(path);
                } catch (RuntimeException e) {
                    answer = 400;
                }
            }
            int status = answer instanceof Integer ? (Integer) answer : 200;
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer instanceof Integer ? new byte[0]
                    : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            String type = answer instanceof byte[] ? "application/octet-stream" : "application/json";
            out.write(("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return "";
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Answers an API call: a value to send as JSON, or an Integer status with no body. */
    private Object api(String call, byte[] body) throws IOException {
        String[] p = call.split("/");
        long now = System.currentTimeMillis();
        switch (p[0]) {
            case "info":
                long filledKb = 0;
                for (Entry e : archive) {
                    filledKb += e.size;
                }
                int filled = (int) ((filledKb + 1023) / 1024);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("recording", isRecording());
                info.put("recording_progress", isRecording() ? (now - recordingSince) / 1000 : 0);
                info.put("has_storage", hasStorage);
                info.put("has_gps", now >= gpsFixAt);
                info.put("processing_emergency", isRecording() && markCurrent);
                info.put("minor_version", minorVersion);
                info.put("version", "1.0." + minorVersion);
                info.put("sn", SERIAL_NUMBER);
                // Without a card there is no space at all.
                info.put("total_space", hasStorage ? TOTAL_SPACE_MB : 0);
                info.put("free_space", hasStorage ? TOTAL_SPACE_MB - filled : 0);
                info.put("filled_space", hasStorage ? filled : 0);
                info.put("battery_level", BATTERY_LEVEL);
                return info;
            case "recording_status":
                // A Long, so that it is sent as JSON and not taken for a status.
                return isRecording() ? 1L : 0L;
            case "active":
                return new ArrayList<>(settings.values());
            case "action":
                int value = Integer.parseInt(p[1]);
                if (refuseActions || !settings.containsKey(value >> 8)) {
                    return 500;
                }
                settings.put(value >> 8, value);
                return 200;
            case "toggle_recording":
                setRecording(!isRecording());
                return 200;
            case "make_photo":
                addPhoto(now / 1000);
                return 200;
            case "mark_emergency_current":
                if (isRecording()) {
                    markCurrent = true;
                } else {
                    for (int i = archive.size() - 1; i >= 0; i--) {
                        if (archive.get(i).video) {
                            emergency.add(archive.get(i).name);
                            break;
                        }
                    }
                }
                return 200;
            case "mark_emergency":
            case "unmark_emergency":
            case "delete":
                List<String> names = Arrays.asList(gson.fromJson(new String(body, StandardCharsets.UTF_8), String[].class));
                if (p[0].equals("mark_emergency")) {
                    for (Entry e : archive) {
                        if (names.contains(e.name)) {
                            emergency.add(e.name);
                        }
                    }
                } else {
                    emergency.removeAll(names);
                }
                if (p[0].equals("delete")) {
                    archive.removeIf(e -> names.contains(e.name));
                }
                return 200;
            case "archive":
                List<Map<String, Object>> list = new ArrayList<>();
                for (Entry e : archive) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", e.name);
                    m.put("file", "/" + e.name);
                    if (e.video) {
                        m.put("preview", "/download/preview/" + e.name + ".jpg");
                    }
                    m.put("size", e.size);
                    m.put("is_video", e.video);
                    m.put("emergency", emergency.contains(e.name));
                    m.put("date", e.date);
                    list.add(m);
                }
                return list;
            case "format_sd":
                archive.clear();
                emergency.clear();
                return 200;
            case "cold_start_gps":
                gpsFixAt = now + 5000;
                return 200;
            case "set_time":
                timeSet = Long.parseLong(p[1]);
                timeZone = decode(p[2]);
                return 200;
            case "update":
                uploadedUpdate = body;
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body));
                for (ZipEntry z; (z = zip.getNextEntry()) != null; ) {
                    if (z.getName().equals("version")) {
                        minorVersion = Integer.parseInt(new String(zip.readAllBytes(), StandardCharsets.UTF_8).trim());
                        return 200;
                    }
                }
                return 400;
            case "speedcams":
                switch (p[1]) {
                    case "files":
                        List<String> files = new ArrayList<>();
                        speedCams.forEach((country, version) -> files.add("cams_" + country + "_" + version + ".bin"));
                        return files;
                    case "selected":
                        return selectedCountries;
                    case "change":
                        String countries = decode(p[2]).replaceAll("[\\[\\] ]", "");
                        selectedCountries.clear();
                        selectedCountries.addAll(Arrays.asList(countries.split(",")));
                        return 200;
                    case "update":
                        String file = decode(p[2]);
                        if (!file.matches("cams_[a-z]{3}_\\d+\\.bin")) {
                            return 400;
                        }
                        uploadedSpeedCams.put(file.substring(5, 8), Integer.parseInt(file.substring(9, file.lastIndexOf('.'))));
                        return 200;
                    case "reload":
                        speedCams.putAll(uploadedSpeedCams);
                        uploadedSpeedCams.clear();
                        return 200;
                }
        }
        return 404;
    }

    /** Answers a file: the update server's, an archive file, its preview, or the internet check. */
    private Object file(String path) throws IOException {
        if (path.equals("/generate_204")) {
            return 204;
        }
        if (path.equals("/versions.json")) {
            return Map.of("version", serverFirmware);
        }
        if (path.equals("/update.zip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version"));
                zip.write(String.valueOf(serverFirmware).getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        }
        if (path.matches("/speedcam/cams_[a-z]{3}_\\d+\\.bin")) {
            return ("speed cameras " + path.substring(15, 18) + " version " + path.substring(19, path.lastIndexOf('.')) + "\n")
                    .getBytes(StandardCharsets.UTF_8);
        }
        // The list shows a photo from its file path without the /download prefix, so both are served.
        String name = decode(path.startsWith("/download/") ? path.substring(10) : path.substring(1));
        boolean preview = name.startsWith("preview/") && name.endsWith(".jpg");
        if (preview) {
            name = name.substring(8, name.length() - 4);
        }
        for (int i = 0; i < archive.size(); i++) {
            Entry e = archive.get(i);
            if (e.name.equals(name) && (e.video || !preview)) {
                if (preview) {
                    return image(e.name.hashCode(), 160, 90);
                }
                if (e.video) {
                    byte[] bytes = new byte[(int) e.size * 1024];
                    byte[] line = (e.name + "\n").getBytes(StandardCharsets.UTF_8);
                    for (int j = 0; j < bytes.length; j++) {
                        bytes[j] = line[j % line.length];
                    }
                    return bytes;
                }
                return Arrays.copyOf(photo(e.name), (int) e.size * 1024);
            }
        }
        return 404;
    }

    private static byte[] photo(String name) throws IOException {
        return image(name.hashCode(), 640, 360);
    }

    /** A JPEG of one colour, chosen by the seed. */
    private static byte[] image(int seed, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(seed * 0.13f, 0.6f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        new RecorderStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Recorder stand-in on 127.0.0.1");
        Thread.currentThread().join();
    }
}
