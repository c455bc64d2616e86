// Stand-in for the company transport backend and Google's geocode/distancematrix web services;
// not the real service. This class is the network part: an HTTPS proxy end point on 127.0.0.1 that
// answers CONNECT, ends TLS with the stand-in keystore and serves the app's hosts itself
// (rules in Backend), plus a plain-HTTP control path on the same port.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.*;

public final class StandIn {
    /** The hosts the stand-in serves (and the keystore's names); a CONNECT to any other gets 502. */
    static final List<String> HOSTS = List.of("transitapi.example", "employee-transport.example",
            "transport-api.example", "cabs-api.example", "api.example", "api.transport.example", "tripapi.example",
            "cabapi.example", "profileapi.example", "maps.googleapis.com");
    private static final boolean VERBOSE = Boolean.getBoolean("standin.verbose");
    /** The largest request body the backend takes, as ASP.NET's default maxRequestLength (4096 KB). */
    private static final int MAX_BODY = 4096 * 1024;

    private final ServerSocket server;
    private final Backend backend;
    private final SSLSocketFactory tls;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    private StandIn(ServerSocket server, Backend backend, SSLSocketFactory tls) {
        this.server = server;
        this.backend = backend;
        this.tls = tls;
    }

    /** Loads the seed and the keystore, listens on 127.0.0.1:port (0 = a free port) and returns at once. */
    public static StandIn start(int port) throws Exception {
        Backend backend = Backend.load(Paths.get(System.getProperty("standin.seed", "stubs/standin/")));
        KeyStore ks = keyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        StandIn s = new StandIn(ss, backend, ctx.getSocketFactory());
        Thread t = new Thread(s::acceptLoop, "standin-accept-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getPort() { return server.getLocalPort(); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws Exception {
        StandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("stand-in listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    /** Points this JVM's HTTPS at the stand-in: proxy properties, trust store properties, default socket factory. */
    public static void useFromThisJvm(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("javax.net.ssl.trustStore", keyStorePath().toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password()));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {   // in case the JVM's default SSLContext was made before the properties were set
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in keystore: " + e, e);
        }
    }

    // keystore

    private static Path keyStorePath() { return Paths.get(System.getProperty("standin.keystore", "target/standin.p12")); }

    private static char[] password() { return System.getProperty("standin.password", "changeit").toCharArray(); }

    /** The PKCS12 keystore that the build makes with keytool. */
    private static KeyStore keyStore() throws Exception {
        Path p = keyStorePath();
        if (!Files.exists(p)) throw new FileNotFoundException(p.toAbsolutePath() + " is missing: make it with keytool -genkeypair"
                + " -alias standin -keyalg RSA -storetype PKCS12 -keystore " + p + " -dname CN=standin -ext SAN=dns:"
                + String.join(",dns:", HOSTS) + " (password: standin.password, default changeit)");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p)) {
            ks.load(in, password());
        }
        return ks;
    }

    // connections

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> connection(s), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) log("accept: " + e);
            }
        }
    }

    private void connection(Socket s) {
        try (s) {
            s.setSoTimeout(120_000);
            InputStream raw = s.getInputStream();
            String first = readLine(raw);   // byte by byte: nothing of the TLS hello may be read here
            if (first == null) return;
            if (!first.regionMatches(true, 0, "CONNECT ", 0, 8)) {   // plain HTTP: the control path
                requests(new BufferedInputStream(raw), s.getOutputStream(), null, first);
                return;
            }
            while (true) {   // the rest of the CONNECT head
                String h = readLine(raw);
                if (h == null) return;
                if (h.isEmpty()) break;
            }
            String authority = first.trim().split("\\s+")[1];
            String host = authority.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            OutputStream out = s.getOutputStream();
            if (!HOSTS.contains(host)) {
                log("CONNECT refused: " + authority);
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, 443, true);
            ssl.setUseClientMode(false);
            try (ssl) {
                ssl.startHandshake();
                requests(new BufferedInputStream(ssl.getInputStream()), ssl.getOutputStream(), host, null);
            }
        } catch (IOException | RuntimeException e) {
            log("connection ended: " + e);
        } finally {
            open.remove(s);
        }
    }

    /** Serves HTTP/1.1 requests on one connection until EOF or "Connection: close"; host null = plain (control). */
    private void requests(InputStream in, OutputStream out, String host, String line) throws IOException {
        while (true) {
            if (line == null) line = readLine(in);
            if (line == null) return;
            if (line.isBlank()) { line = null; continue; }
            String[] parts = line.trim().split("\\s+");
            String method = parts[0].toUpperCase(Locale.ROOT);
            boolean hasVersion = parts.length > 2 && parts[parts.length - 1].startsWith("HTTP/");
            String version = hasVersion ? parts[parts.length - 1] : "HTTP/1.0";
            // the target may hold raw spaces (the app does not URL-encode its queries)
            String target = parts.length < 2 ? "/" : String.join(" ", List.of(parts).subList(1, hasVersion ? parts.length - 1 : parts.length));
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0").trim());
            byte[] body = in.readNBytes(length);
            if (body.length < length) return;

            if (target.matches("(?i)https?://.*")) target = target.replaceFirst("(?i)https?://[^/]*", "");
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).trim();
            Map<String, String> form = new LinkedHashMap<>();
            if (q >= 0) parseForm(target.substring(q + 1), form);
            Backend.Reply reply;
            if (body.length > MAX_BODY) {
                reply = Backend.Reply.text(413, "Request Entity Too Large");
            } else if (host == null) {
                reply = backend.control(path, form);
            } else {
                if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), form);
                reply = backend.handle(host, path, form);
            }
            log(method + " " + (host == null ? "" : host) + path + " " + form.keySet() + " -> " + reply.code());

            boolean close = "close".equalsIgnoreCase(headers.get("connection")) || version.equals("HTTP/1.0");
            String head = "HTTP/1.1 " + reply.code() + (reply.code() == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + reply.type() + "\r\n"
                    + "Content-Length: " + reply.body().length + "\r\n"
                    + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(reply.body());
            out.flush();
            if (close) return;
            line = null;
        }
    }

    /** Adds the fields of a query or form-urlencoded body (trimmed keys; values decoded as UTF-8, raw if undecodable). */
    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isBlank()) continue;
            int e = pair.indexOf('=');
            String k = decode(e < 0 ? pair : pair.substring(0, e)).trim();
            into.put(k, e < 0 ? "" : decode(pair.substring(e + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** One line (ISO-8859-1) without its CR LF; null at EOF before any byte. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (sb.length() > 65536) throw new IOException("line too long");
            sb.append((char) c);
        }
        if (c == -1 && sb.length() == 0) return null;
        int n = sb.length();
        return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
    }

    private static void log(String s) {
        if (VERBOSE) System.err.println("stand-in: " + s);
    }
}
