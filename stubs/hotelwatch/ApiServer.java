/*
 * Stand-in for the hotel-watch web API, which can't be had here: a small HTTP server, JDK only, that
 * answers the four services the app posts to (login.php, country_list.php, guest_customer_ins.php,
 * foreigner_customer_ins.php) under any path. It checks the users it holds, serves the world's
 * countries as the JDK lists them, and keeps each guest and foreigner row it is sent, printing each.
 * Start it with: java stubs/hotelwatch/ApiServer.java [port]   (port 8080 by default)
 */
package hotelwatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {

    /** The users it holds: username, then password and user_id. */
    static final Map<String, String[]> USERS = Map.of("hotel", new String[]{"hotel123", "7"});

    public final List<Map<String, String>> guests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> foreigners = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer().start(port);
        System.out.println("hotel-watch API stand-in on http://127.0.0.1:" + port);
    }

    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "login.php":
                answer = login(form.getOrDefault("username", ""), form.getOrDefault("password", ""));
                break;
            case "country_list.php":
                answer = countries();
                break;
            case "guest_customer_ins.php":
                answer = store("guest", guests, form, 0, "name", "contact", "cnic", "description", "user_id");
                break;
            case "foreigner_customer_ins.php":
                answer = store("foreigner", foreigners, form, 2, "name", "contact", "passport", "country", "description", "user_id");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String login(String username, String password) {
        String[] user = USERS.get(username);
        if (user == null) return "{\"success\":2,\"login\":[]}";
        if (!user[0].equals(password)) return "{\"success\":3,\"login\":[]}";
        return "{\"success\":1,\"login\":[{\"user_id\":" + json(user[1]) + "}]}";
    }

    /** The world's countries by English name, numbered in that order. */
    static String countries() {
        List<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries()) names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        Collections.sort(names);
        StringBuilder out = new StringBuilder("{\"success\":1,\"country\":[");
        for (int i = 0; i < names.size(); i++) {
            out.append(i > 0 ? "," : "").append("{\"country_id\":\"").append(i + 1)
                    .append("\",\"country_name\":").append(json(names.get(i))).append('}');
        }
        return out.append("]}").toString();
    }

    /** Keeps the row when every field is there, else answers the service's code for a missing one. */
    static String store(String kind, List<Map<String, String>> rows, Map<String, String> form, int missing, String... fields) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String field : fields) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) return "{\"success\":" + missing + "}";
            row.put(field, value);
        }
        rows.add(row);
        System.out.println("stored " + kind + " " + rows.size() + ": " + row);
        return "{\"success\":1}";
    }

    /** A JSON string, with quotes, backslashes and all that isn't plain ASCII escaped. */
    static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c < ' ' || c > '~' || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
