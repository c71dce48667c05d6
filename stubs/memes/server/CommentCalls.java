/*
 * The comment calls of the server replacement (rest/n/photo/comment/...), computed from
 * MemesServer's state: a work's comments newest first, 20 a page by pcursor ("no_more" at the
 * end), like/unlike, add and delete (the author's own). The viewer is "uid".
 */
package memes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class CommentCalls {
    private final MemesServer server;
    private int nextId = 1;

    private CommentCalls(MemesServer server) {
        this.server = server;
    }

    static void install(MemesServer server) {
        CommentCalls calls = new CommentCalls(server);
        server.route("rest/n/photo/comment/list", calls::list);
        server.route("rest/n/photo/comment/like", calls::like);
        server.route("rest/n/photo/comment/add", calls::add);
        server.route("rest/n/photo/comment/delete", calls::delete);
    }

    private JsonArray comments() {
        return server.state.getAsJsonArray("comments");
    }

    private JsonObject list(Map<String, String> p, String base) {
        String photoId = p.get("photo_id");
        int count = Integer.parseInt(p.getOrDefault("count", "20"));
        int from = p.get("pcursor") == null || p.get("pcursor").isEmpty() ? 0 : Integer.parseInt(p.get("pcursor"));
        JsonArray all = new JsonArray();
        for (int i = comments().size() - 1; i >= 0; i--) {
            JsonObject c = comments().get(i).getAsJsonObject();
            if (c.get("photo_id").getAsString().equals(photoId)) all.add(c);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + count, all.size()); i++) {
            page.add(server.commentJson(all.get(i).getAsJsonObject(), p.get("uid"), base));
        }
        JsonObject o = MemesServer.ok();
        o.addProperty("commentCount", String.valueOf(all.size()));
        o.addProperty("pcursor", from + count >= all.size() ? "no_more" : String.valueOf(from + count));
        o.add("comments", page);
        return o;
    }

    private JsonObject like(Map<String, String> p, String base) {
        String viewer = p.get("uid");
        JsonObject c = p.get("comment_id") == null ? null : server.find("comments", p.get("comment_id"));
        if (viewer == null || viewer.isEmpty()) return MemesServer.error(101, "Please log in");
        if (c == null) return MemesServer.error(3, "comment not found");
        JsonArray likes = c.getAsJsonArray("likes");
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i).getAsString().equals(viewer)) likes.remove(i);
        }
        if (!"true".equals(p.get("cancel"))) likes.add(viewer);
        return MemesServer.ok();
    }

    private JsonObject add(Map<String, String> p, String base) {
        String viewer = p.get("uid");
        String content = p.get("content");
        if (viewer == null || viewer.isEmpty()) return MemesServer.error(101, "Please log in");
        if (p.get("photo_id") == null || server.find("works", p.get("photo_id")) == null) return MemesServer.error(3, "work not found");
        if (content == null || content.isEmpty() || content.length() > 255) return MemesServer.error(2, "bad content");
        JsonObject c = new JsonObject();
        c.addProperty("id", "c" + System.currentTimeMillis() + "_" + nextId++);
        c.addProperty("photo_id", p.get("photo_id"));
        c.addProperty("author", viewer);
        c.addProperty("content", content);
        c.addProperty("timestamp", System.currentTimeMillis());
        c.add("likes", new JsonArray());
        comments().add(c);
        JsonObject o = MemesServer.ok();
        o.add("comment_id", c.get("id"));
        o.add("content", c.get("content"));
        o.add("timestamp", c.get("timestamp"));
        String reply = p.get("replyToCommentId");
        JsonObject to = reply == null || reply.isEmpty() ? null : server.find("comments", reply);
        o.addProperty("contentPrefix", to == null ? "" : "@" + server.find("users", to.get("author").getAsString()).get("name").getAsString() + " ");
        return o;
    }

    private JsonObject delete(Map<String, String> p, String base) {
        String viewer = p.get("uid");
        JsonObject c = p.get("comment_id") == null ? null : server.find("comments", p.get("comment_id"));
        if (viewer == null || viewer.isEmpty()) return MemesServer.error(101, "Please log in");
        if (c == null) return MemesServer.error(3, "comment not found");
        if (!c.get("author").getAsString().equals(viewer)) return MemesServer.error(4, "not your comment");
        for (int i = comments().size() - 1; i >= 0; i--) {
            JsonElement e = comments().get(i);
            if (e.getAsJsonObject() == c) comments().remove(i);
        }
        JsonObject o = MemesServer.ok();
        JsonArray ids = new JsonArray();
        ids.add(c.get("id"));
        o.add("deletedCommentIds", ids);
        return o;
    }
}
