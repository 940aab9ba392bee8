/*
 * Replacement of the city search services of TehranSearchProvider (search.city-a.example) and
 * MashhadSearchProvider (search.city-b.example): /SearchService/Search?query=&page=&left=&bottom=
 * &right=&top= answers the places of that city's data file whose name holds the query and that lie
 * in the box, ten to a page from page 1, as {"count": all matches, "results": [{id, name, lng, lat}]}.
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SearchService extends StubServer.Service {

    private static final int PAGE_SIZE = 10;

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String dataFile = host.startsWith("search.city-a.example") ? "search-tehran.txt" : "search-mashhad.txt";
        Map<String, String> query = StubServer.query(exchange);
        double left = Double.parseDouble(query.get("left")), bottom = Double.parseDouble(query.get("bottom"));
        double right = Double.parseDouble(query.get("right")), top = Double.parseDouble(query.get("top"));
        int page = Integer.parseInt(query.get("page"));

        List<String[]> matches = new ArrayList<String[]>();
        for (String line : StubServer.data(dataFile)) {
            String[] place = line.split("\\|");
            double lng = Double.parseDouble(place[2]), lat = Double.parseDouble(place[3]);
            if (place[1].contains(query.get("query")) && lng >= left && lng <= right && lat >= bottom && lat <= top)
                matches.add(place);
        }
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matches.size(), page * PAGE_SIZE); i++) {
            String[] place = matches.get(i);
            results.put(new JSONObject().put("id", Long.parseLong(place[0])).put("name", place[1])
                    .put("lng", Double.parseDouble(place[2])).put("lat", Double.parseDouble(place[3])));
        }
        JSONObject answer = new JSONObject().put("count", matches.size()).put("results", results);
        StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }
}
