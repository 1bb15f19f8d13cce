/*
 * Stand-in for the scan web service (the server behind APIpref's hosts and ONprintAPI's endpoints),
 * which can't be had here: a small working server on this machine. It recognises an uploaded picture
 * by comparing its perceptual hash with the hashes of its catalogue pictures
 * (stubs/scanservice/files/catalogue/<id>.png, records <id>.json and <id>.picture.json), checks the
 * ApiKey header, gives out and remembers session ids, records clicks, and serves its files by path
 * for any host name. The app's JVM reaches it through its proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N, see useAsProxy).
 */
package stubs.scanservice;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ScanService {

    /** Largest number of differing bits (of the 64-bit hash) for which two pictures are the same. */
    private static final int THRESHOLD = 10;

    /** One click as received: the session it was sent with and the action id of its body. */
    public static class Click {
        public final String sessionId;
        public final String actionId;

        Click(String sessionId, String actionId) {
            this.sessionId = sessionId;
            this.actionId = actionId;
        }
    }

    private final Path files;
    private final Map<String, Long> hashes = new LinkedHashMap<>();           // catalogue id -> hash
    private final Map<String, String> sessions = new ConcurrentHashMap<>();  // session id -> catalogue id
    private final List<Click> clicks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private volatile Headers lastHeaders;

    private ScanService(int port) throws IOException {
        files = Paths.get(System.getProperty("scanservice.files", "stubs/scanservice/files")).toAbsolutePath().normalize();
        try (DirectoryStream<Path> pictures = Files.newDirectoryStream(files.resolve("catalogue"), "*.png")) {
            for (Path picture : pictures) {
                hashes.put(picture.getFileName().toString().replace(".png", ""), hash(ImageIO.read(picture.toFile())));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the service on 127.0.0.1 at the given port (0: a free one). */
    public static ScanService start(int port) {
        try {
            return new ScanService(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The clicks recorded so far, oldest first. */
    public List<Click> clicks() {
        return clicks;
    }

    /** The headers of the last api request. */
    public Headers lastHeaders() {
        return lastHeaders;
    }

    /** Points this JVM's http requests, for every host, at this service. */
    public ScanService useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /** The key the ApiKey header must hold. */
    public static String apiKey() {
        return System.getProperty("scanservice.apikey", "demo-api-key-0000");
    }

    /** Standalone start: java stubs.scanservice.ScanService [port, default 8089]. */
    public static void main(String[] args) {
        ScanService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Scan service on 127.0.0.1:" + service.port() + " serving " + service.files
                + ", ApiKey " + apiKey());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Through a proxy the request URI is absolute; only its path and query count.
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/api/")) {
                serveFile(exchange, path);
                return;
            }
            lastHeaders = exchange.getRequestHeaders();
            if (!apiKey().equals(lastHeaders.getFirst("ApiKey"))) {
                send(exchange, 401, "{\"Message\":\"Unknown ApiKey\"}");
                return;
            }
            String id = query(exchange, "id");
            switch (exchange.getRequestMethod() + " " + path) {
                case "POST /api/EnrichedImages":
                case "POST /api/Pictures/Search":
                    BufferedImage picture = ImageIO.read(new ByteArrayInputStream(filePart(exchange)));
                    long hash = picture == null ? 0 : hash(picture);
                    String found = null;
                    int distance = THRESHOLD + 1;
                    for (Map.Entry<String, Long> entry : hashes.entrySet()) {
                        int d = Long.bitCount(entry.getValue() ^ hash);
                        if (picture != null && d < distance) {
                            found = entry.getKey();
                            distance = d;
                        }
                    }
                    if (path.endsWith("Search")) {
                        answer(exchange, found, ".picture.json", ",\"RecognitionScore\":" + (1 - distance / 64.0));
                    } else {
                        answer(exchange, found, ".json", "");
                    }
                    break;
                case "GET /api/EnrichedImages":
                    answer(exchange, id, ".json", "");
                    break;
                case "GET /api/Pictures":
                    answer(exchange, id, ".picture.json", "");
                    break;
                case "POST /api/Clicks":
                    String sessionId = lastHeaders.getFirst("SessionId");
                    // The body is the action id as a JSON string.
                    String actionId = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim().replace("\"", "");
                    if (sessionId == null || !sessions.containsKey(sessionId)) {
                        send(exchange, 403, "{\"Message\":\"Unknown SessionId\"}");
                    } else {
                        clicks.add(new Click(sessionId, actionId));
                        send(exchange, 200, "{\"SessionId\":\"" + sessionId + "\",\"ActionId\":\"" + actionId + "\",\"Recorded\":true}");
                    }
                    break;
                default:
                    send(exchange, 404, "{\"Message\":\"Not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    /** 200 with the catalogue record of id (plus a new session id and the extra fields), or 204. */
    private void answer(HttpExchange exchange, String id, String suffix, String extra) throws IOException {
        if (id == null || !hashes.containsKey(id)) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, id);
        String record = new String(Files.readAllBytes(files.resolve("catalogue").resolve(id + suffix)), StandardCharsets.UTF_8).trim();
        send(exchange, 200, "{\"SessionId\":\"" + sessionId + "\"" + extra + "," + record.substring(1));
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = files.resolve(path.substring(1)).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, "Not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        write(exchange, 200, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The bytes of the multipart part named "file" (empty when there is none). */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // One char per byte, so string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("name=\"file\"");
        if (start < 0 || !type.contains("boundary=")) {
            return new byte[0];
        }
        start = text.indexOf("\r\n\r\n", start) + 4;
        int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    /**
     * Average hash: the picture's grey levels averaged over an 8 x 8 grid, one bit per cell that is
     * brighter than the mean. Scaling, greying and JPEG compression change few bits.
     */
    private static long hash(BufferedImage image) {
        double[] cells = new double[64];
        int[] counts = new int[64];
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int cell = y * 8 / h * 8 + x * 8 / w;
                // Grey pictures are read from their raster: getRGB would pass them through a gamma curve.
                cells[cell] += image.getType() == BufferedImage.TYPE_BYTE_GRAY ? image.getRaster().getSample(x, y, 0)
                        : 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) {
            cells[i] /= Math.max(1, counts[i]);
            mean += cells[i] / 64;
        }
        long bits = 0;
        for (int i = 0; i < 64; i++) {
            if (cells[i] > mean) {
                bits |= 1L << i;
            }
        }
        return bits;
    }
}
