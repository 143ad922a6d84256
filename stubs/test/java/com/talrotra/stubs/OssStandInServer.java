/*
 * Stand-in for the OSS service, which can't be had here: a small HTTP server on 127.0.0.1 that
 * stores the body of each PUT under <root>/<bucket host>/<object key> and answers 200. The OSS
 * SDK reaches it through the JVM's standard proxy settings, which useAsProxy() sets.
 */
package com.talrotra.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OssStandInServer {

    public final File root;
    private final HttpServer server;

    public OssStandInServer(final File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean put = "PUT".equals(exchange.getRequestMethod());
            if (put) {
                File object = new File(new File(root, exchange.getRequestHeaders().getFirst("Host")),
                        exchange.getRequestURI().getPath());
                object.getParentFile().mkdirs();
                Files.copy(exchange.getRequestBody(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            exchange.sendResponseHeaders(put ? 200 : 405, -1);
            exchange.close();
        });
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
