/*
 * Stand-in for the Tianditu web API (api.tianditu.gov.cn, an outside server that cannot be reached here) that
 * location2.TiandituDriveRoute and location2.TiandituGeocoder call. A small JDK HTTP server on 127.0.0.1 with
 * the two calls the app makes, answered from the request alone:
 * - drive?postStr={"orig":"lon,lat","dest":"lon,lat","mid":"lon,lat;...","style":..}: the XML route result,
 *   straight legs from orig through mid to dest, distance in km (great-circle), duration in seconds at 40 km/h;
 * - geocoder?postStr={"lon":..,"lat":..}: the JSON reverse geocoding result, the address of the nearest place of
 *   the AMap search stand-in's place list (com.amap.api.services.core.PlaceList); outside China no address.
 * Any non-blank key (tk) is taken.
 */
package server;

import com.amap.api.services.core.PlaceList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps one server in a static field that start replaces, stopping any running one before binding
 * the loopback address. handle reads tk and parses postStr before checking the key, so a request
 * with a missing or malformed postStr gets the 400 reply even when the key is also absent.
 */
public final class TiandituServer {
    public static final int DEFAULT_PORT = 18081;

    private static final double SPEED_METRES_PER_SECOND = 40000.0 / 3600.0;

    private static HttpServer server;

    private TiandituServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[TiandituServer] listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", TiandituServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());
            String key = query.get("tk");
            JsonObject post = JsonParser.parseString(query.get("postStr")).getAsJsonObject();
            if (key == null || key.trim().isEmpty()) {
                body = "{\"status\":\"1\",\"msg\":\"缺少key\"}";
            } else if (path.equals("drive")) {
                type = "text/xml; charset=utf-8";
                body = drive(post);
            } else if (path.equals("geocoder")) {
                body = geocoder(post.get("lat").getAsDouble(), post.get("lon").getAsDouble());
            } else {
                status = 404;
                body = "{\"status\":\"404\",\"msg\":\"未知接口\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"status\":\"400\",\"msg\":\"请求格式错误\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Points are written "lon,lat", several joined by ";".
    private static String drive(JsonObject post) {
        List<double[]> stops = new ArrayList<>();
        String mid = post.has("mid") ? post.get("mid").getAsString() : "";
        for (String point : (post.get("orig").getAsString() + ";" + mid + ";" + post.get("dest").getAsString()).split(";")) {
            if (point.trim().isEmpty()) continue;
            String[] lonLat = point.split(",");
            stops.add(new double[]{Double.parseDouble(lonLat[0].trim()), Double.parseDouble(lonLat[1].trim())});
        }
        double metres = 0;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < stops.size(); i++) {
            double[] p = stops.get(i);
            if (i > 0) {
                double[] a = stops.get(i - 1);
                metres += PlaceList.distance(a[1], a[0], p[1], p[0]);
            }
            line.append(p[0]).append(',').append(p[1]).append(';');
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result orig=\"" + post.get("orig").getAsString()
                + "\" mid=\"" + mid + "\" dest=\"" + post.get("dest").getAsString() + "\">"
                + "<distance>" + metres / 1000.0 + "</distance>"
                + "<duration>" + Math.round(metres / SPEED_METRES_PER_SECOND) + "</duration>"
                + "<routelatlon>" + line + "</routelatlon></result>";
    }

    private static String geocoder(double latitude, double longitude) {
        JsonObject result = new JsonObject();
        PlaceList.Place place = PlaceList.nearest(latitude, longitude);
        JsonObject component = new JsonObject();
        String address = "";
        if (place != null) {
            address = place.province + (place.city.equals(place.province) ? "" : place.city) + place.district + place.address;
            component.addProperty("province", place.province);
            component.addProperty("city", place.city);
            component.addProperty("county", place.district);
            component.addProperty("address", place.address);
            component.addProperty("poi", place.name);
            component.addProperty("poi_distance", Math.round(PlaceList.distance(latitude, longitude, place.latitude, place.longitude)));
        }
        result.addProperty("formatted_address", address);
        JsonObject location = new JsonObject();
        location.addProperty("lon", longitude);
        location.addProperty("lat", latitude);
        result.add("location", location);
        result.add("addressComponent", component);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        answer.addProperty("msg", "ok");
        answer.addProperty("status", "0");
        return answer.toString();
    }
}
