/*
 * A stand-in of the app's own server, which cannot be had: an HTTP server on the JDK's
 * com.sun.net.httpserver that keeps users, works, comments, follows, tabs and fonts in memory,
 * loaded from a JSON data file (stubs/server/memes.json, media files beside it under media/), and
 * computes every answer from that state. Calls are routed by path through a table (route);
 * answers carry "result": 1, errors another code and "error_msg". The viewer is the "uid"
 * parameter (for likes, a device not signed in is its "did"). Start: java -cp <classes and gson> memes.server.MemesServer [port] [data dir]
 */
package memes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemesServer {

    /** One call: the request's parameters (query and form) in, the JSON answer out. */
    public interface Handler {
        JsonObject handle(Map<String, String> params, String base);
    }

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** The whole state, as loaded from the data file and changed by calls. */
    public final JsonObject state;
    /** Uploaded files by the name they are served under (media/<name>). */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public MemesServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        state = JsonParser.parseString(new String(
                Files.readAllBytes(new File(dataDir, "memes.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        route("server_hosts", (p, base) -> {
            JsonObject o = ok();
            JsonArray urls = new JsonArray();
            urls.add(base);
            o.add("urls", urls);
            return o;
        });
        route("rest/n/score/record", (p, base) -> {
            if (!state.has("scores")) {
                state.add("scores", new JsonArray());
            }
            state.getAsJsonArray("scores").add(Integer.parseInt(p.get("score")));
            return ok();
        });
        route("rest/n/notify/count/new", this::noticeCount);
        route("rest/n/config/coldStart", this::coldStart);
        route("rest/n/photo/getPhotos", this::getPhotos);
        route("rest/n/user/login", this::login);
        route("rest/n/user/logout", (p, base) -> {
            state.getAsJsonObject("sessions").remove(String.valueOf(p.get("token")));
            return ok();
        });
        route("rest/n/sticker/list", this::stickerList);
        route("rest/n/sticker/search", this::stickerSearch);
        route("rest/n/font/list", this::fontList);
        route("rest/n/pick/navigator", this::pickNavigator);
        route("rest/n/pick/photos", this::pickPhotos);
        route("rest/n/config/encodeConfig", (p, base) -> {
            JsonObject o = ok();
            for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("encodeConfig").entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return o;
        });
        state.add("accounts", new JsonObject());
        state.add("sessions", new JsonObject());
        FeedCalls.install(this);
        ImCalls.install(this);
        CommentCalls.install(this);
        UploadCalls.install(this);
    }

    public static void main(String[] args) throws IOException {
        MemesServer server = new MemesServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server"));
        server.start();
        System.out.println("memes server at " + server.baseUrl());
    }

    public MemesServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Adds or replaces the handler of a path (no leading slash, e.g. "rest/n/photo/getPhotos"). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

    public static JsonObject error(int result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("error_msg", message);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        File media = new File(new File(dataDir, "media"), path.substring(path.indexOf('/') + 1));
        String upload = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("media/") && uploads.containsKey(upload)) {
            out = uploads.get(upload);
            type = URLConnection.guessContentTypeFromName(upload);
        } else if (path.startsWith("media/") && media.isFile()) {
            out = Files.readAllBytes(media.toPath());
            type = Files.probeContentType(media.toPath());
        } else {
            Handler handler = routes.get(path);
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                UploadCalls.parseMultipart(this, contentType, body, params);
            } else {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject answer;
            if (handler == null) {
                status = 404;
                answer = error(404, "no such call: " + path);
            } else {
                synchronized (state) {
                    answer = handler.handle(params, base);
                }
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- stickers and fonts (photo editor) ----

    private JsonObject stickerJson(JsonObject sticker, String base) {
        JsonObject o = new JsonObject();
        o.add("id", sticker.get("id"));
        o.addProperty("url", base + "media/" + sticker.get("file").getAsString());
        return o;
    }

    /** The stickers of one tab (tab_id). */
    private JsonObject stickerList(Map<String, String> p, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("stickers")) {
            if (e.getAsJsonObject().get("tab").getAsString().equals(p.get("tab_id"))) {
                out.add(stickerJson(e.getAsJsonObject(), base));
            }
        }
        JsonObject o = ok();
        o.add("stickers", out);
        return o;
    }

    /** Stickers whose keywords contain the keyword, limit entries from offset. */
    private JsonObject stickerSearch(Map<String, String> p, String base) {
        String keyword = String.valueOf(p.get("keyword")).toLowerCase();
        int limit = Integer.parseInt(p.getOrDefault("limit", "40"));
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        JsonArray out = new JsonArray();
        int seen = 0;
        for (JsonElement e : state.getAsJsonArray("stickers")) {
            boolean match = false;
            for (JsonElement k : e.getAsJsonObject().getAsJsonArray("keywords")) {
                match |= k.getAsString().toLowerCase().contains(keyword);
            }
            if (match && seen++ >= offset && out.size() < limit) {
                out.add(stickerJson(e.getAsJsonObject(), base));
            }
        }
        JsonObject o = ok();
        o.add("stickers", out);
        return o;
    }

    /** A page of downloadable fonts: count from the pcursor (an index); "no_more" at the end. */
    private JsonObject fontList(Map<String, String> p, String base) {
        JsonArray fonts = state.getAsJsonArray("fonts");
        String cursor = p.get("pcursor");
        int from = cursor == null || cursor.isEmpty() || "null".equals(cursor) ? 0 : Integer.parseInt(cursor);
        int to = Math.min(fonts.size(), from + Integer.parseInt(p.getOrDefault("count", "30")));
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject f = fonts.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", f.get("id"));
            o.add("name", f.get("name"));
            o.addProperty("img_url", base + "media/cat.png");
            o.addProperty("url", base + "media/" + f.get("file").getAsString());
            out.add(o);
        }
        JsonObject o = ok();
        o.add("fonts", out);
        o.addProperty("pcursor", to >= fonts.size() ? "no_more" : String.valueOf(to));
        return o;
    }

    /** The viewer's notices: others' likes and comments on the viewer's works, and followers. */
    private JsonObject noticeCount(Map<String, String> p, String base) {
        String viewer = String.valueOf(p.get("uid"));
        int count = 0;
        for (JsonElement e : state.getAsJsonArray("works")) {
            JsonObject work = e.getAsJsonObject();
            if (viewer.equals(work.get("author").getAsString())) {
                for (JsonElement like : work.getAsJsonArray("likes")) {
                    count += viewer.equals(like.getAsString()) ? 0 : 1;
                }
                for (JsonElement c : state.getAsJsonArray("comments")) {
                    JsonObject comment = c.getAsJsonObject();
                    count += comment.get("photo_id").getAsString().equals(work.get("id").getAsString())
                            && !viewer.equals(comment.get("author").getAsString()) ? 1 : 0;
                }
            }
        }
        for (String follower : state.getAsJsonObject("follows").keySet()) {
            count += follows(follower, viewer) ? 1 : 0;
        }
        JsonObject o = ok();
        o.addProperty("count", count);
        return o;
    }

    // ---- state helpers other calls use ----

    public JsonObject find(String list, String id) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean follows(String viewer, String userId) {
        JsonArray list = viewer == null ? null : state.getAsJsonObject("follows").getAsJsonArray(viewer);
        return list != null && contains(list, userId);
    }

    public JsonObject userJson(String id, String viewer, String base) {
        JsonObject u = find("users", id);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", id);
        o.addProperty("name", u.get("name").getAsString());
        o.addProperty("head", base + "media/" + u.get("head").getAsString());
        o.addProperty("following", follows(viewer, id));
        return o;
    }

    /** A work as the app's Feed bean reads it. */
    public JsonObject feedJson(JsonObject work, String viewer, String base) {
        String id = work.get("id").getAsString();
        JsonObject photo = new JsonObject();
        photo.addProperty("photo_id", id);
        for (String key : new String[]{"type", "width", "height", "duration", "caption"}) {
            photo.add(key, work.get(key));
        }
        photo.addProperty("liked", viewer != null && contains(work.getAsJsonArray("likes"), viewer));
        photo.addProperty("cover_url", base + "media/" + work.get("cover").getAsString());
        photo.addProperty("url", base + "media/" + work.get("media").getAsString());
        JsonArray comments = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (id.equals(c.get("photo_id").getAsString())) {
                comments.add(commentJson(c, viewer, base));
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("like_count", work.getAsJsonArray("likes").size());
        count.addProperty("comment_count", comments.size());
        count.add("share_count", work.get("shares"));
        JsonObject passBack = new JsonObject();
        passBack.addProperty("exp_tag", "work_" + id);
        JsonObject feed = new JsonObject();
        feed.add("photo", photo);
        feed.add("user", userJson(work.get("author").getAsString(), viewer, base));
        feed.add("count", count);
        feed.add("comments", comments);
        feed.add("passBack", passBack);
        return feed;
    }

    /** A comment as CommentsBean.Comment reads it. */
    public JsonObject commentJson(JsonObject c, String viewer, String base) {
        JsonObject author = find("users", c.get("author").getAsString());
        JsonObject o = new JsonObject();
        o.add("comment_id", c.get("id"));
        o.add("photo_id", c.get("photo_id"));
        o.add("author_id", c.get("author"));
        o.add("user_id", c.get("author"));
        o.add("author_name", author.get("name"));
        o.add("content", c.get("content"));
        o.add("timestamp", c.get("timestamp"));
        o.addProperty("like_count", c.getAsJsonArray("likes").size());
        o.addProperty("is_liked", viewer != null && contains(c.getAsJsonArray("likes"), viewer));
        JsonArray heads = new JsonArray();
        JsonObject head = new JsonObject();
        head.addProperty("url", base + "media/" + author.get("head").getAsString());
        heads.add(head);
        o.add("headurls", heads);
        return o;
    }

    // ---- calls ----

    private JsonObject coldStart(Map<String, String> p, String base) {
        JsonObject o = ok();
        for (String key : new String[]{"feedTabs", "stickerTabs", "decodeConfig", "defaultTabId",
                "defaultStickerTabId", "fonts"}) {
            o.add(key, state.get(key));
        }
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("settings").entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject getPhotos(Map<String, String> p, String base) {
        String ids = p.get("photo_ids");
        if (ids == null || ids.isEmpty()) {
            return error(2, "photo_ids missing");
        }
        JsonArray photos = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject work = find("works", id.trim());
            if (work == null) {
                return error(3, "work " + id.trim() + " not found");
            }
            photos.add(feedJson(work, FeedCalls.viewer(p), base));
        }
        JsonObject o = ok();
        o.addProperty("llsid", Integer.toUnsignedString(ids.hashCode()));
        o.addProperty("type", 1);
        o.addProperty("pcursor", "no_more");
        o.addProperty("host-name", base);
        o.add("photos", photos);
        return o;
    }

    /** A sign-in's account token ("provider:account") gives its user (a new one the first time). */
    private JsonObject login(Map<String, String> p, String base) {
        String account = p.get("account_token");
        if (account == null || account.isEmpty()) {
            return error(2, "account_token missing");
        }
        JsonObject accounts = state.getAsJsonObject("accounts");
        if (!accounts.has(account)) {
            JsonArray users = state.getAsJsonArray("users");
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(1001 + users.size()));
            user.addProperty("name", account.substring(account.indexOf(':') + 1));
            user.addProperty("head", "");
            users.add(user);
            state.getAsJsonObject("follows").add(user.get("id").getAsString(), new JsonArray());
            accounts.add(account, user.get("id"));
        }
        String id = accounts.get(account).getAsString();
        String token = java.util.UUID.randomUUID().toString();
        state.getAsJsonObject("sessions").addProperty(token, id);
        JsonObject info = new JsonObject();
        info.add("name", find("users", id).get("name"));
        info.addProperty("gender", "");
        JsonArray heads = new JsonArray();
        if (!find("users", id).get("head").getAsString().isEmpty()) {
            JsonObject head = new JsonObject();
            head.addProperty("url", userJson(id, null, base).get("head").getAsString());
            heads.add(head);
        }
        info.add("headurls", heads);
        JsonObject o = ok();
        o.addProperty("type", Integer.parseInt(p.getOrDefault("type", "0")));
        o.addProperty("user_id", id);
        o.addProperty("token", token);
        o.add("user_info", info);
        return o;
    }

    /** The pick library's categories (name, count, cover) with the first page of the first one. */
    private JsonObject pickNavigator(Map<String, String> p, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("pickCategories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("name", c.get("name"));
            item.addProperty("count", c.getAsJsonArray("photos").size());
            item.addProperty("coverUrl", base + "media/" + c.getAsJsonArray("photos").get(0).getAsString());
            list.add(item);
        }
        JsonObject o = ok();
        o.add("list", list);
        JsonObject first = state.getAsJsonArray("pickCategories").get(0).getAsJsonObject();
        o.add("defaultPhotos", pickPage(first, "", 30, base));
        return o;
    }

    private JsonObject pickPhotos(Map<String, String> p, String base) {
        for (JsonElement e : state.getAsJsonArray("pickCategories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("nav_id"))) {
                JsonObject o = pickPage(e.getAsJsonObject(), p.getOrDefault("pcursor", ""),
                        Integer.parseInt(p.getOrDefault("count", "30")), base);
                o.addProperty("result", 1);
                return o;
            }
        }
        return error(3, "no such category: " + p.get("nav_id"));
    }

    /** count photos of a category from the cursor (an offset); "no_more" after the last. */
    private JsonObject pickPage(JsonObject category, String pcursor, int count, String base) {
        JsonArray photos = category.getAsJsonArray("photos");
        int from = pcursor == null || pcursor.isEmpty() ? 0 : Integer.parseInt(pcursor);
        int to = Math.min(photos.size(), from + count);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            String name = photos.get(i).getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("id", category.get("id").getAsInt() * 1000 + i);
            item.addProperty("url", base + "media/" + name);
            item.addProperty("size", new File(new File(dataDir, "media"), name).length());
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("id", category.get("id"));
        page.add("name", category.get("name"));
        page.addProperty("pcursor", to < photos.size() ? String.valueOf(to) : "no_more");
        page.add("list", list);
        return page;
    }
}
