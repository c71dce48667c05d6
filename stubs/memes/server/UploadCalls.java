/*
 * The upload call of the server replacement (rest/n/upload/work, multipart): the signed-in viewer
 * ("uid") sends the media ("file"), its cover ("cover"), type, caption, width, height and duration
 * (seconds); the files are kept in memory and served under media/, and the new work goes first in
 * the works, so it shows in the feeds and in the author's profile. The answer's data is the work.
 */
package memes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class UploadCalls {
    private UploadCalls() {
    }

    static void install(MemesServer server) {
        server.route("rest/n/upload/work", (p, base) -> upload(server, p, base));
    }

    private static JsonObject upload(MemesServer server, Map<String, String> p, String base) {
        String viewer = p.get("uid");
        if (viewer == null || server.find("users", viewer) == null) {
            return MemesServer.error(101, "Please log in");
        }
        String media = p.get("file");
        if (media == null || !server.uploads.containsKey(media)) {
            return MemesServer.error(2, "file missing");
        }
        JsonArray works = server.state.getAsJsonArray("works");
        long id = 5001;
        for (int i = 0; i < works.size(); i++) {
            id = Math.max(id, works.get(i).getAsJsonObject().get("id").getAsLong() + 1);
        }
        JsonObject work = new JsonObject();
        work.addProperty("id", String.valueOf(id));
        work.addProperty("author", viewer);
        work.addProperty("type", Integer.parseInt(p.getOrDefault("type", "0")));
        work.addProperty("width", Integer.parseInt(p.getOrDefault("width", "0")));
        work.addProperty("height", Integer.parseInt(p.getOrDefault("height", "0")));
        work.addProperty("duration", String.valueOf(
                (long) (Double.parseDouble(p.getOrDefault("duration", "0")) * 1000)));
        work.addProperty("caption", p.getOrDefault("caption", ""));
        work.addProperty("media", media);
        work.addProperty("cover", server.uploads.containsKey(p.get("cover")) ? p.get("cover") : media);
        work.add("likes", new JsonArray());
        work.addProperty("shares", 0);
        JsonArray first = new JsonArray();
        first.add(work);
        first.addAll(works);
        server.state.add("works", first);
        JsonObject o = MemesServer.ok();
        o.add("data", server.feedJson(work, viewer, base));
        return o;
    }

    /** Puts the text parts of a multipart/form-data body into params and keeps its files. */
    static void parseMultipart(MemesServer server, String contentType, byte[] body,
            Map<String, String> params) {
        byte[] boundary = ("--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int head = at + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = indexOf(body, boundary, head);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                String file = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                String stored = "up_" + server.uploads.size() + "_" + file;
                server.uploads.put(stored, content);
                params.put(name, stored);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
