/*
 * Replacement of the back-end services the library calls, which cannot be reached from here: one
 * small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at the ports the code's URLs
 * name, with one handler class per replaced service working on its data in stubs/data. stubs/hosts
 * maps the services' host names to 127.0.0.1. Tests start it once per JVM with start(); by hand:
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.garmeria.stubs.StubServer -Dexec.classpathScope=test
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Binds one JDK HttpServer per port on the loopback address, records each in servers, and
 * registers the Service handlers by path prefix. An HTTPS echo server is added with a keypair made
 * fresh on each start. Handlers read their data files through data() and answer through send().
 */
public final class StubServer {

    private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();
    private static final int TLS_PORT = 8443;
    private static final char[] TLS_PASSWORD = "stubs-only".toCharArray();
    private static KeyStore tlsKeys;

    private StubServer() {
    }

    /**
     * Starts every service once. A port that another class loader of this JVM already serves is
     * left to it.
     */
    public static synchronized void start() throws IOException {
        if (!servers.isEmpty())
            return;
        HttpServer main = server(80);
        if (main != null) {
            main.createContext("/geocode", new GeocodingService());
            PanoramaService tehran = new PanoramaService("pano-tehran.txt");
            main.createContext("/GisProxy_/PanoService/", tehran);
            main.createContext("/PanoServer2/", tehran);
            main.createContext("/SearchService/", new SearchService());
            main.createContext("/reports/", new ReportsService());
            main.createContext("/ProfileManager/SafaAccountProvider.svc/", new AccountService());
            main.createContext("/echo", new EchoService());
            main.createContext("/updates/", new UpdateRepository());
            main.createContext("/SecurityService/", new SecurityService());
        }
        PanoramaService mashhad = new PanoramaService("pano-mashhad.txt");
        HttpServer mashhadService = server(8104);
        if (mashhadService != null)
            mashhadService.createContext("/PanoService/", mashhad);
        HttpServer mashhadServer = server(8105);
        if (mashhadServer != null)
            mashhadServer.createContext("/", mashhad);
        HttpServer notifications = server(9190);
        if (notifications != null)
            notifications.createContext("/NotificationsTest/NotificationService.svc/", new NotificationService());
        startTls();
    }

    /**
     * The echo service over TLS on port 8443, with a key made now by the JDK's keytool for the
     * echo host, so that HttpUtil can be sent from http to https.
     */
    private static void startTls() throws IOException {
        File store = File.createTempFile("stubs-tls", ".p12");
        store.delete();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=echo.example",
                    "-ext", "SAN=dns:echo.example", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass",
                    new String(TLS_PASSWORD)).redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
            tlsKeys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(store);
            tlsKeys.load(in, TLS_PASSWORD);
            in.close();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(tlsKeys, TLS_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TLS_PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/echo", new EchoService());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.put(TLS_PORT, server);
        } catch (BindException alreadyServed) {
            // another class loader of this JVM serves it
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A TLS context that trusts the key of the echo service over TLS. */
    public static synchronized SSLContext trustingContext() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // tlsKeys is set only when startTls bound the port in this class loader; if it is null,
        // the JDK falls back to its default trust store.
        trust.init(tlsKeys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    private static HttpServer server(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException alreadyServed) {
            // A null result tells start() to register no handlers on that port.
            return null;
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.put(port, server);
        return server;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub services listening on 127.0.0.1 ports " + servers.keySet());
    }

    /** A data file of stubs/data, its lines without blank ones and "#" comments. */
    static List<String> data(String name) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(System.getProperty("stubs.data", "stubs/data"), name).toPath(),
                StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                lines.add(line);
        return lines;
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return params;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // For the JDK server, -1 means no body follows, while 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + path);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** Base of the handlers: an error in one request answers 500. */
    abstract static class Service implements HttpHandler {
        @Override
        public final void handle(HttpExchange exchange) throws IOException {
            try {
                serve(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            }
        }

        abstract void serve(HttpExchange exchange) throws Exception;
    }
}
