// Stand-in for the app's server, which does not exist: a small working replacement that speaks
// shared/API.md. The catalogue comes from catalogue.txt beside this file; users, apps, sessions
// and favourites live in memory. JDK only, so it runs the same inside Robolectric and alone:
//   javac -d target/stub stubs/server/apistub/ApiStubServer.java
//   java -cp target/stub:stubs/server apistub.ApiStubServer 8080
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiStubServer {
    private final HttpServer server;
    private final Map<String, String[]> categories = new LinkedHashMap<>();   // id -> name, colour
    private final Map<String, String[]> wallpapers = new LinkedHashMap<>();   // id -> category, colour
    private final Map<String, String[]> users = new HashMap<>();              // unique id -> user_id, token, details
    private final Map<String, String> apps = new HashMap<>();                 // package -> app_id
    private final Map<String, String> usageUsers = new HashMap<>();           // app_id + device -> user_id
    private final Map<String, Integer> sessions = new HashMap<>();            // usage user_id -> sessions started
    private final Map<String, Set<String>> favourites = new HashMap<>();      // user_id -> wallpaper ids
    private int nextId = 1;

    private ApiStubServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ApiStubServer.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(",");
                if (f[0].equals("category")) {
                    categories.put(f[1], new String[]{f[2], f[3]});
                } else if (f[0].equals("wallpaper")) {
                    wallpapers.put(f[1], new String[]{f[2], f[3]});
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", this::api);
        server.createContext("/images/", this::image);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a server on port (0 for a free one). */
    public static ApiStubServer start(int port) throws IOException {
        return new ApiStubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stub server at " + s.baseUrl());
    }

    private void api(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String answer;
        synchronized (this) {
            answer = answer(p.getOrDefault("op", ""), p, host);
        }
        send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String op, Map<String, String> p, String host) {
        String userId = p.getOrDefault("user_id", "");
        switch (op) {
            case "signup_user": {
                String unique = p.getOrDefault("user_unique_id", "");
                if (unique.isEmpty()) {
                    return fail("user_unique_id is required");
                }
                String[] user = users.computeIfAbsent(unique, k -> new String[]{String.valueOf(nextId++), "", ""});
                user[1] = p.getOrDefault("device_token", "");
                user[2] = p.getOrDefault("user_device_details", "");
                return ok("{\"user_id\":" + q(user[0]) + ",\"user_unique_id\":" + q(unique) + ",\"device_token\":"
                        + q(user[1]) + ",\"user_device_details\":" + q(user[2]) + ",\"is_deleted\":0}");
            }
            case "get_categories": {
                if (categories.isEmpty()) {
                    return fail("No categories");
                }
                List<String> list = new ArrayList<>();
                categories.forEach((id, c) -> list.add("{\"category_id\":" + q(id) + ",\"category_name\":" + q(c[0])
                        + ",\"category_image\":" + q(host + "/images/thumb_cg" + id + ".jpg") + "}"));
                return ok("[" + String.join(",", list) + "]");
            }
            case "get_wallpapers": {
                String category = p.getOrDefault("category_id", "");
                List<String> list = new ArrayList<>();
                wallpapers.forEach((id, w) -> {
                    if (w[0].equals(category)) {
                        list.add(wallpaper(id, userId, host));
                    }
                });
                return list.isEmpty() ? fail("No wallpapers in this category") : ok("[" + String.join(",", list) + "]");
            }
            case "add_favorite": {
                String id = p.getOrDefault("wallpaper_id", "");
                if (!wallpapers.containsKey(id)) {
                    return fail("Unknown wallpaper");
                }
                Set<String> mine = favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
                if ("remove".equals(p.get("action"))) {
                    mine.remove(id);
                } else {
                    mine.add(id);
                }
                return ok(wallpaper(id, userId, host));
            }
            case "get_fav_wallpapers": {
                Set<String> mine = favourites.getOrDefault(userId, new LinkedHashSet<>());
                if (mine.isEmpty()) {
                    return fail("No favourite wallpapers");
                }
                List<String> list = new ArrayList<>();
                for (String id : mine) {
                    list.add(wallpaper(id, userId, host));
                }
                return ok("[" + String.join(",", list) + "]");
            }
            case "add_user_application": {
                String pkg = p.getOrDefault("package_name", "");
                if (pkg.isEmpty()) {
                    return fail("package_name is required");
                }
                return ok("{\"app_id\":" + q(apps.computeIfAbsent(pkg, k -> String.valueOf(nextId++))) + "}");
            }
            case "add_update_user": {
                String app = p.getOrDefault("app_id", "");
                if (!apps.containsValue(app)) {
                    return fail("Unknown app_id");
                }
                String key = app + "|" + p.getOrDefault("device_id", "");
                return ok("{\"user_id\":" + q(usageUsers.computeIfAbsent(key, k -> String.valueOf(nextId++))) + "}");
            }
            case "add_user_session": {
                if (!usageUsers.containsValue(userId)) {
                    return fail("Unknown user");
                }
                int count = sessions.getOrDefault(userId, 0) + ("start".equals(p.get("status")) ? 1 : 0);
                sessions.put(userId, count);
                return ok("{\"session_count\":" + q(String.valueOf(count)) + "}");
            }
            default:
                return fail("Unknown op " + op);
        }
    }

    private String wallpaper(String id, String userId, String host) {
        boolean favourite = favourites.getOrDefault(userId, Set.of()).contains(id);
        return "{\"wallpaper_id\":" + q(id) + ",\"category_id\":" + q(wallpapers.get(id)[0]) + ",\"image_url\":"
                + q(host + "/images/thumb_wp" + id + ".jpg") + ",\"is_favourite\":" + q(favourite ? "1" : "0") + "}";
    }

    /** GET /images/[thumb_]wp<id>.jpg or [thumb_]cg<id>.jpg: a JPEG of that item's colour. */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        boolean thumb = name.startsWith("thumb_");
        String item = name.replace("thumb_", "").replace(".jpg", "");
        String[] entry = item.startsWith("wp") ? wallpapers.get(item.substring(2))
                : item.startsWith("cg") ? categories.get(item.substring(2)) : null;
        if (entry == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage img = thumb ? new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(entry[1]).getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String ok(String data) {
        return "{\"success\":\"1\",\"message\":\"OK\",\"data\":" + data + "}";
    }

    private static String fail(String message) {
        return "{\"success\":\"0\",\"message\":" + q(message) + ",\"data\":[]}";
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
