/*
 * Stand-in (stubs/server): a local stand-in for the app's web servers, for tests and the start command.
 * An HttpsServer on <stub.server.address>:443 (127.0.0.1 unless set) whose certificate names every host of
 * stubs/server/hosts; the JVM resolves those hosts to it (-Djdk.net.hosts.file) and trusts it
 * (-Djavax.net.ssl.trustStore), both set in app/pom.xml. Each area of the app's servers is one class
 * (StoreApi, ...) registered in AREAS; its answers are computed from the data files in stubs/server/data
 * (Catalogue) and from what the app sent in this run.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {

    /** The areas of the app's servers: one class each, one line here. */
    private static List<Area> areas() {
        return List.of(
                new StoreApi(),
                new LibraryApi(),
                new PlansApi(), new MessagesApi(), new VerseApi(), new MediaApi(), new OtherApi(),
                new AccountApi(),
                new SyncApi(),
                new SubscriptionApi()
        );
    }

    /** One area: registers its routes. */
    public interface Area {
        void register(StubServer server);
    }

    /** Answers one request. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private static StubServer running;

    /**
     * Starts the server once per JVM (later calls return the running one). Call it inside the Robolectric
     * JVM after the sandbox is set up (from a test method, @Before or the launcher): its SSLContext must
     * be taken after Robolectric has installed Conscrypt, or the app's Conscrypt client gets its
     * handshake reset.
     */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server: " + e, e);
            }
        }
        return running;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    private final HttpsServer https;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The data files (catalogue, texts, ...). */
    public final Catalogue catalogue;

    private StubServer() throws Exception {
        File dir = new File(System.getProperty("stub.server.dir", "../stubs/server"));
        catalogue = new Catalogue(new File(dir, "data"));
        char[] password = "stubserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore", "target/stub-server/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByAddress(InetAddress.getByName(
                System.getProperty("stub.server.address", "127.0.0.1")).getAddress());
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        https.createContext("/", this::dispatch);
        route("/files/", call -> {
            byte[] bytes = files.get(call.rest());
            if (bytes == null) call.reply(404, "text/plain", "no such file");
            else call.reply(200, "application/octet-stream", bytes);
        });
        for (Area area : areas()) area.register(this);
        https.start();
        System.out.println("[server] listening on " + address.getHostAddress() + ":443");
    }

    /** Answers requests (any method) whose path starts with [pathPrefix], on any host. */
    public void route(String pathPrefix, Handler handler) {
        route(null, pathPrefix, handler);
    }

    /** Answers requests to [host] (null: any) whose path starts with [pathPrefix]; the longest prefix wins. */
    public void route(String host, String pathPrefix, Handler handler) {
        synchronized (routes) {
            routes.add(new Route(host, pathPrefix, handler));
            routes.sort(Comparator.comparingInt((Route r) -> -r.prefix.length()).thenComparing(r -> r.host == null));
        }
    }

    /**
     * Serves [bytes] as a download under https://www.bookstore.example/files/[name] (GET or POST) and
     * returns that URL: a download_products <file> takes it as its href and bytes.length as its size.
     */
    public String publish(String name, byte[] bytes) {
        files.put(name, bytes);
        return "https://www.bookstore.example/files/" + name;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            Route match = null;
            synchronized (routes) {
                for (Route route : routes) {
                    if (call.path.startsWith(route.prefix) && (route.host == null || route.host.equals(call.host))) {
                        match = route;
                        break;
                    }
                }
            }
            if (match == null) {
                call.reply(404, "text/plain", "no route");
            } else {
                call.rest = call.path.substring(match.prefix.length());
                match.handler.handle(call);
                if (call.status == 0) call.reply(200, "text/plain", "");
            }
        } catch (Throwable e) {
            System.out.println("[server] " + call.method + " " + call.host + call.path + " failed: " + e);
            e.printStackTrace(System.out);
            if (call.status == 0) call.reply(500, "text/plain", String.valueOf(e));
        } finally {
            System.out.println("[server] " + call.method + " " + call.host + call.path + " -> " + call.status);
            exchange.close();
        }
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    /** Upper-case hex HMAC-SHA256 of [body] under the app's 64-zero-byte key: the `signature` header. */
    public static String sign(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(new byte[64], "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of [width]x[height] pixels in one colour (0xRRGGBB): the placeholder for every image URL. */
    public static byte[] placeholderPng(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) raw.write(row, 0, row.length);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) zipped.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] into, int at, int value) {
        into[at] = (byte) (value >>> 24);
        into[at + 1] = (byte) (value >>> 16);
        into[at + 2] = (byte) (value >>> 8);
        into[at + 3] = (byte) value;
    }

    /** One request and its reply. */
    public static final class Call {
        public final HttpExchange exchange;
        public final String method;
        /** The Host header's name, without a port. */
        public final String host;
        /** The decoded path, without the query. */
        public final String path;
        /** The body's bytes, as sent. */
        public final byte[] body;
        private final Map<String, String> query;
        private Map<String, String> form;
        String rest = "";
        int status;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        /** The path after the matched route's prefix (e.g. "16583" for a route "/.../product/"). */
        public String rest() {
            return rest;
        }

        /** A request header (first value), or null. */
        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The URL's query parameter, or null. */
        public String query(String name) {
            return query.get(name);
        }

        /** The url-encoded form field of the body (also sent on the app's GET+form requests), or null. */
        public String form(String name) {
            if (form == null) form = parseForm(new String(body, StandardCharsets.UTF_8));
            return form.get(name);
        }

        /** The form field, else the query parameter, else null. */
        public String param(String name) {
            String value = form(name);
            return value != null ? value : query(name);
        }

        /** The body as text. */
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object (the app's JSON bodies). */
        public JSONObject json() throws Exception {
            return new JSONObject(text());
        }

        /** Adds a reply header; call before reply. */
        public Call header(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
            return this;
        }

        /** Replies with a JSON object or array (its toString()). */
        public void json(Object value) throws IOException {
            reply(200, "application/json", String.valueOf(value));
        }

        /** Replies with JSON that carries a `signature` header over its exact bytes. */
        public void signedJson(Object value) throws IOException {
            byte[] bytes = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
            header("signature", sign(bytes));
            reply(200, "application/json", bytes);
        }

        /** Replies with an XML document. */
        public void xml(String document) throws IOException {
            reply(200, "text/xml; charset=utf-8", document);
        }

        public void reply(int status, String contentType, String text) throws IOException {
            reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] bytes) throws IOException {
            this.status = status;
            Headers headers = exchange.getResponseHeaders();
            headers.set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        private static Map<String, String> parseForm(String encoded) {
            if (encoded == null || encoded.isEmpty()) return Collections.emptyMap();
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                fields.putIfAbsent(key, value);
            }
            return fields;
        }
    }

    /** A JSON array's longs (ids). */
    public static List<Long> longs(JSONArray array) {
        List<Long> out = new ArrayList<>();
        if (array != null) for (int i = 0; i < array.length(); i++) out.add(array.optLong(i));
        return out;
    }
}
