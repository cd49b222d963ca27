/*
 * Starts, once per process, the stand-in servers under stubs/ that the app talks to on this machine.
 * The runs (the README's start command and the tests) call start() before the app starts; they map the
 * app's host names to 127.0.0.1 (jdk.net.hosts.file) and trust the self-signed certificate of the
 * https port (javax.net.ssl.trustStore, made by scripts/test-tls.sh). Each port routes by host name,
 * as several of the app's hosts share one. A system property marks them started, since each
 * Robolectric sandbox loads this class anew.
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    private static final Map<Integer, Map<String, HttpHandler>> routes = new ConcurrentHashMap<>();
    /** The sign-in service's memory: accounts, their customer records and notifications. */
    public static final AccountServer accounts = new AccountServer();
    /** The cloud analysis service's memory: tokens, batches, masks and moisture values. */
    public static final CloudServer cloud = new CloudServer(accounts);

    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.started") != null) return;
        serve(443, "v2-service.login.example", accounts);
        serve(443, "v2-service.example", new CustomerServer(accounts));
        serve(443, "api.openweathermap.org", new WeatherServer());
        // the camera on the desk and another one of the maker's, which a run may activate instead
        serve(2508, "127.0.0.1", new CalibrationServer(DeviceServer.OPTIC_NUMBER, "FD210002"));
        DeviceServer.start();
        serve(3333, "analysis.example", cloud);
        for (String host : new String[]{"analysis.example", "api.vendor.example", "v2-api.vendor.example"}) {
            serve(3990, host, cloud);
        }
        System.setProperty("stub.started", "true");
    }

    /** Serves the host on the port of 127.0.0.1: https on 443, plain http on the others. */
    static void serve(int port, String host, HttpHandler handler) throws Exception {
        if (!routes.containsKey(port)) {
            Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
            InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
            HttpServer server = port == 443 ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
            if (server instanceof HttpsServer) {
                ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            }
            server.createContext("/", exchange -> {
                HttpHandler target = hosts.get(exchange.getRequestHeaders().getFirst("Host").split(":")[0]);
                if (target == null) {
                    AccountServer.answer(exchange, 404, AccountServer.error(404, "no such host"));
                } else {
                    target.handle(exchange);
                }
            });
            server.start();
            routes.put(port, hosts);
        }
        routes.get(port).put(host, handler);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
