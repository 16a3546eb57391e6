// Stand-in for the app's update server (the host CheckUpdate asks for the newest version and
// downloads the APK from). Plain HTTP on a 127.x address only:
//   GET /api/v1/version/asm  -> the version file as it is (required, version, description, url),
//                               logging the nano-language, nano-version and nano-version-code headers
//   GET /<file>              -> the file the version file's url names, read beside the version file
//   mvn -q -f stubs/pom.xml compile exec:java -Dexec.mainClass=stubs.UpdateServerStandIn \
//       -Dexec.args="--address 127.0.0.1 --port 18080 --version stubs/data/version.json"
// In-process: UpdateServerStandIn.start("127.0.0.1", 18080, "stubs/data/version.json") ... stop().
package stubs;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Answers HTTP GETs on a loopback address (the constructor throws for any other) with a cached
 * daemon thread pool: the version path returns the version file's bytes as JSON and records its
 * three nano-* headers, and any other path returns the file named by the last segment of the
 * version file's url, taken from the version file's folder, but only when the request path equals
 * that url's path. Other paths get 404 and other methods 405. Both files are read again on each
 * request, so edits take effect without a restart. stop counts the latch down once, which releases
 * awaitStop; main blocks on awaitStop until its shutdown hook calls stop.
 */
public class UpdateServerStandIn {
    public static final int DEFAULT_PORT = 18080;
    public static final String VERSION_PATH = "/api/v1/version/asm";
    public static final String[] HEADERS = {"nano-language", "nano-version", "nano-version-code"};

    private final InetAddress address;
    private final HttpServer http;
    private final Path versionFile;
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final List<Map<String, String>> versionRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> downloads = Collections.synchronizedList(new ArrayList<>());

    public static UpdateServerStandIn start(String address, int port, String versionFile) throws IOException {
        return new UpdateServerStandIn(address, port, versionFile);
    }

    public UpdateServerStandIn(String address, int port, String versionFile) throws IOException {
        this.address = InetAddress.getByName(address == null ? "127.0.0.1" : address);
        if (!this.address.isLoopbackAddress()) throw new IllegalArgumentException("not a loopback address: " + address);
        this.versionFile = Paths.get(versionFile);
        JsonParser.parseString(Files.readString(this.versionFile)); // must be JSON
        http = HttpServer.create(new InetSocketAddress(this.address, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "update-http"); t.setDaemon(true); return t; }));
        http.start();
        log("update server on http://" + this.address.getHostAddress() + ":" + getPort() + VERSION_PATH + ", version file " + versionFile);
    }

    public void stop() {
        if (stopped.getCount() == 0) return;
        http.stop(0);
        stopped.countDown();
        log("stopped");
    }

    public int getPort() { return http.getAddress().getPort(); }
    /** The three nano-* headers of each version request, in order (a missing header maps to null). */
    public List<Map<String, String>> getVersionRequests() { synchronized (versionRequests) { return new ArrayList<>(versionRequests); } }
    /** The paths of the files served. */
    public List<String> getDownloads() { synchronized (downloads) { return new ArrayList<>(downloads); } }
    public void awaitStop() throws InterruptedException { stopped.await(); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 404;
        byte[] body = null;
        String type = "text/plain";
        if (!ex.getRequestMethod().equals("GET")) {
            code = 405;
        } else if (path.equals(VERSION_PATH)) {
            Map<String, String> h = new LinkedHashMap<>();
            for (String name : HEADERS) h.put(name, ex.getRequestHeaders().getFirst(name));
            versionRequests.add(h);
            log("version request, headers " + h);
            body = Files.readAllBytes(versionFile);
            type = "application/json";
            code = 200;
        } else {
            String urlPath = urlPath();
            Path file = urlPath == null ? null : versionFile.toAbsolutePath().getParent().resolve(Paths.get(urlPath).getFileName().toString());
            if (file != null && path.equals(urlPath) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = "application/vnd.android.package-archive";
                code = 200;
                downloads.add(path);
            }
        }
        log("HTTP " + ex.getRequestMethod() + " " + path + " -> " + code + (body == null ? "" : " (" + body.length + " bytes)"));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    /** The path of the version file's url; the file served there is its last segment, beside the version file. */
    private String urlPath() {
        try {
            String url = JsonParser.parseString(Files.readString(versionFile, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("url").getAsString();
            String p = URI.create(url).getPath();
            return p == null || p.isEmpty() || p.endsWith("/") ? null : p;
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private void log(String s) { System.out.println("[update-server " + address.getHostAddress() + "] " + s); }

    public static void main(String[] args) throws Exception {
        String address = "127.0.0.1", version = "stubs/data/version.json";
        int port = DEFAULT_PORT;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--address": address = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--version": version = args[++i]; break;
                default:
                    System.err.println("usage: UpdateServerStandIn [--address 127.0.0.1] [--port 18080] [--version stubs/data/version.json]");
                    System.exit(2);
            }
        }
        UpdateServerStandIn s = start(address, port, version);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        s.awaitStop();
    }
}
