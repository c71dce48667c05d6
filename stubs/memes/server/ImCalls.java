/*
 * The IM screen's calls of the server replacement, computed from MemesServer's state: users' names
 * and heads by id (rest/n/im/user/info), recommended users a page at a time by cursor
 * (rest/n/im/user/recommend: every user but the viewer, "uid", and those the viewer follows;
 * "no_more" after the last page), and a user's profile with counts and the viewer's follow/block flags (rest/n/user/profile), and
 * blocking a user (rest/n/relation/block, kept in state "blocks").
 */
package memes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class ImCalls {
    static final int RECOMMEND_PAGE = 10;
    private final MemesServer server;

    private ImCalls(MemesServer server) {
        this.server = server;
    }

    static void install(MemesServer server) {
        ImCalls calls = new ImCalls(server);
        server.route("rest/n/im/user/info", calls::info);
        server.route("rest/n/im/user/recommend", calls::recommend);
        server.route("rest/n/user/profile", calls::profile);
        server.route("rest/n/relation/block", calls::block);
    }

    /** A user as ImUserBean and ProfileInfo read it. */
    private JsonObject user(String id, String base) {
        JsonObject u = server.find("users", id);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", id);
        o.add("name", u.get("name"));
        JsonArray heads = new JsonArray();
        if (!u.get("head").getAsString().isEmpty()) {
            JsonObject head = new JsonObject();
            head.addProperty("url", base + "media/" + u.get("head").getAsString());
            heads.add(head);
        }
        o.add("headurls", heads);
        return o;
    }

    private JsonObject info(Map<String, String> p, String base) {
        String ids = p.get("user_ids");
        if (ids == null || ids.isEmpty()) {
            return MemesServer.error(2, "user_ids missing");
        }
        JsonArray users = new JsonArray();
        for (String id : ids.split(",")) {
            if (server.find("users", id.trim()) != null) {
                users.add(user(id.trim(), base));
            }
        }
        JsonObject o = MemesServer.ok();
        o.add("users", users);
        return o;
    }

    private JsonObject recommend(Map<String, String> p, String base) {
        String viewer = p.get("uid");
        String pcursor = p.get("pcursor");
        int from;
        try {
            from = pcursor == null || pcursor.isEmpty() ? 0 : Integer.parseInt(pcursor);
        } catch (NumberFormatException e) {
            return MemesServer.error(2, "bad pcursor");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : server.state.getAsJsonArray("users")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (!id.equals(viewer) && !server.follows(viewer, id)) {
                all.add(user(id, base));
            }
        }
        JsonArray users = new JsonArray();
        for (int i = from; i < Math.min(from + RECOMMEND_PAGE, all.size()); i++) {
            users.add(all.get(i));
        }
        JsonObject o = MemesServer.ok();
        o.add("users", users);
        o.addProperty("pcursor", from + RECOMMEND_PAGE >= all.size()
                ? "no_more" : String.valueOf(from + RECOMMEND_PAGE));
        return o;
    }

    private JsonObject profile(Map<String, String> p, String base) {
        String id = p.get("user_id");
        if (id == null || server.find("users", id) == null) {
            return MemesServer.error(3, "user " + id + " not found");
        }
        JsonObject info = user(id, base);
        String viewer = p.get("uid");
        int fans = 0, posts = 0, likes = 0;
        for (Map.Entry<String, JsonElement> e : server.state.getAsJsonObject("follows").entrySet()) {
            fans += server.follows(e.getKey(), id) ? 1 : 0;
        }
        for (JsonElement e : server.state.getAsJsonArray("works")) {
            if (e.getAsJsonObject().get("author").getAsString().equals(id)) {
                posts++;
                likes += e.getAsJsonObject().getAsJsonArray("likes").size();
            }
        }
        JsonArray following = server.state.getAsJsonObject("follows").getAsJsonArray(id);
        info.addProperty("isFollowing", server.follows(viewer, id));
        info.addProperty("isBlocked", blocks(viewer).contains(new JsonPrimitive(id)));
        info.addProperty("followingCount", following == null ? 0 : following.size());
        info.addProperty("fansCount", fans);
        info.addProperty("postsCount", posts);
        info.addProperty("likeCount", likes);
        JsonObject o = MemesServer.ok();
        o.add("profileInfo", info);
        return o;
    }

    /** The users the viewer blocked (state "blocks": viewer -> ids). */
    private JsonArray blocks(String viewer) {
        if (!server.state.has("blocks")) {
            server.state.add("blocks", new JsonObject());
        }
        JsonObject all = server.state.getAsJsonObject("blocks");
        if (viewer != null && !all.has(viewer)) {
            all.add(viewer, new JsonArray());
        }
        return viewer == null ? new JsonArray() : all.getAsJsonArray(viewer);
    }

    private JsonObject block(Map<String, String> p, String base) {
        String viewer = p.get("uid");
        String id = p.get("user_id");
        if (viewer == null || viewer.isEmpty()) {
            return MemesServer.error(101, "Please log in");
        }
        if (id == null || server.find("users", id) == null) {
            return MemesServer.error(3, "user " + id + " not found");
        }
        JsonArray list = blocks(viewer);
        if (!list.contains(new JsonPrimitive(id))) {
            list.add(id);
        }
        return MemesServer.ok();
    }
}
