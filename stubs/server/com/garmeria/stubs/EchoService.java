/*
 * A plain HTTP peer for HttpUtil's helpers, which take any address: /echo answers, after ?delay=
 * milliseconds and with status ?status= (200 when absent), a JSON object of what it received:
 * method, headers (lower-case names) and body. /echo/redirect answers 302 to /echo, or with
 * ?to=https to /echo of the TLS port 8443, setting the cookie "hop=1".
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

class EchoService extends StubServer.Service {

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String body = StubServer.body(exchange);
        if (exchange.getRequestURI().getPath().equals("/echo/redirect")) {
            exchange.getResponseHeaders().set("Set-Cookie", "hop=1");
            if ("https".equals(StubServer.query(exchange).get("to"))) {
                exchange.getResponseHeaders().set("Location", "https://echo.example:8443/echo");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else {
                StubServer.redirect(exchange, "/echo");
            }
            return;
        }
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
            headers.put(header.getKey().toLowerCase(), String.join(", ", header.getValue()));
        JSONObject echo = new JSONObject().put("method", exchange.getRequestMethod()).put("headers", headers)
                .put("body", body);
        String delay = StubServer.query(exchange).get("delay");
        if (delay != null)
            Thread.sleep(Long.parseLong(delay));
        String status = StubServer.query(exchange).get("status");
        StubServer.send(exchange, status == null ? 200 : Integer.parseInt(status), "application/json; charset=utf-8",
                echo.toString().getBytes("UTF-8"));
    }
}
