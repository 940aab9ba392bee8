/*
 * Replacement of one city's panorama service and panorama server. GetPanoDataInLayers answers the
 * POSTed {lng, lat, layers} with the nearest panorama of those layers within 3 m, as
 * {"Feature": {cd, CenterX, CenterY, Angle, TStamp}}, and {} when there is none.
 * PanoSphereProvider.ashx?cd=&x=&y=&z= answers tile (x, y) of the 2^z by 2^(z-1) tiles of the
 * panorama's image, and &preview=true its preview: plain PNGs of one colour each, the panorama's
 * colour shifted by the tile's place so that tiles tell apart. Panoramas come from a data file of
 * stubs/data; one whose colour is "-" has no image (404).
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

class PanoramaService extends StubServer.Service {

    private static final double NEAR_METRES = 3;
    private static final int TILE_SIZE = 32;

    private final String dataFile;

    PanoramaService(String dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        if (exchange.getRequestURI().getPath().endsWith("/GetPanoDataInLayers"))
            serveData(exchange);
        else
            serveImage(exchange);
    }

    private void serveData(HttpExchange exchange) throws Exception {
        JSONObject query = new JSONObject(StubServer.body(exchange));
        double lng = query.getDouble("lng"), lat = query.getDouble("lat");
        JSONArray layers = query.getJSONArray("layers");
        String[] nearest = null;
        double nearestMetres = NEAR_METRES;
        for (String line : StubServer.data(dataFile)) {
            String[] pano = line.split("\\|");
            boolean inLayers = false;
            for (int i = 0; i < layers.length(); i++)
                inLayers |= layers.getInt(i) == Integer.parseInt(pano[5]);
            double metres = metres(lng, lat, Double.parseDouble(pano[1]), Double.parseDouble(pano[2]));
            if (inLayers && metres <= nearestMetres) {
                nearest = pano;
                nearestMetres = metres;
            }
        }
        JSONObject answer = new JSONObject();
        if (nearest != null)
            answer.put("Feature", new JSONObject().put("cd", nearest[0]).put("CenterX", Double.parseDouble(nearest[1]))
                    .put("CenterY", Double.parseDouble(nearest[2])).put("Angle", Double.parseDouble(nearest[3]))
                    .put("TStamp", nearest[4]));
        StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private static double metres(double lng1, double lat1, double lng2, double lat2) {
        double dx = (lng1 - lng2) * Math.cos(Math.toRadians(lat1)) * 111320;
        double dy = (lat1 - lat2) * 110574;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void serveImage(HttpExchange exchange) throws Exception {
        Map<String, String> query = StubServer.query(exchange);
        Color colour = null;
        for (String line : StubServer.data(dataFile)) {
            String[] pano = line.split("\\|");
            if (pano[0].equals(query.get("cd")) && !pano[6].equals("-"))
                colour = Color.decode(pano[6]);
        }
        if (colour == null) {
            StubServer.send(exchange, 404, "no such image");
            return;
        }
        BufferedImage image;
        if ("true".equals(query.get("preview"))) {
            image = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
        } else {
            int x = Integer.parseInt(query.get("x")), y = Integer.parseInt(query.get("y")), z = Integer.parseInt(query.get("z"));
            if (z < 0 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << Math.max(z - 1, 0)) {
                StubServer.send(exchange, 404, "no such tile");
                return;
            }
            image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
            colour = new Color((colour.getRed() + 40 * (x + 1)) % 256, (colour.getGreen() + 60 * (y + 1)) % 256,
                    (colour.getBlue() + 80 * z) % 256);
        }
        java.awt.Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.send(exchange, 200, "image/png", png.toByteArray());
    }
}
