// Stand-in for the app's HTTP servers (the account SDK's Constants endpoints and the portal's
// *.example URLs): one small server on this machine, HTTP on port 80 and HTTPS on 443 of the
// loopback address that the test hosts file maps those names to. Each area's endpoints are
// registered by its own class (SdkEndpoints, FeedEndpoints, GameEndpoints, PortalEndpoints).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** One endpoint: answers a request with a response. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** What a client sent: host (without port), path, method, query and form values, raw body. */
    public static final class Request {
        public String host;
        public String path;
        public String method;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public byte[] body;

        /** A value from the form, else from the query string, else null. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", utf8(json));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", utf8(html));
        }

        public static Response notFound() {
            return new Response(404, "text/plain", utf8("not found"));
        }
    }

    private static final Map<String, Handler> routes = new HashMap<>();
    private static boolean started;

    private StubServer() {
    }

    /** Registers a handler for a path on one host, or on every host when host is "*". */
    public static synchronized void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** Starts the servers once per process; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        SdkEndpoints.register();
        FeedEndpoints.register();
        GameEndpoints.register();
        PortalEndpoints.register();
        InetAddress address = InetAddress.getByName(System.getProperty("test.loopback", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", new Dispatcher());
        http.start();
        String keystore = System.getProperty("test.ssl.keystore");
        if (keystore != null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                store.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", new Dispatcher());
            https.start();
        }
        started = true;
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private static final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Response response;
            try {
                Request request = new Request();
                String host = exchange.getRequestHeaders().getFirst("Host");
                request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
                request.path = exchange.getRequestURI().getPath();
                request.method = exchange.getRequestMethod();
                request.query = parse(exchange.getRequestURI().getRawQuery());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                request.body = body.toByteArray();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    request.form = parse(new String(request.body, "UTF-8"));
                }
                Handler handler;
                synchronized (StubServer.class) {
                    handler = routes.get(request.host + request.path);
                    if (handler == null) {
                        handler = routes.get("*" + request.path);
                    }
                }
                response = handler == null ? Response.notFound() : handler.handle(request);
            } catch (Exception e) {
                response = new Response(500, "text/plain", utf8(String.valueOf(e)));
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
    }
}
