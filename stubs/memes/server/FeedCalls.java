/*
 * The feed calls of the server replacement (rest/n/feed/...), computed from MemesServer's state:
 * the hot list of a tab (the next batch on every call, cycling through the works, or from the
 * pcursor sent), the followed users' works and, when there are none, recommended users with up to
 * three works each, a user's works, like, follow, unfollow and delete. The viewer is "uid"; a
 * device that is not signed in likes, and sees its likes, by its device id ("did"). Each page is a
 * batch with its own numeric llsid, which goes into every work's pass-back too.
 */
package memes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class FeedCalls {
    static final int HOT_PAGE = 2;
    static final int PAGE = 10;
    private final MemesServer server;
    /** Next hot position of each viewer and tab. */
    private final Map<String, Integer> hotCursors = new HashMap<>();
    private long batches;

    private FeedCalls(MemesServer server) {
        this.server = server;
    }

    static void install(MemesServer server) {
        FeedCalls calls = new FeedCalls(server);
        server.route("rest/n/feed/hot", calls::hot);
        server.route("rest/n/feed/follow", calls::follow);
        server.route("rest/n/feed/user", calls::user);
        server.route("rest/n/feed/like", calls::like);
        server.route("rest/n/feed/delete", calls::delete);
        server.route("rest/n/feed/follow/add", (p, base) -> calls.setFollowing(p, true));
        server.route("rest/n/feed/follow/remove", (p, base) -> calls.setFollowing(p, false));
    }

    private JsonArray works() {
        return server.state.getAsJsonArray("works");
    }

    private static int cursor(String pcursor) {
        try {
            return pcursor == null || pcursor.isEmpty() ? 0 : Integer.parseInt(pcursor);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Who sees and likes the works: the signed-in user ("uid"), else the device ("did"). */
    static String viewer(Map<String, String> p) {
        String uid = p.get("uid");
        return uid == null || uid.isEmpty() ? p.get("did") : uid;
    }

    private JsonObject page(JsonArray feeds, String pcursor) {
        String llsid = String.valueOf(++batches);
        for (JsonElement feed : feeds) {
            feed.getAsJsonObject().getAsJsonObject("passBack").addProperty("llsid", llsid);
        }
        JsonObject o = MemesServer.ok();
        o.addProperty("llsid", llsid);
        o.addProperty("type", 1);
        o.addProperty("pcursor", pcursor);
        o.add("photos", feeds);
        return o;
    }

    private JsonObject hot(Map<String, String> p, String base) {
        String tab = p.get("tab_id");
        boolean known = false;
        for (JsonElement e : server.state.getAsJsonArray("feedTabs")) {
            known |= e.getAsJsonObject().get("id").getAsString().equals(tab);
        }
        if (!known) {
            return MemesServer.error(2, "no feed tab " + tab);
        }
        JsonArray works = works();
        String key = p.get("uid") + "/" + tab;
        int from = p.containsKey("pcursor") ? cursor(p.get("pcursor")) : hotCursors.getOrDefault(key, 0);
        if (from < 0) {
            return MemesServer.error(2, "bad pcursor");
        }
        JsonArray feeds = new JsonArray();
        int n = Math.min(HOT_PAGE, works.size());
        for (int i = 0; i < n; i++) {
            feeds.add(server.feedJson(works.get((from + i) % works.size()).getAsJsonObject(), viewer(p), base));
        }
        int next = works.size() == 0 ? 0 : (from + n) % works.size();
        hotCursors.put(key, next);
        return page(feeds, String.valueOf(next));
    }

    /** Works of the users that pass, from pcursor, PAGE at a time ("no_more" after the last). */
    private JsonObject worksOf(Map<String, String> p, String base, java.util.function.Predicate<String> author, int size) {
        int from = cursor(p.get("pcursor"));
        if (from < 0) {
            return MemesServer.error(2, "bad pcursor");
        }
        JsonArray feeds = new JsonArray();
        int seen = 0;
        boolean more = false;
        for (JsonElement e : works()) {
            JsonObject work = e.getAsJsonObject();
            if (author.test(work.get("author").getAsString()) && seen++ >= from) {
                if (feeds.size() == size) {
                    more = true;
                    break;
                }
                feeds.add(server.feedJson(work, viewer(p), base));
            }
        }
        return page(feeds, more ? String.valueOf(from + size) : "no_more");
    }

    private JsonObject follow(Map<String, String> p, String base) {
        String viewer = p.get("uid");
        JsonObject o = worksOf(p, base, id -> server.follows(viewer, id), PAGE);
        if (o.getAsJsonArray("photos").size() == 0 && cursor(p.get("pcursor")) == 0) {
            JsonArray users = new JsonArray();
            for (JsonElement e : server.state.getAsJsonArray("users")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                if (id.equals(viewer) || server.follows(viewer, id)) {
                    continue;
                }
                JsonObject userFeed = new JsonObject();
                userFeed.add("user", server.userJson(id, viewer, base));
                userFeed.add("feeds", worksOf(new HashMap<>(Map.of("uid", viewer == null ? "" : viewer)),
                        base, id::equals, 3).getAsJsonArray("photos"));
                users.add(userFeed);
            }
            o.add("users", users);
        }
        return o;
    }

    private JsonObject user(Map<String, String> p, String base) {
        String id = p.get("user_id");
        if (id == null || server.find("users", id) == null) {
            return MemesServer.error(3, "user " + id + " not found");
        }
        int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : PAGE;
        JsonObject o = worksOf(p, base, id::equals, count);
        // a user's works end with an empty cursor (the profile pages stop there)
        if (o.has("pcursor") && "no_more".equals(o.get("pcursor").getAsString())) {
            o.addProperty("pcursor", "");
        }
        return o;
    }

    private JsonObject like(Map<String, String> p, String base) {
        String viewer = viewer(p);
        JsonObject work = p.get("photo_id") == null ? null : server.find("works", p.get("photo_id"));
        if (viewer == null || viewer.isEmpty()) {
            return MemesServer.error(101, "Please log in");
        }
        if (work == null) {
            return MemesServer.error(3, "work not found");
        }
        JsonArray likes = work.getAsJsonArray("likes");
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i).getAsString().equals(viewer)) {
                likes.remove(i);
            }
        }
        if (!"true".equals(p.get("cancel"))) {
            likes.add(viewer);
        }
        return MemesServer.ok();
    }

    private JsonObject delete(Map<String, String> p, String base) {
        String viewer = p.get("uid");
        JsonObject work = p.get("photo_id") == null ? null : server.find("works", p.get("photo_id"));
        if (work == null) {
            return MemesServer.error(3, "work not found");
        }
        if (!work.get("author").getAsString().equals(viewer)) {
            return MemesServer.error(110, "Only the author can delete this work");
        }
        works().remove(work);
        JsonArray comments = server.state.getAsJsonArray("comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getAsJsonObject().get("photo_id").getAsString().equals(p.get("photo_id"))) {
                comments.remove(i);
            }
        }
        return MemesServer.ok();
    }

    private JsonObject setFollowing(Map<String, String> p, boolean follow) {
        String viewer = p.get("uid");
        String id = p.get("user_id");
        if (viewer == null || viewer.isEmpty()) {
            return MemesServer.error(101, "Please log in");
        }
        if (id == null || server.find("users", id) == null) {
            return MemesServer.error(3, "user " + id + " not found");
        }
        if (follow && (id.equals(viewer) || server.follows(viewer, id))) {
            return MemesServer.error(109, id.equals(viewer) ? "You cannot follow yourself"
                    : "You already follow this user");
        }
        JsonObject follows = server.state.getAsJsonObject("follows");
        if (!follows.has(viewer)) {
            follows.add(viewer, new JsonArray());
        }
        JsonArray list = follows.getAsJsonArray(viewer);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAsString().equals(id)) {
                list.remove(i);
            }
        }
        if (follow) {
            list.add(id);
        }
        return MemesServer.ok();
    }
}
