/*
 * Answers the TV details, comment-post and related-channels requests from the channels list in
 * server.data. Ratings and comments come from MovieApi's shared helpers, so a comment posted here
 * appears in the next details answer. Related channels share the category and leave out the
 * current channel. str turns a missing field into an empty string instead of failing on it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The answers of the Channel screens. */
class ChannelApi {

    /** Entries per page of the related-channels list (small, as the data file holds few channels). */
    static final int PAGE_SIZE = 2;

    static void register(StubServer server) {
        // TVDetailsActivity.loadDetails: the channel, its related channels and its comments.
        server.route("s1554", (request, s) -> {
            JsonObject channel = Answers.byId(Answers.list(s, "channels"), Answers.get(request, "s1553"));
            JsonObject entry = new JsonObject();
            if (channel == null) {
                entry.addProperty("s1502", "not found");
                return Answers.reply("s1501", entry);
            }
            entry.addProperty("s1503", str(channel, "id"));
            entry.addProperty("s1504", str(channel, "title"));
            entry.addProperty("s1505", str(channel, "description"));
            entry.addProperty("s1506", str(channel, "categoryName"));
            entry.addProperty("s1507", str(channel, "categoryId"));
            entry.addProperty("s1508", MovieApi.average(s, "channel", channel));
            entry.addProperty("s1509", image(str(channel, "image")));
            entry.addProperty("s1510", str(channel, "url"));
            entry.addProperty("s1511", type(str(channel, "type")));
            entry.addProperty("s1512", str(channel, "views"));
            entry.addProperty("s1513", image(str(channel, "thumbnail")));
            entry.add("s1514", rows(related(s, str(channel, "categoryId"), str(channel, "id")), "s1515", "s1516", "s1517"));
            entry.add("s1518", MovieApi.allComments(s, "channel", str(channel, "id"), "s1519", "s1520", "s1521"));
            return Answers.reply("s1501", entry);
        });

        // TVDetailsActivity.postComment: keeps the comment and answers the channel's comments.
        server.route("s1579", (request, s) -> {
            String id = Answers.get(request, "s1572");
            MovieApi.addComment(s, "channel", id, Answers.get(request, "s1573"), Answers.get(request, "s1574"));
            JsonObject answer = new JsonObject();
            answer.addProperty("s1522", "Comment added");
            answer.add("s1523", MovieApi.allComments(s, "channel", id, "s1524", "s1525", "s1526"));
            return answer;
        });

        // RelatedAllChannelActivity.loadChannels: the other channels of the category (s1223), paged.
        server.route("s1225", (request, s) -> {
            JsonArray related = related(s, Answers.get(request, "s1223"), Answers.get(request, "s1220"));
            int page = request.has("s1224") ? request.get("s1224").getAsInt() : 1;
            return Answers.reply("s1210", rows(Answers.page(related, page, PAGE_SIZE), "s1212", "s1213", "s1214"));
        });
    }

    /** The channels of a category other than the one with id {@code exceptId}, in data order. */
    private static JsonArray related(StubServer s, String categoryId, String exceptId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Answers.list(s, "channels")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "categoryId").equals(categoryId) && !str(c, "id").equals(exceptId)) out.add(c);
        }
        return out;
    }

    /** Channels as rows of id, title and image under the keys the call site reads. */
    private static JsonArray rows(JsonArray channels, String idKey, String titleKey, String imageKey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : channels) {
            JsonObject c = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty(idKey, str(c, "id"));
            row.addProperty(titleKey, str(c, "title"));
            row.addProperty(imageKey, image(str(c, "image")));
            out.add(row);
        }
        return out;
    }

    /** The type as TVDetailsActivity compares it: a stream is s1562, a YouTube link s1563; else as is. */
    private static String type(String plain) {
        switch (plain) {
            case "stream": return "s1562";
            case "youtube": return "s1563";
            default: return plain;
        }
    }

    /** An image path of the data file as a URL on this server (GET answers a placeholder PNG). */
    private static String image(String path) {
        return System.getProperty("server.url", "http://127.0.0.1:8765/") + path;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
