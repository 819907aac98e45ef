package pl.jaldaria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands for the app's REST server (http://jaldaria.pl): a small working replacement, all state in memory, listening
 * on port 80 of the address jaldaria.pl resolves to (the JVM maps it to this machine with
 * -Djdk.net.hosts.file=stubs/hosts). It answers every
 * pl.jaldaria.api.JaldariaServer method from its state; data only gets in through the API (seed: categories.json).
 */
public class ReplacementServer {
    private static ReplacementServer instance;
    private final Api api = new Api();
    private volatile boolean down;

    private ReplacementServer() throws IOException, InterruptedException {
        api.reset();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("jaldaria.pl"), 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(http::start); // its dispatcher thread inherits daemon: the server never holds the JVM
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized ReplacementServer start() {
        if (instance == null)
            try {
                instance = new ReplacementServer();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("cannot start on jaldaria.pl:80", e);
            }
        return instance;
    }

    /** Back to the seed: categories only. */
    public synchronized void reset() {
        api.reset();
        down = false;
    }

    /** While down, every call answers 503, as a server out of service does. */
    public void down(boolean down) {
        this.down = down;
    }

    /** Bans a user (no API call can): logins answer "ban" and the user's sessions stop working. */
    public synchronized void ban(String login) {
        api.ban(login);
    }

    /** Gives an existing pin a source link (pins with a source come from the service's web side); a video page makes it a movie. */
    public synchronized void source(long pin, String link) {
        api.source(pin, link);
    }

    /** The push id the user's app last registered (no API call reads it back). */
    public synchronized String gcmId(String login) {
        return api.gcmId(login);
    }

    private void handle(HttpExchange ex) throws IOException {
        Api.Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod()))
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), params);
            reply = down ? new Api.Reply(503, "text/plain; charset=utf-8", new byte[0])
                    : api.handle(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), params);
        } catch (RuntimeException e) {
            reply = new Api.Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded != null)
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty())
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement server on http://jaldaria.pl (port 80)");
        Thread.currentThread().join();
    }
}
