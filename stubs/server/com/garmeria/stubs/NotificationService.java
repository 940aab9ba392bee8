/*
 * Replacement of the notification service of NotificationComponent: JSON/saveNotification parses
 * the POSTed notification and keeps it (400 when it is not JSON); JSON/notifications lists what
 * was kept, as a JSON array, in the order received.
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

class NotificationService extends StubServer.Service {

    private final JSONArray kept = new JSONArray();

    @Override
    void serve(HttpExchange exchange) throws Exception {
        if (exchange.getRequestURI().getPath().endsWith("/JSON/notifications")) {
            synchronized (kept) {
                StubServer.send(exchange, 200, "application/json; charset=utf-8", kept.toString().getBytes("UTF-8"));
            }
            return;
        }
        JSONObject notification;
        try {
            notification = new JSONObject(StubServer.body(exchange));
        } catch (org.json.JSONException e) {
            StubServer.send(exchange, 400, "not a notification: " + e.getMessage());
            return;
        }
        synchronized (kept) {
            kept.put(notification);
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", "true".getBytes("UTF-8"));
    }
}
