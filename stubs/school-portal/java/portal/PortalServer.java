// Stands in for the school portal the app calls: one loopback proxy port taking proxy-form http requests and
// CONNECT + TLS for the .example hosts, routed by path to Portal (answers from seed.json) or to files/.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class PortalServer {

    static final String DIR = "stubs/school-portal/", PASS = "changeit";
    static final String KEYS = "target/portal-keys.p12", TRUST = "target/portal-trust.p12";
    static final String HOSTS = "schoolportal.example,www.schoolportal.example,school-portal.example,www.school-portal.example,"
            + "portal.example,www.portal.example,school-server.example,school-api.example";

    final Portal portal = new Portal();
    final List<String> log = new ArrayList<>();
    final ServerSocket server;
    final SSLSocketFactory tls;

    PortalServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYS)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        // Default provider: Conscrypt inside a Robolectric sandbox, else the JDK's, whose TLS a socket made now sets up before
        // Robolectric may put Conscrypt first (the JDK's TLS set up after that fails on Conscrypt's EC parameters).
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        tls.createSocket().close();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    final Socket c = server.accept();
                    Thread w = new Thread(() -> {
                        try (Socket s = c) {
                            s.setSoTimeout(15000);
                            handle(s);
                        } catch (Exception ignored) {
                        }
                    });
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "portal");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the stand-in once per JVM (any sandbox reuses it), points the proxy and trust settings at it; returns its port. */
    public static synchronized int start() throws Exception {
        String port = System.getProperty("portal.port");
        if (port == null || !alive(Integer.parseInt(port))) {
            if (!new File(TRUST).exists() || !new File(KEYS).exists()) certificate();
            port = String.valueOf(new PortalServer().server.getLocalPort());
            System.setProperty("portal.port", port);
        }
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", port);
        }
        System.clearProperty("http.nonProxyHosts");
        System.setProperty("javax.net.ssl.trustStore", new File(TRUST).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return Integer.parseInt(port);
    }

    /** Reloads seed.json and clears the request log. */
    public static void reset() throws Exception {
        control("GET", "reset", "");
    }

    /** The live data model (seed plus what requests changed or kept: passwords, feedback, leaveRequests, geoAlerts). */
    public static JsonObject data() throws Exception {
        return JsonParser.parseString(control("GET", "data", "")).getAsJsonObject();
    }

    /** Replaces the live data model, e.g. a changed copy of data(). */
    public static void load(JsonObject data) throws Exception {
        control("PUT", "data", data.toString());
    }

    /** Path and query of each request received since the last reset; one that came in plain http, not over TLS, starts with "http:". */
    public static List<String> requests() throws Exception {
        List<String> r = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(control("GET", "requests", "")).getAsJsonArray()) r.add(e.getAsString());
        return r;
    }

    static String control(String method, String what, String body) throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), start())) {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            s.getOutputStream().write((method + " /control/" + what + " HTTP/1.1\r\nHost: control\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().write(b);
            String r = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return r.substring(r.indexOf("\r\n\r\n") + 4);
        }
    }

    static boolean alive(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void certificate() throws Exception {
        new File(KEYS).delete();
        new File(TRUST).delete();
        new File("target").mkdirs();
        keytool("-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=schoolportal.example",
                "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"), "-validity", "3650", "-keystore", KEYS, "-storetype", "PKCS12",
                "-storepass", PASS, "-keypass", PASS);
        keytool("-exportcert", "-alias", "portal", "-keystore", KEYS, "-storetype", "PKCS12", "-storepass", PASS, "-rfc", "-file", "target/portal.cer");
        keytool("-importcert", "-noprompt", "-alias", "portal", "-file", "target/portal.cer", "-keystore", TRUST, "-storetype", "PKCS12", "-storepass", PASS);
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(args));
        cmd.add(0, System.getProperty("java.home") + "/bin/keytool");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + ": " + out);
    }

    void handle(Socket c) throws Exception {
        InputStream in = c.getInputStream();
        String line = readLine(in);
        if (line == null || line.isEmpty()) return;
        Map<String, String> h = new HashMap<>();
        for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
        }
        String[] p = line.split(" ");
        OutputStream out = c.getOutputStream();
        // Unlike an HTTP proxy, the stub does not tunnel CONNECT to the named host. It answers
        // 200, ends TLS itself with its own certificate, and serves the inner request locally,
        // whatever host the client named.
        if (p[0].equals("CONNECT")) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket t = (SSLSocket) tls.createSocket(c, p[1].split(":")[0], 443, true);
            t.setUseClientMode(false);
            handle(t);
            return;
        }
        String target = p[1];
        // In a proxy-form target the scheme and host are dropped and the path is served here,
        // where a real proxy would forward the request to that host.
        if (!target.startsWith("/")) {
            int i = target.indexOf('/', target.indexOf("//") + 2);
            target = i < 0 ? "/" : target.substring(i);
        }
        if (target.contains("#")) target = target.substring(0, target.indexOf('#')); // a proxy's client may send the fragment; no server sees it
        // The body is read only by Content-Length. A chunked request body, which HTTP/1.1 servers
        // accept, is not read, and with no length header nothing is read.
        byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.startsWith("/control/")) {
            control(out, p[0], path.substring(9), new String(body, StandardCharsets.UTF_8));
            return;
        }
        synchronized (log) {
            log.add(c instanceof SSLSocket ? target : "http:" + target);
        }
        Map<String, String> params = query(q < 0 ? "" : target.substring(q + 1));
        String[] seg = path.split("/");
        JsonObject answer = null;
        if (path.equals("/")) {
            answer = portal.login(params);
        } else if (seg.length > 3 && seg[2].equals("parent")) {
            String rest = path.substring(seg[1].length() + 9);
            if (rest.endsWith(".php")) {
                answer = portal.answer(rest.substring(0, rest.length() - 4), seg[1], params);
            } else if (new File(DIR + rest).isFile()) {
                file(out, new File(DIR + rest), h.get("range"));
                return;
            }
        }
        if (answer == null) send(out, "404 Not Found", "application/json", Portal.fail("Not found").toString().getBytes(), "");
        else send(out, "200 OK", "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), "");
    }

    void control(OutputStream out, String method, String what, String body) throws IOException {
        String r = "{\"statusCode\":\"1\",\"statusMessage\":\"Success\"}";
        if (what.equals("reset")) {
            portal.reset();
            synchronized (log) {
                log.clear();
            }
        } else if (what.equals("data") && method.equals("PUT")) {
            portal.load(JsonParser.parseString(body).getAsJsonObject());
        } else if (what.equals("data")) {
            r = portal.data();
        } else if (what.equals("requests")) {
            JsonArray a = new JsonArray();
            synchronized (log) {
                for (String s : log) a.add(s);
            }
            r = a.toString();
        }
        send(out, "200 OK", "application/json; charset=utf-8", r.getBytes(StandardCharsets.UTF_8), "");
    }

    static void file(OutputStream out, File f, String range) throws IOException {
        byte[] all = Files.readAllBytes(f.toPath());
        String n = f.getName(), type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        if (range == null || !range.startsWith("bytes=")) {
            send(out, "200 OK", type, all, "Accept-Ranges: bytes\r\n");
            return;
        }
        // Only a single byte range is served. HTTP also allows a list of ranges, answered as
        // multipart/byteranges, which this parsing does not handle.
        String[] ab = range.substring(6).split("-", -1);
        int a = ab[0].isEmpty() ? Math.max(0, all.length - Integer.parseInt(ab[1])) : Integer.parseInt(ab[0]);
        int b = ab[0].isEmpty() || ab[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(ab[1]), all.length - 1);
        if (a >= all.length) send(out, "416 Range Not Satisfiable", type, new byte[0], "Content-Range: bytes */" + all.length + "\r\n");
        else send(out, "206 Partial Content", type, Arrays.copyOfRange(all, a, b + 1), "Accept-Ranges: bytes\r\nContent-Range: bytes " + a + "-" + b + "/" + all.length + "\r\n");
    }

    static void send(OutputStream out, String status, String type, byte[] body, String extra) throws IOException {
        // Every reply says Connection: close, and each socket carries one request only, where
        // HTTP/1.1 otherwise keeps a connection open for further requests.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n" + extra
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | IOException ignored) {
            }
            m.putIfAbsent(i < 0 ? kv : kv.substring(0, i), v);
        }
        return m;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }
}
