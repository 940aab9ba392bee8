/*
 * Replacement of the geocoding page that MapActivity.getGoogleLatLon reads: /geocode?q=ADDRESS
 * redirects to /geocode/result?q=ADDRESS, which answers a script calling
 * cacheResponse([[[name, lng, lat]]]); for an address of stubs/data/geocode.txt and a page without
 * it for any other.
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.util.Locale;

class GeocodingService extends StubServer.Service {

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String address = StubServer.query(exchange).get("q");
        if (!exchange.getRequestURI().getPath().equals("/geocode/result")) {
            StubServer.redirect(exchange, "/geocode/result?q=" + URLEncoder.encode(address, "UTF-8"));
            return;
        }
        for (String line : StubServer.data("geocode.txt")) {
            String[] place = line.split("\\|");
            if (place[0].equalsIgnoreCase(address)) {
                StubServer.send(exchange, 200, String.format(Locale.US, "/**/cacheResponse([[[\"%s\",%s,%s]]]);",
                        place[0], place[2], place[1]));
                return;
            }
        }
        StubServer.send(exchange, 200, "<html><body>No place found</body></html>");
    }
}
