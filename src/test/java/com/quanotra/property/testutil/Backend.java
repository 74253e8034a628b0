package com.quanotra.property.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/**
 * The backend stand-in (server.StubServer on 127.0.0.1:80 and :443) for Robolectric tests.
 *
 * <pre>
 *   &#64;Rule public final TestRule backend = Backend.rule();   // or Backend.start() in &#64;Before
 *   Backend.answer("/rest/wy/login/staffLogin", "{\"resultCode\":1,\"resultEntity\":{...}}");
 *   ... make the app send its request ...
 *   Backend.idle();                                           // replies arrive, callbacks run
 *   assertEquals("ANDR", Backend.lastJson("/rest/wy/login/staffLogin").get("channel").getAsString());
 * </pre>
 *
 * Answers are keyed by path only (any of the app's hosts, http or https). Unknown paths answer 404;
 * any PUT (OSS upload) answers 200 with an ETag. Note that android-async-http's JSON streamer adds an
 * "_elapsed" field to every JSON body it sends.
 *
 * JVM flags (working directory = project root): -Djdk.net.hosts.file=stubs/server/hosts
 * -Djavax.net.ssl.trustStore=stubs/server/stub.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * -Djavax.net.ssl.trustStoreType=PKCS12
 */
public final class Backend {
    /** Simple names of the classes whose run on a worker thread means a reply is on its way. */
    private static final String[] CLIENT_TASKS = {"AsyncHttpRequest", "OSSRequestTask", "OSSUitls"};
    private static final long SETTLE_NANOS = 100_000_000L;

    private static StubServer server;

    private Backend() {
    }

    /** The running server (started on first use, restarted if something stopped it). */
    public static synchronized StubServer server() {
        if (server == null) server = new StubServer();
        server.start();
        return server;
    }

    /** Starts the server if needed and forgets all answers and requests. */
    public static void start() {
        server().reset();
    }

    /** Forgets all answers and requests. */
    public static void reset() {
        server().reset();
    }

    /** A rule doing {@link #start()} before and {@link #reset()} after each test. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                start();
            }

            @Override
            protected void after() {
                reset();
            }
        };
    }

    /** Answers requests to path with 200 and this JSON. */
    public static void answer(String path, String json) {
        server().answer(path, json);
    }

    /** Answers with the envelope {"resultCode":1,"resultMsg":"ok","resultEntity":entity}. */
    public static void answerOk(String path, Object entity) {
        answer(path, envelope(1, "ok", "resultEntity", entity));
    }

    /** Answers with the list envelope {"resultCode":1,"resultMsg":"ok","resultList":[...]}. */
    public static void answerOkList(String path, List<?> list) {
        answer(path, envelope(1, "ok", "resultList", list));
    }

    /** {"resultCode":code,"resultMsg":msg,key:value} as JSON text (key may be null). */
    public static String envelope(int code, String msg, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMsg", msg);
        if (key != null) m.put(key, value);
        return new Gson().toJson(m);
    }

    public static List<StubServer.Request> requests(String path) {
        return server().requests(path);
    }

    public static StubServer.Request lastRequest(String path) {
        return server().lastRequest(path);
    }

    /** The body of the latest request to path as text, or null if there was none. */
    public static String lastBody(String path) {
        StubServer.Request r = lastRequest(path);
        return r == null ? null : r.bodyText();
    }

    /** The body of the latest request to path as JSON object, or null (no request, or not a JSON object). */
    public static JsonObject lastJson(String path) {
        String body = lastBody(path);
        if (body == null) return null;
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    /** {@link #idle(long)} with 10 s. */
    public static void idle() {
        idle(10_000);
    }

    /**
     * Runs the main looper until no reply is outstanding: no request is being served, no client
     * task (android-async-http's AsyncHttpRequest, OSS's OSSRequestTask, an upload in OSSUitls) runs on any thread, the main
     * looper has nothing due, and that has held for a short settle time. Fails after timeoutMillis.
     */
    public static void idle(long timeoutMillis) {
        StubServer s = server();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        long quietSince = -1;
        while (true) {
            main.idle();
            String busy = s.inFlight() > 0 ? s.inFlight() + " request(s) being served" : clientBusy();
            long now = System.nanoTime();
            if (busy == null && main.isIdle()) {
                if (quietSince < 0) quietSince = now;
                if (now - quietSince >= SETTLE_NANOS && now - s.lastActivityNanos() >= SETTLE_NANOS) return;
            } else {
                quietSince = -1;
            }
            if (now > deadline) {
                throw new AssertionError("Backend.idle(): still busy after " + timeoutMillis + " ms: "
                        + (busy != null ? busy : "main looper not idle"));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("Backend.idle() interrupted", e);
            }
        }
    }

    /** A description of a thread running a client task, or null if none does. */
    private static String clientBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                String simple = c.substring(c.lastIndexOf('.') + 1);
                for (String task : CLIENT_TASKS) {
                    if (simple.equals(task)) return "thread " + e.getKey().getName() + " runs " + c;
                }
            }
        }
        return null;
    }
}
