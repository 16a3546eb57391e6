// Stand-in for a light-panel controller (the device the app pairs with, reads and streams colours
// to): a plain program, not a rebuilt controller. It serves the HTTP API the app calls on port
// 16021, listens for v2 colour-stream datagrams on UDP 60222 and advertises itself over mDNS
// (jmdns bound to its own loopback address). Every socket binds to the 127.x address it is given.
//   mvn -q -f stubs/pom.xml compile exec:java -Dexec.mainClass=stubs.ControllerStandIn \
//       -Dexec.args="--address 127.0.0.1 --layout stubs/data/nl29-squares.json [--pairing-open]"
// In-process: ControllerStandIn.start("127.0.0.1", "stubs/data/nl29-squares.json", true) ... stop().
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class ControllerStandIn {
    public static final int HTTP_PORT = 16021;
    public static final int STREAM_PORT = 60222;
    public static final String SERVICE_TYPE = "_nanoleafapi._tcp.local.";
    public static final String EXT_CONTROL = "*ExtControl*";
    public static final String SOLID = "*Solid*";
    public static final long PAIRING_WINDOW_MS = 30_000;
    private static final int KEPT_DATAGRAMS = 1000;

    /** One panel's entry of a decoded v2 stream datagram. */
    public static final class Frame {
        public final int panelId, r, g, b, w, transition;
        Frame(int panelId, int r, int g, int b, int w, int transition) {
            this.panelId = panelId; this.r = r; this.g = g; this.b = b; this.w = w; this.transition = transition;
        }
        @Override public String toString() { return "panel " + panelId + " rgb(" + r + "," + g + "," + b + ")"; }
    }

    private final InetAddress address;
    private final int httpPort, udpPort;
    private final JsonObject layout;
    private final HttpServer http;
    private final DatagramSocket udp;
    private final JmDNS jmdns;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final CountDownLatch stopped = new CountDownLatch(1);

    // Real state, guarded by this.
    private final Set<String> tokens = new LinkedHashSet<>();
    private String lastToken;
    private long pairingUntil;
    private boolean on = true, streaming;
    private int brightness = 80, hue = 0, sat = 0, ct = 4000;
    private String colorMode = "effect", select;
    private final LinkedList<List<Frame>> datagrams = new LinkedList<>();
    private int datagramCount;

    /** Starts on HTTP port 16021 and UDP port 60222 and advertises over mDNS. */
    public static ControllerStandIn start(String address, String layoutFile, boolean pairingOpen) throws IOException {
        return new ControllerStandIn(address, layoutFile, pairingOpen, HTTP_PORT, STREAM_PORT, true);
    }

    public static ControllerStandIn start(String address, String layoutFile, boolean pairingOpen,
                                          int httpPort, int udpPort, boolean advertise) throws IOException {
        return new ControllerStandIn(address, layoutFile, pairingOpen, httpPort, udpPort, advertise);
    }

    public ControllerStandIn(String address, String layoutFile, boolean pairingOpen,
                             int httpPort, int udpPort, boolean advertise) throws IOException {
        this.address = InetAddress.getByName(address == null ? "127.0.0.1" : address);
        if (!this.address.isLoopbackAddress()) throw new IllegalArgumentException("not a loopback address: " + address);
        this.httpPort = httpPort;
        this.udpPort = udpPort;
        this.layout = JsonParser.parseString(Files.readString(Paths.get(layoutFile))).getAsJsonObject();
        this.select = str(layout, "select", "*Solid*");
        if (pairingOpen) openPairing();

        udp = new DatagramSocket(new InetSocketAddress(this.address, udpPort));
        Thread t = new Thread(this::receiveLoop, "controller-udp-" + address);
        t.setDaemon(true);
        t.start();

        http = HttpServer.create(new InetSocketAddress(this.address, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread th = new Thread(r, "controller-http"); th.setDaemon(true); return th; }));
        http.start();

        JmDNS j = null;
        // jmdns finds its interface by the address: one not on lo would leave it to the default
        // route, off this machine. Then there is no advertisement (HTTP and UDP still serve).
        NetworkInterface nif = NetworkInterface.getByInetAddress(this.address);
        if (advertise && (nif == null || !nif.isLoopback())) {
            log("NOT advertising over mDNS: " + address + " is not an address of the loopback interface"
                    + " (add it with: ip addr add " + this.address.getHostAddress() + "/8 dev lo)");
            advertise = false;
        }
        if (advertise) {
            j = JmDNS.create(this.address);
            j.registerService(ServiceInfo.create(SERVICE_TYPE, getName(), httpPort, 0, 0,
                    Map.of("id", getId(), "md", getModel(), "srcvers", str(layout, "firmwareVersion", ""))));
        }
        jmdns = j;
        log("controller " + getName() + " (" + getModel() + ", id " + getId() + ") on http://" + this.address.getHostAddress()
                + ":" + httpPort + ", stream udp " + udpPort + (advertise ? ", mDNS " + SERVICE_TYPE : "")
                + (pairingOpen ? ", pairing open" : ""));
    }

    public void stop() {
        if (stopped.getCount() == 0) return;
        http.stop(0);
        udp.close();
        if (jmdns != null) {
            try { jmdns.unregisterAllServices(); jmdns.close(); } catch (IOException ignored) { }
        }
        stopped.countDown();
        log("stopped");
    }

    /** As holding the power button would: the next POST /api/v1/new gets a token (within 30 s). */
    public synchronized void openPairing() {
        pairingUntil = System.currentTimeMillis() + PAIRING_WINDOW_MS;
        log("pairing open for " + PAIRING_WINDOW_MS / 1000 + " s");
    }

    public synchronized boolean isPairingOpen() { return System.currentTimeMillis() < pairingUntil; }
    /** The last token handed out, or null. */
    public synchronized String getToken() { return lastToken; }
    public synchronized Set<String> getTokens() { return new LinkedHashSet<>(tokens); }
    public synchronized boolean isOn() { return on; }
    public synchronized int getBrightness() { return brightness; }
    public synchronized int getHue() { return hue; }
    public synchronized int getSat() { return sat; }
    public synchronized int getCt() { return ct; }
    public synchronized String getColorMode() { return colorMode; }
    public synchronized String getSelectedEffect() { return select; }
    /** True after the extControl write, until another effect or colour is set. */
    public synchronized boolean isStreaming() { return streaming; }
    /** The state object as GET /api/v1/{token}/state reports it. */
    public synchronized JsonObject getState() { return stateJson(); }
    /** The whole controller object as GET /api/v1/{token}/ reports it. */
    public synchronized JsonObject getControllerInfo() { return controllerJson(); }
    /** The last well-formed datagram, decoded, or null. */
    public synchronized List<Frame> getLastDatagram() { return datagrams.isEmpty() ? null : datagrams.getLast(); }
    /** The last (up to 1000) well-formed datagrams, oldest first. */
    public synchronized List<List<Frame>> getDatagrams() { return new ArrayList<>(datagrams); }
    /** Every datagram received, malformed ones included. */
    public synchronized int getDatagramCount() { return datagramCount; }
    public InetAddress getAddress() { return address; }
    public int getHttpPort() { return httpPort; }
    public int getUdpPort() { return udpPort; }
    /** False when started without mDNS, or when its address is not on the loopback interface. */
    public boolean isAdvertised() { return jmdns != null; }
    public String getId() { return str(layout, "id", "00:00:00:00:00:00"); }
    public String getName() { return str(layout, "name", "Stand-in controller"); }
    public String getModel() { return str(layout, "model", "NL29"); }
    public void awaitStop() throws InterruptedException { stopped.await(); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code;
        String out = null;
        try {
            Object[] r = route(method, path, body);
            code = (Integer) r[0];
            out = (String) r[1];
        } catch (RuntimeException e) {
            code = 400;
            out = "{\"error\":" + gson.toJson(String.valueOf(e.getMessage())) + "}";
        }
        log("HTTP " + method + " " + path + (body.isEmpty() ? "" : " " + body) + " -> " + code + (out == null ? "" : " " + abbreviate(out)));
        if (out == null) {
            ex.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        }
        ex.close();
    }

    /** Returns {status, body or null}. */
    private synchronized Object[] route(String method, String path, String body) {
        if (!path.startsWith("/api/v1/")) return new Object[]{404, null};
        List<String> seg = new ArrayList<>();
        for (String s : path.substring("/api/v1/".length()).split("/")) if (!s.isEmpty()) seg.add(s);
        if (seg.isEmpty()) return new Object[]{404, null};

        if (seg.size() == 1 && seg.get(0).equals("new")) {
            if (!method.equals("POST")) return new Object[]{405, null};
            if (!isPairingOpen()) return new Object[]{403, null};
            byte[] b = new byte[24];
            random.nextBytes(b);
            StringBuilder token = new StringBuilder();
            for (byte x : b) token.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
            lastToken = token.toString();
            tokens.add(lastToken);
            pairingUntil = 0; // one token per opening
            log("paired: new token " + lastToken);
            JsonObject o = new JsonObject();
            o.addProperty("auth_token", lastToken);
            return new Object[]{200, o.toString()};
        }
        if (seg.size() == 2 && seg.get(0).equals("discovery") && seg.get(1).equals("info")) {
            if (!method.equals("GET")) return new Object[]{405, null};
            return new Object[]{200, discoveryJson().toString()};
        }
        if (!tokens.contains(seg.get(0))) return new Object[]{401, null};
        List<String> sub = seg.subList(1, seg.size());

        if (method.equals("GET")) {
            JsonElement e = controllerJson();
            for (String key : sub) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has(key)) return new Object[]{404, null};
                e = e.getAsJsonObject().get(key);
            }
            return new Object[]{200, e.toString()};
        }
        if (method.equals("PUT") && sub.equals(List.of("state"))) return putState(JsonParser.parseString(body).getAsJsonObject());
        if (method.equals("PUT") && sub.equals(List.of("effects"))) return putEffects(JsonParser.parseString(body).getAsJsonObject());
        // A DELETE of /api/v1/{token}, which on the real controller removes that token and answers
        // 204, gets 405 here, and the token stays in tokens and keeps working.
        return new Object[]{sub.isEmpty() ? 405 : 404, null};
    }

    private Object[] putState(JsonObject b) {
        if (b.has("on")) on = b.getAsJsonObject("on").get("value").getAsBoolean();
        if (b.has("brightness")) brightness = clamp(value(b, "brightness"), 0, 100);
        if (b.has("hue") || b.has("sat")) {
            if (b.has("hue")) hue = clamp(value(b, "hue"), 0, 360);
            if (b.has("sat")) sat = clamp(value(b, "sat"), 0, 100);
            colorMode = "hs";
            select = SOLID;
            streaming = false;
        }
        if (b.has("ct")) {
            ct = clamp(value(b, "ct"), 1200, 6500);
            colorMode = "ct";
            select = SOLID;
            streaming = false;
        }
        return new Object[]{204, null};
    }

    private Object[] putEffects(JsonObject b) {
        if (b.has("select")) {
            String name = b.get("select").getAsString();
            boolean known = name.startsWith("*");
            for (JsonElement e : effectsList()) known |= e.getAsString().equals(name);
            if (!known) return new Object[]{404, null};
            select = name;
            colorMode = "effect";
            streaming = false;
            return new Object[]{204, null};
        }
        if (b.has("write")) {
            JsonObject w = b.getAsJsonObject("write");
            if (!"display".equals(str(w, "command", null)) || !"extControl".equals(str(w, "animType", null)))
                return new Object[]{400, null};
            String version = str(w, "extControlVersion", "v1");
            streaming = true;
            select = EXT_CONTROL;
            colorMode = "effect";
            log("extControl " + version + ": streaming on udp " + address.getHostAddress() + ":" + udpPort);
            if (version.equals("v1")) {
                JsonObject o = new JsonObject();
                o.addProperty("streamControlIpAddr", address.getHostAddress());
                o.addProperty("streamControlPort", udpPort);
                o.addProperty("streamControlProtocol", "udp");
                return new Object[]{200, o.toString()};
            }
            return new Object[]{204, null};
        }
        return new Object[]{400, null};
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject controllerJson() {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"name", "serialNo", "manufacturer", "firmwareVersion", "hardwareVersion", "model"})
            c.addProperty(k, str(layout, k, ""));
        JsonObject effects = new JsonObject();
        effects.add("effectsList", effectsList().deepCopy());
        effects.addProperty("select", select);
        c.add("effects", effects);
        JsonObject panelLayout = new JsonObject();
        panelLayout.add("globalOrientation", range(layout.has("globalOrientation") ? layout.get("globalOrientation").getAsInt() : 0, 0, 360));
        JsonObject lay = new JsonObject();
        JsonArray positions = layout.has("positionData") ? layout.getAsJsonArray("positionData").deepCopy() : new JsonArray();
        lay.addProperty("numPanels", positions.size());
        lay.addProperty("sideLength", layout.has("sideLength") ? layout.get("sideLength").getAsInt() : 0);
        lay.add("positionData", positions);
        panelLayout.add("layout", lay);
        c.add("panelLayout", panelLayout);
        c.add("state", stateJson());
        return c;
    }

    private JsonObject stateJson() {
        JsonObject s = new JsonObject();
        s.add("brightness", range(brightness, 0, 100));
        s.addProperty("colorMode", colorMode);
        s.add("ct", range(ct, 1200, 6500));
        s.add("hue", range(hue, 0, 360));
        JsonObject onObj = new JsonObject();
        onObj.addProperty("value", on);
        s.add("on", onObj);
        s.add("sat", range(sat, 0, 100));
        return s;
    }

    /** The keys that the app's Discovery class reads. */
    private JsonObject discoveryJson() {
        JsonObject d = new JsonObject();
        d.addProperty("ipv4", address.getHostAddress());
        d.addProperty("ipv6", "");
        d.addProperty("name", getName());
        d.addProperty("md", getModel());
        d.addProperty("id", getId());
        d.addProperty("c#", "1");
        d.addProperty("s#", "1");
        d.addProperty("ff", "2");
        d.addProperty("sf", "1");
        d.addProperty("ci", "5");
        d.addProperty("srcvers", str(layout, "firmwareVersion", ""));
        d.addProperty("sh", "");
        return d;
    }

    private JsonArray effectsList() {
        return layout.has("effectsList") ? layout.getAsJsonArray("effectsList") : new JsonArray();
    }

    private static JsonObject range(int value, int min, int max) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("max", max);
        o.addProperty("min", min);
        return o;
    }

    /**
     * Only the absolute form {"value": n} is read. A body using the real controller's relative
     * form {"increment": n} throws here, and handle turns that into a 400. The transition
     * "duration" the real controller accepts alongside a brightness value is ignored, so the
     * change is immediate.
     */
    private static int value(JsonObject b, String key) { return b.getAsJsonObject(key).get("value").getAsInt(); }
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
    private static String str(JsonObject o, String key, String dflt) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : dflt;
    }

    // ---------------------------------------------------------------- UDP stream

    private void receiveLoop() {
        byte[] buf = new byte[65536];
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            List<Frame> frames = decode(p.getData(), p.getLength());
            synchronized (this) {
                datagramCount++;
                StringBuilder sb = new StringBuilder("datagram #" + datagramCount + " from " + p.getAddress().getHostAddress()
                        + ":" + p.getPort() + ", " + p.getLength() + " bytes" + (streaming ? "" : " (not in extControl mode)"));
                if (frames == null) {
                    sb.append(": malformed for v2");
                } else {
                    datagrams.add(Collections.unmodifiableList(frames));
                    if (datagrams.size() > KEPT_DATAGRAMS) datagrams.removeFirst();
                    for (Frame f : frames) sb.append('\n').append(f);
                }
                log(sb.toString());
            }
        }
    }

    /** v2: nPanels (2 bytes), then per panel id (2), R, G, B, W (1 each), transition (2); big-endian. Null if malformed. */
    public static List<Frame> decode(byte[] d, int len) {
        if (len < 2) return null;
        int n = u16(d, 0);
        if (len != 2 + 8 * n) return null;
        List<Frame> frames = new ArrayList<>(n);
        for (int i = 0, o = 2; i < n; i++, o += 8)
            frames.add(new Frame(u16(d, o), d[o + 2] & 255, d[o + 3] & 255, d[o + 4] & 255, d[o + 5] & 255, u16(d, o + 6)));
        return frames;
    }

    private static int u16(byte[] d, int o) { return ((d[o] & 255) << 8) | (d[o + 1] & 255); }

    private void log(String s) { System.out.println("[controller " + address.getHostAddress() + "] " + s); }
    private static String abbreviate(String s) { return s.length() > 300 ? s.substring(0, 300) + "..." : s; }

    // ---------------------------------------------------------------- command line

    public static void main(String[] args) throws Exception {
        String address = "127.0.0.1", layoutFile = "stubs/data/nl29-squares.json";
        boolean pairing = false, advertise = true;
        int httpPort = HTTP_PORT, udpPort = STREAM_PORT;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--address": address = args[++i]; break;
                case "--layout": layoutFile = args[++i]; break;
                case "--pairing-open": pairing = true; break;
                case "--port": httpPort = Integer.parseInt(args[++i]); break;
                case "--udp-port": udpPort = Integer.parseInt(args[++i]); break;
                case "--no-mdns": advertise = false; break;
                default:
                    System.err.println("usage: ControllerStandIn [--address 127.0.0.1] [--layout stubs/data/nl29-squares.json]"
                            + " [--pairing-open] [--port 16021] [--udp-port 60222] [--no-mdns]");
                    System.exit(2);
            }
        }
        ControllerStandIn c = start(address, layoutFile, pairing, httpPort, udpPort, advertise);
        Runtime.getRuntime().addShutdownHook(new Thread(c::stop));
        System.out.println("type: pair (open pairing, as holding the power button), token, state, quit");
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    switch (line.trim()) {
                        case "pair": c.openPairing(); break;
                        case "token": System.out.println("token: " + c.getToken()); break;
                        case "state": System.out.println(c.getControllerInfo()); break;
                        case "quit": case "stop": c.stop(); return;
                        case "": break;
                        default: System.out.println("commands: pair, token, state, quit");
                    }
                }
            } catch (IOException ignored) { }
        }, "controller-console");
        console.setDaemon(true);
        console.start();
        c.awaitStop();
    }
}
