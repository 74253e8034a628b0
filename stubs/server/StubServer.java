package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain stand-in for the app's backend: one HTTP server (127.0.0.1:80) and one HTTPS server
 * (127.0.0.1:443) built on the JDK's com.sun.net.httpserver only (no other library, Java 8 source).
 * It holds no answers of its own.
 *
 * <h3>Answers</h3>
 * Answers are keyed by the request path alone (host, scheme and query are ignored), e.g.
 * "/rest/wy/login/staffLogin". For each request the first of these that applies is used:
 * <ol>
 *   <li>an answer given through the API: {@link #answer(String, String)} (200, JSON),
 *       {@link #answer(String, int, String, byte[])} or {@link #answer(String, Responder)};</li>
 *   <li>any PUT (the OSS SDK's object upload, PUT /&lt;objectKey&gt; or /&lt;bucket&gt;/&lt;objectKey&gt;): the body is
 *       stored and answered 200, empty, with headers ETag: "&lt;MD5 hex, upper case&gt;" and x-oss-request-id;
 *       a later GET/HEAD of the same path returns the stored bytes;</li>
 *   <li>when a data folder is set ({@link #dataFolder(File)}, or the program's first argument):
 *       <b>data-folder naming scheme: the request path mirrored under the folder, plus ".json"</b>:
 *       "/rest/wy/login/staffLogin" is answered from FOLDER/rest/wy/login/staffLogin.json (200, JSON);
 *       failing that, a file at exactly FOLDER + path (e.g. FOLDER/files/a.xls) is served as bytes.
 *       Files are read at request time;</li>
 *   <li>otherwise 404 (text/plain).</li>
 * </ol>
 *
 * <h3>Requests</h3>
 * Every request is kept as a {@link Request} (scheme, method, path, raw query, Host header (with the port
 * if not the default), headers, body bytes, body text,
 * JSON body parsed into Map/List/String/BigDecimal/Boolean/null, or null when the body is no JSON).
 * Request bodies sent with Content-Encoding gzip/deflate are decoded first (android-async-http's
 * JSON streamer gzips bodies that carry files). See {@link #requests(String)}, {@link #lastRequest(String)}.
 * {@link #inFlight()} counts requests that arrived but whose reply is not yet fully written.
 *
 * <h3>Life cycle</h3>
 * {@link #start()} and {@link #stop()} are idempotent and may be repeated in one JVM. The ports are
 * claimed JVM-wide through a platform MBean "server.StubServer:type=PortClaim,port=N" (a Runnable that stops its owner):
 * starting an instance first stops any other instance holding the same port, even one loaded by
 * another class loader (e.g. another Robolectric sandbox).
 *
 * <h3>TLS</h3>
 * HTTPS is served with Conscrypt when it can be loaded (it is on every Robolectric class path, and
 * Robolectric makes it the first security provider, which leaves the JDK's own TLS unusable in that JVM),
 * else with the JDK's SunJSSE (-Dstub.server.noConscrypt=true forces SunJSSE).
 *
 * <h3>Program</h3>
 * <pre>
 *   java -cp target/classes server.StubServer [dataFolder [httpPort [httpsPort]]]
 *   java stubs/server/StubServer.java [dataFolder [httpPort [httpsPort]]]      (JDK 11+ source launcher)
 * </pre>
 * The key store is taken from -Dstub.server.keystore=..., else stubs/server/stub.p12 (relative to the
 * working directory), else -Djavax.net.ssl.trustStore; its password from -Dstub.server.keystorePassword,
 * else "changeit". Clients must resolve the app's host names to 127.0.0.1
 * (-Djdk.net.hosts.file=stubs/server/hosts) and trust the certificate
 * (-Djavax.net.ssl.trustStore=stubs/server/stub.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * -Djavax.net.ssl.trustStoreType=PKCS12).
 *
 * <h3>Remaking stubs/server/stub.p12</h3>
 * (the certificate holds one DNS name per line of stubs/server/hosts, plus ip:127.0.0.1; the key entry
 * "stub" serves HTTPS, the same certificate again as trusted entry "stub-trust" makes the file a trust store)
 * <pre>
 *   cd stubs/server
 *   SAN="$(grep -v '^#' hosts | awk '{print "dns:" $2}' | paste -sd, ),ip:127.0.0.1"
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -startdate "2000/01/01 00:00:00" -validity 36500 \
 *     -dname "CN=localhost, OU=stub, O=stub" -ext "SAN=$SAN" \
 *     -keystore stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
 *   keytool -exportcert -alias stub -keystore stub.p12 -storetype PKCS12 -storepass changeit -file /tmp/stub.crt
 *   keytool -importcert -noprompt -alias stub-trust -file /tmp/stub.crt -keystore stub.p12 -storetype PKCS12 -storepass changeit
 * </pre>
 * (the hosts file itself was made from
 * {@code grep -rhoE 'https?://[a-zA-Z0-9.-]+' src/main/java | sed -E 's#https?://##' | sort -u}, plus localhost).
 */
public final class StubServer {

    /** Computes the reply for one request. */
    public interface Responder {
        Reply respond(Request request) throws IOException;
    }

    /** A reply: status, content type, extra headers, body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        public static Reply json(String json) {
            return new Reply(200, JSON, json.getBytes(UTF8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(UTF8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request as received. */
    public static final class Request {
        public final String scheme;
        public final String method;
        public final String path;
        /** raw query string without '?', or null */
        public final String query;
        public final String host;
        /** header names in lower case, first value each */
        public final Map<String, String> headers;
        public final byte[] body;
        public final long receivedAtMillis;
        private final Object json;

        Request(String scheme, String method, String path, String query, String host,
                Map<String, String> headers, byte[] body) {
            this.scheme = scheme;
            this.method = method;
            this.path = path;
            this.query = query;
            this.host = host;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
            this.receivedAtMillis = System.currentTimeMillis();
            Object parsed = null;
            String text = bodyText().trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    parsed = Json.parse(text);
                } catch (RuntimeException notJson) {
                    parsed = null;
                }
            }
            this.json = parsed;
        }

        /** The body decoded as UTF-8. */
        public String bodyText() {
            return new String(body, UTF8);
        }

        /** The body parsed as JSON (Map, List, String, BigDecimal, Boolean or null), or null if it is no JSON. */
        public Object json() {
            return json;
        }

        public boolean isJson() {
            return json != null;
        }

        /** The body as JSON object, or null when the body is no JSON object. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> jsonObject() {
            return json instanceof Map ? (Map<String, Object>) json : null;
        }

        /**
         * A request parameter: the member of the JSON body object (a scalar as text, else as JSON-ish
         * toString), else from the query string or a form-encoded body; null if absent.
         */
        public String param(String name) {
            Map<String, Object> o = jsonObject();
            if (o != null && o.containsKey(name)) {
                Object v = o.get(name);
                return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
            }
            String v = formValue(query, name);
            if (v == null && json == null) {
                String type = header("content-type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) v = formValue(bodyText(), name);
            }
            return v;
        }

        private static String formValue(String form, String name) {
            if (form == null) return null;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                try {
                    if (java.net.URLDecoder.decode(k, "UTF-8").equals(name)) {
                        return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    }
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                    // not form data
                }
            }
            return null;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query)
                    + " " + (body.length > 300 ? bodyText().substring(0, 300) + "..." : bodyText());
        }
    }

    public static final String JSON = "application/json; charset=UTF-8";
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final int httpPort;
    private final int httpsPort;
    private final File keyStore;
    private final char[] keyStorePassword;

    private final Map<String, Responder> answers = new ConcurrentHashMap<String, Responder>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final AtomicInteger inFlight = new AtomicInteger();
    private final AtomicLong lastActivityNanos = new AtomicLong(System.nanoTime());
    private volatile File dataFolder;

    private boolean claimed;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    /** 127.0.0.1:80 and :443, key store as described in the class comment. */
    public StubServer() {
        this(80, 443, defaultKeyStore(), System.getProperty("stub.server.keystorePassword", "changeit").toCharArray());
    }

    /**
     * @param httpsPort 0 or less: no HTTPS server
     * @param keyStore  PKCS12 key store for HTTPS
     */
    public StubServer(int httpPort, int httpsPort, File keyStore, char[] keyStorePassword) {
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        this.keyStore = keyStore;
        this.keyStorePassword = keyStorePassword;
    }

    static File defaultKeyStore() {
        String p = System.getProperty("stub.server.keystore");
        if (p != null) return new File(p);
        File f = new File("stubs/server/stub.p12");
        if (f.isFile()) return f;
        p = System.getProperty("javax.net.ssl.trustStore");
        return p != null ? new File(p) : f;
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts both servers; does nothing if they already run. */
    public synchronized StubServer start() {
        if (http != null) return this;
        SSLContext ssl = httpsPort > 0 ? sslContext() : null;
        claim(httpPort);
        if (httpsPort > 0) claim(httpsPort);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            http = (HttpServer) bind(false, new InetSocketAddress(loopback, httpPort));
            http.createContext("/", handler("http"));
            http.setExecutor(executor);
            if (ssl != null) {
                https = (HttpsServer) bind(true, new InetSocketAddress(loopback, httpsPort));
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", handler("https"));
                https.setExecutor(executor);
            }
            http.start();
            if (https != null) https.start();
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("stub server could not bind 127.0.0.1:" + httpPort
                    + (httpsPort > 0 ? "/" + httpsPort : "") + " (root needed for ports below 1024)", e);
        }
        register(httpPort);
        if (httpsPort > 0) register(httpsPort);
        claimed = true;
        return this;
    }

    /** Stops both servers; does nothing if they do not run. Answers and requests are kept. */
    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
        https = null;
        executor = null;
        inFlight.set(0);
        if (claimed) {
            claimed = false;
            unregister(httpPort);
            if (httpsPort > 0) unregister(httpsPort);
        }
    }

    public synchronized boolean isRunning() {
        return http != null;
    }

    /** Stops whatever other instance (from any class loader) holds the port. */
    private static void claim(int port) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = claimName(port);
        if (!mbs.isRegistered(name)) return;
        try {
            mbs.invoke(name, "run", null, null);
        } catch (Exception e) {
            // its owner is gone or failed to stop: binding will tell
        }
        unregister(port);
    }

    private void register(int port) {
        try {
            ManagementFactory.getPlatformMBeanServer()
                    .registerMBean(new StandardMBean(stopper, Runnable.class), claimName(port));
        } catch (Exception e) {
            // already claimed by a racing instance: not worth failing for
        }
    }

    private static void unregister(int port) {
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(claimName(port));
        } catch (Exception e) {
            // not registered
        }
    }

    private static ObjectName claimName(int port) {
        try {
            return new ObjectName("server.StubServer:type=PortClaim,port=" + port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object bind(boolean secure, InetSocketAddress address) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return secure ? HttpsServer.create(address, 100) : HttpServer.create(address, 100);
            } catch (BindException e) {
                if (attempt >= 40) throw e;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    private SSLContext sslContext() {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keyStore);
            try {
                ks.load(in, keyStorePassword);
            } finally {
                in.close();
            }
            // Under Robolectric, Conscrypt is the first security provider, and then the JDK's own TLS
            // (SunJSSE) cannot work at all in this JVM: its class sun.security.ssl.NamedGroup fails to
            // initialise (Conscrypt's EC AlgorithmParameters reject the binary curves). So TLS is served
            // with Conscrypt whenever it can be loaded (it is on every Robolectric class path), else SunJSSE.
            Provider conscrypt = conscrypt();
            KeyManagerFactory kmf;
            SSLContext ctx;
            if (conscrypt != null) {
                kmf = KeyManagerFactory.getInstance("PKIX", conscrypt);
                ctx = SSLContext.getInstance("TLS", conscrypt);
            } else {
                kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                ctx = SSLContext.getInstance("TLS", "SunJSSE");
            }
            kmf.init(ks, keyStorePassword);
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot load key store " + keyStore.getAbsolutePath(), e);
        }
    }

    /** The registered Conscrypt provider, else a new one if Conscrypt is on the class path, else null. */
    private static Provider conscrypt() {
        if (Boolean.getBoolean("stub.server.noConscrypt")) return null;
        Provider p = Security.getProvider("Conscrypt");
        if (p != null) return p;
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
        } catch (Throwable notThere) {
            return null;
        }
    }

    // ------------------------------------------------------------------ answers

    /** Answers GET/POST/... of path with 200 and this JSON text. */
    public StubServer answer(String path, String json) {
        final Reply reply = Reply.json(json);
        return answer(path, new Responder() {
            @Override
            public Reply respond(Request request) {
                return reply;
            }
        });
    }

    public StubServer answer(String path, int status, String contentType, byte[] body) {
        final Reply reply = new Reply(status, contentType, body);
        return answer(path, new Responder() {
            @Override
            public Reply respond(Request request) {
                return reply;
            }
        });
    }

    public StubServer answer(String path, Responder responder) {
        answers.put(normalize(path), responder);
        return this;
    }

    public StubServer removeAnswer(String path) {
        answers.remove(normalize(path));
        return this;
    }

    /** Folder to read answers from (see the class comment), or null for none. */
    public StubServer dataFolder(File folder) {
        this.dataFolder = folder;
        return this;
    }

    public void clearAnswers() {
        answers.clear();
        uploads.clear();
    }

    public void clearRequests() {
        requests.clear();
    }

    /** clearAnswers() and clearRequests(). */
    public void reset() {
        clearAnswers();
        clearRequests();
    }

    // ------------------------------------------------------------------ requests

    /** All requests so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** Requests to this path (query not part of it), oldest first. */
    public List<Request> requests(String path) {
        String p = normalize(path);
        List<Request> out = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(p)) out.add(r);
            }
        }
        return out;
    }

    /** The latest request to this path, or null. */
    public Request lastRequest(String path) {
        List<Request> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Uploaded (PUT) bodies by path. */
    public byte[] upload(String path) {
        return uploads.get(normalize(path));
    }

    /** Requests that arrived and whose reply is not yet completely written. */
    public int inFlight() {
        return inFlight.get();
    }

    /** System.nanoTime() of the last request arrival or reply completion. */
    public long lastActivityNanos() {
        return lastActivityNanos.get();
    }

    /** Collapses repeated slashes and drops a trailing slash ("/" stays). */
    static String normalize(String path) {
        if (path == null || path.isEmpty()) return "/";
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        if (!path.startsWith("/")) path = "/" + path;
        path = path.replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    // ------------------------------------------------------------------ serving

    private HttpHandler handler(final String scheme) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                inFlight.incrementAndGet();
                lastActivityNanos.set(System.nanoTime());
                try {
                    serve(scheme, exchange);
                } finally {
                    exchange.close();
                    lastActivityNanos.set(System.nanoTime());
                    inFlight.decrementAndGet();
                }
            }
        };
    }

    private void serve(String scheme, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            Headers h = exchange.getRequestHeaders();
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> e : h.entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
                }
            }
            byte[] body = decode(raw, headers.get("content-encoding"));
            String path = normalize(exchange.getRequestURI().getPath());
            Request request = new Request(scheme, exchange.getRequestMethod().toUpperCase(Locale.ROOT), path,
                    exchange.getRequestURI().getRawQuery(), headers.get("host"), headers, body);
            requests.add(request);
            reply = reply(request);
        } catch (Exception e) {
            reply = Reply.text(500, "stub server: " + e);
        }
        Headers out = exchange.getResponseHeaders();
        // No keep-alive: no pooled client connection outlives a stop()/start(), and a reply's end is final.
        out.set("Connection", "close");
        if (reply.contentType != null) out.set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) out.set(e.getKey(), e.getValue());
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod()) || reply.status == 204 || reply.status == 304) {
            exchange.sendResponseHeaders(reply.status, -1);
            return;
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(reply.body);
            os.flush();
        }
    }

    private Reply reply(Request request) throws IOException {
        Responder answer = answers.get(request.path);
        if (answer != null) {
            Reply r = answer.respond(request);
            return r != null ? r : Reply.text(404, "no answer for " + request.path);
        }
        if ("PUT".equals(request.method)) {
            uploads.put(request.path, request.body);
            return new Reply(200, null, null)
                    .header("ETag", "\"" + md5Hex(request.body) + "\"")
                    .header("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT));
        }
        if ("GET".equals(request.method) || "HEAD".equals(request.method)) {
            byte[] uploaded = uploads.get(request.path);
            if (uploaded != null) return new Reply(200, "application/octet-stream", uploaded);
        }
        File folder = dataFolder;
        if (folder != null && !request.path.contains("/../")) {
            File json = new File(folder, request.path.substring(1) + ".json");
            if (json.isFile()) return new Reply(200, JSON, readAll(new FileInputStream(json)));
            File plain = new File(folder, request.path.substring(1));
            if (plain.isFile()) return new Reply(200, contentType(plain.getName()), readAll(new FileInputStream(plain)));
        }
        return Reply.text(404, "no answer for " + request.path);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".json")) return JSON;
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] decode(byte[] raw, String encoding) throws IOException {
        if (encoding == null || raw.length == 0) return raw;
        String e = encoding.trim().toLowerCase(Locale.ROOT);
        if (e.equals("gzip") || e.equals("x-gzip")) {
            return readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        if (e.equals("deflate")) {
            return readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        return raw;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ JSON (parse only)

    /** A small JSON reader: objects to LinkedHashMap, arrays to ArrayList, numbers to BigDecimal. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("trailing text");
            return v;
        }

        private Object value() {
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': return word("true", Boolean.TRUE);
                case 'f': return word("false", Boolean.FALSE);
                case 'n': return word("null", null);
                default: return number();
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            i++;
            ws();
            if (peek() == '}') {
                i++;
                return m;
            }
            while (true) {
                ws();
                if (peek() != '"') throw error("name expected");
                String k = string();
                ws();
                expect(':');
                ws();
                m.put(k, value());
                ws();
                char c = next();
                if (c == '}') return m;
                if (c != ',') throw error("',' or '}' expected");
            }
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<Object>();
            i++;
            ws();
            if (peek() == ']') {
                i++;
                return l;
            }
            while (true) {
                ws();
                l.add(value());
                ws();
                char c = next();
                if (c == ']') return l;
                if (c != ',') throw error("',' or ']' expected");
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad escape");
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        private Object word(String w, Object v) {
            if (!s.startsWith(w, i)) throw error("unexpected text");
            i += w.length();
            return v;
        }

        private BigDecimal number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error("value expected");
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error("bad number");
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char peek() {
            return i < s.length() ? s.charAt(i) : '\0';
        }

        private char next() {
            if (i >= s.length()) throw error("unexpected end");
            return s.charAt(i++);
        }

        private void expect(char c) {
            if (next() != c) throw error("'" + c + "' expected");
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }
    }

    // ------------------------------------------------------------------ program

    /** java server.StubServer [dataFolder [httpPort [httpsPort]]] — runs until killed. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        final StubServer server = new StubServer(httpPort, httpsPort, defaultKeyStore(),
                System.getProperty("stub.server.keystorePassword", "changeit").toCharArray());
        if (args.length > 0) server.dataFolder(new File(args[0]));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("stub server on 127.0.0.1:" + httpPort + (httpsPort > 0 ? " and https :" + httpsPort : "")
                + (args.length > 0 ? ", answers from " + new File(args[0]).getAbsolutePath() : ""));
        while (true) {
            TimeUnit.HOURS.sleep(1);
        }
    }
}
