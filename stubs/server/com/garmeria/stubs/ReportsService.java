/*
 * Replacement of the reports service of StatsActivity. Authentication.svc/json/Logon takes
 * {userName, password}, checks them against the one account of reports-account.txt and sets the
 * .ASPXFORMSAUTH cookie (401 otherwise). ShahrnamaReports.svc/json/Get*Count answers, with that
 * cookie only, a count over the events of reports-events.txt: all of them for the totals, those of
 * the day of the POSTed {"datetime": "/Date(ms)/"} for the daily ones. Requests count both plain
 * and blocked ones; users are the distinct users of those requests.
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs a caller in when userName|password equals a line of reports-account.txt, and keeps the
 * random ticket it hands out in a set in memory. Counting requests then need that ticket in the
 * cookie. GetTotalX is counted like GetX over every event. Daily calls keep only events whose
 * first field equals the asked date's whole-day offset from today's local date, so -1 means
 * yesterday.
 */
class ReportsService extends StubServer.Service {

    private static final String COOKIE = ".ASPXFORMSAUTH";

    private final Set<String> tickets = new HashSet<String>();

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String body = StubServer.body(exchange);
        if (path.endsWith("/Logon")) {
            JSONObject logon = new JSONObject(body);
            for (String account : StubServer.data("reports-account.txt"))
                if (account.equals(logon.optString("userName") + "|" + logon.optString("password"))) {
                    String ticket = UUID.randomUUID().toString();
                    synchronized (tickets) {
                        tickets.add(ticket);
                    }
                    exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + ticket + "; path=/");
                    StubServer.send(exchange, 200, "application/json; charset=utf-8", "true".getBytes("UTF-8"));
                    return;
                }
            StubServer.send(exchange, 401, "wrong user name or password");
            return;
        }
        if (!signedIn(exchange.getRequestHeaders().getFirst("Cookie"))) {
            StubServer.send(exchange, 401, "not signed in");
            return;
        }
        String method = path.substring(path.lastIndexOf('/') + 1);
        Integer day = null;
        if (!method.startsWith("GetTotal")) {
            Matcher ms = Pattern.compile("/Date\\((\\d+)\\)/").matcher(new JSONObject(body).getString("datetime"));
            ms.find();
            LocalDate date = Instant.ofEpochMilli(Long.parseLong(ms.group(1))).atZone(ZoneId.systemDefault()).toLocalDate();
            day = (int) ChronoUnit.DAYS.between(LocalDate.now(), date);
        }
        String counted = method.replace("GetTotal", "Get");
        int count = 0;
        Set<String> users = new HashSet<String>();
        for (String line : StubServer.data("reports-events.txt")) {
            String[] event = line.split("\\|");
            if (day != null && Integer.parseInt(event[0]) != day)
                continue;
            boolean request = event[1].equals("request") || event[1].equals("blocked");
            if (counted.equals("GetRequestsCount") && request || counted.equals("GetBlockedRequestsCount")
                    && event[1].equals("blocked") || counted.equals("GetAndroidDownloadsCount") && event[1].equals("download"))
                count++;
            if (request)
                users.add(event[2]);
        }
        if (counted.equals("GetUsersCount"))
            count = users.size();
        StubServer.send(exchange, 200, "application/json; charset=utf-8", String.valueOf(count).getBytes("UTF-8"));
    }

    private boolean signedIn(String cookies) {
        if (cookies != null)
            for (String cookie : cookies.split(";\\s*"))
                synchronized (tickets) {
                    if (cookie.startsWith(COOKIE + "=") && tickets.contains(cookie.substring(COOKIE.length() + 1)))
                        return true;
                }
        return false;
    }
}
