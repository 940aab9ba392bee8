/*
 * Replacement of the application update repository of ApplicationUpdateTask: /updates/NAME serves
 * the file NAME of stubs/data/updates (a version line "code name expire md5", or the APK it names)
 * and keeps the query of each APK download; /updates/downloads lists those queries, one a line.
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class UpdateRepository extends StubServer.Service {

    private final List<String> downloads = new ArrayList<String>();

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/updates/".length());
        if (name.equals("downloads")) {
            synchronized (downloads) {
                StubServer.send(exchange, 200, String.join("\n", downloads));
            }
            return;
        }
        File file = new File(new File(System.getProperty("stubs.data", "stubs/data"), "updates"), name);
        if (name.contains("/") || !file.isFile()) {
            StubServer.send(exchange, 404, "no such file");
            return;
        }
        if (name.endsWith(".apk"))
            synchronized (downloads) {
                downloads.add(name + "?" + exchange.getRequestURI().getRawQuery());
            }
        StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
