package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's server, NOT the real one: a small HTTP server on 127.0.0.1 that
 * answers the endpoints the app calls (/Api/v3/..., /Api/member/...), the about/terms/privacy
 * pages, other web pages under /page/ and placeholder images under /img/. Its data comes from
 * seed.json and lives in memory (see Store); requests change it, nothing is written to disk.
 * GET /stub/state shows what the requests have changed.
 *
 * Alone: java -cp <classes>:<gson jar> stubserver.StubServer [port] prints its base URL and serves
 * until stopped. In-process: StubServer.start(0), baseUrl(), stop().
 */
public class StubServer {

    /** A parsed request: path, query, form fields (url-encoded or multipart) and file parts. */
    static class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final Store store;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(base);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh seed data on the port (0 = any free port) of 127.0.0.1. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** E.g. "http://127.0.0.1:40123", no trailing slash: the value for PREF_APP_ENDPOINT. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The state the requests have changed (users, follows, comments, votes, predictions, ...). */
    public JsonObject state() {
        return store.dump();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = parse(ex);
            String p = r.path;
            if (p.startsWith("/Api/")) {
                JsonObject answer = store.api(r);
                if (answer == null) send(ex, 404, "application/json", GSON.toJson(Store.failure("No such endpoint: " + p)));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
            } else if (p.equals("/stub/state")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(store.dump()));
            } else if (p.startsWith("/img/")) {
                byte[] avatar = store.avatarBytes(p);
                send(ex, 200, avatar != null ? "image/jpeg" : "image/png", avatar != null ? avatar : png(p));
            } else {
                String[] page = p.equals("/about") ? new String[]{"About", "Fantasy sports news, lines and predictions."}
                        : p.equals("/tos") ? new String[]{"Terms of Service", "Use the app fairly and kindly."}
                        : p.equals("/privacy") ? new String[]{"Privacy Policy", "We keep only what the app needs."}
                        : p.startsWith("/page/") ? store.page(p.substring(6)) : null;
                if (page == null) send(ex, 404, "text/plain", "Not found");
                else send(ex, 200, "text/html; charset=utf-8", html(page[0], page[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "Stand-in error: " + e);
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        fields(ex.getRequestURI().getRawQuery(), true, r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            multipart(body, boundary, r);
        } else {
            fields(new String(body, StandardCharsets.UTF_8), false, r.form);
        }
        return r;
    }

    /** k1=v1&k2=v2, split on '&' and then on the first '='; the app does not encode POST bodies. */
    static void fields(String text, boolean decode, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (IllegalArgumentException | IOException keepRaw) {
                    // not percent-encoded after all
                }
            }
            if (!k.isEmpty()) into.put(k, v);
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = PART_NAME.matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) r.files.put(name.group(1), content);
                else r.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 48x48 PNG of one colour, chosen by the path, so each image looks the same every time. */
    static byte[] png(String path) throws IOException {
        int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(text)
                + "</p></body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
