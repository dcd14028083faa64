/*
 * Each public method names one server operation and its parameter names. call turns these into a
 * form POST to BASE_URL, with op first and then the pairs in the order given. post does the
 * blocking network work and is also used directly by ZyNet. Network and stream failures reach call
 * as IOException, which it logs.
 */
package com.fenvelio.wallpaperhd.util;

import com.fenvelio.wallpaperhd.Static.Constant_data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's calls (shared/API.md). Each blocks until the answer is read and returns its body,
 * or null when the request fails.
 */
public class UserFunctions {

    public String get_categories() {
        return call("get_categories");
    }

    public String get_wallpapers(String user_id, String category_id) {
        return call("get_wallpapers", "user_id", user_id, "category_id", category_id);
    }

    public String add_favorite(String user_id, String wallpaper_id, String action) {
        return call("add_favorite", "user_id", user_id, "wallpaper_id", wallpaper_id, "action", action);
    }

    /**
     * Sends op get_fav_wallpapers for user_id.
     */
    public String get_fav_categories(String user_id) {
        return call("get_fav_wallpapers", "user_id", user_id);
    }

    public String add_user_application(String app_name, String package_name) {
        return call("add_user_application", "app_name", app_name, "package_name", package_name);
    }

    public String add_update_user(String app_id, String package_name, String device_id, String device_type,
                                  String email, String device_token, String device_name, String os_version,
                                  String app_version, String timezone_abbreviation, String timezone, String country,
                                  String phone_name, String latitude, String longitude, String city, String state,
                                  String address) {
        // Eighteen name and value pairs follow op, and they go on the wire in this order.
        return call("add_update_user", "app_id", app_id, "package_name", package_name, "device_id", device_id,
                "device_type", device_type, "email", email, "device_token", device_token, "device_name", device_name,
                "os_version", os_version, "app_version", app_version, "timezone_abbreviation", timezone_abbreviation,
                "timezone", timezone, "country", country, "phone_name", phone_name, "latitude", latitude,
                "longitude", longitude, "city", city, "state", state, "address", address);
    }

    public String add_user_session(String user_id, String status) {
        return call("add_user_session", "user_id", user_id, "status", status);
    }

    private String call(String op, String... namesAndValues) {
        // A LinkedHashMap keeps insertion order, so the body reads, for example,
        // op=get_wallpapers&user_id=7&category_id=3.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("op", op);
        // namesAndValues must alternate name and value; every call in this class passes an even
        // count.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        try {
            // Each call opens a new connection and reads BASE_URL at that moment, so changing it
            // affects the next call.
            return post((HttpURLConnection) new URL(Constant_data.BASE_URL).openConnection(), params);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Sends params form-encoded (UTF-8) on connection and returns the answer's body. */
    public static String post(HttpURLConnection connection, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty string, so a missing field still appears as name=.
            String value = entry.getValue() == null ? "" : entry.getValue();
            // URLEncoder turns spaces into + and escapes &, = and non-ASCII bytes, so a value
            // cannot split or break the pairs.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Allows 15 s to connect and 15 s for each read; a timeout surfaces as an IOException,
        // which call turns into null.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection's getInputStream throws for error statuses such as 404 or 500, so
            // only a successful answer's body is returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Disconnecting in finally releases the connection whether the write, the read or the
            // status failed.
            connection.disconnect();
        }
    }
}
