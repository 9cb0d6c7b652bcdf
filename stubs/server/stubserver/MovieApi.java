/*
 * Serves the movie screens, plus the comment, rating and report requests that the three content
 * screens share, all reading and changing server.data in place. Each shared request names its
 * content by a screen-specific type value, which kind maps to movie, series or channel; an unknown
 * value gives an empty kind. Ratings and reports live in lists that stored adds to server.data on
 * first use. Every rating posted through the rating route is then counted by average in later
 * details answers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The answers of the Movie screens (details s1116, its comment post s1141, related list s1243), and
 * the answers the movie, series and TV screens share: the all-comments list (s1020) and post
 * (s1029), the rating dialog ("data": my_rating / user_rating) and the report sheet (s264). The
 * shared ones find the kind of content (movie, series, channel) from the type value the request
 * carries (KINDS); the helpers below (comments, allComments, addComment, average, userName, imageUrl) serve the
 * other modules' details answers too.
 */
class MovieApi {

    /** Related movies per page of the view-all list. */
    static final int RELATED_PAGE = 3;
    /** Comments a details page shows (the latest). */
    static final int LATEST_COMMENTS = 5;

    /** The type values the screens send, by kind ("movie", "series", "channel", as data.json's comments). */
    static final Map<String, String> KINDS = new HashMap<>();

    static {
        // AllCommentActivity's type extra (s1015), as each details screen sends it
        KINDS.put("s1094", "movie");
        KINDS.put("s1399", "series");
        KINDS.put("s1532", "channel");
        // RatingDialog's "type" (RatingDialogHelper.show's last argument)
        KINDS.put("s1097", "movie");
        KINDS.put("s1401", "series");
        KINDS.put("s1535", "channel");
        // ReportFragment's title argument (s257), sent as s263
        KINDS.put("s1101", "movie");
        KINDS.put("s1405", "series");
        KINDS.put("s1539", "channel");
    }

    static void register(StubServer server) {
        server.route("s1116", MovieApi::details);
        server.route("s1141", (request, s) -> {
            addComment(s, "movie", Answers.get(request, "s1134"), Answers.get(request, "s1135"), Answers.get(request, "s1136"));
            JsonObject answer = new JsonObject();
            answer.addProperty("s1083", "Comment posted");
            answer.add("s1084", comments(s, "movie", Answers.get(request, "s1134"), LATEST_COMMENTS, "s1085", "s1086", "s1087"));
            return answer;
        });
        server.route("s1243", MovieApi::related);

        // shared by the movie, series and TV screens
        server.route("s1020", (request, s) -> Answers.reply("s1005", comments(s, kind(request, "s1019"),
                Answers.get(request, "s1018"), Integer.MAX_VALUE, "s1006", "s1007", "s1008")));
        server.route("s1029", (request, s) -> {
            String kind = kind(request, "s1026");
            String id = Answers.get(request, "s1023");
            addComment(s, kind, id, Answers.get(request, "s1024"), Answers.get(request, "s1025"));
            JsonObject answer = new JsonObject();
            answer.addProperty("s1009", "Comment posted");
            answer.add("s1010", comments(s, kind, id, Integer.MAX_VALUE, "s1011", "s1012", "s1013"));
            return answer;
        });
        server.route("data", MovieApi::rating);
        server.route("s264", (request, s) -> {
            JsonObject report = new JsonObject();
            report.addProperty("kind", kind(request, "s263"));
            report.addProperty("itemId", Answers.get(request, "s260"));
            report.addProperty("userId", Answers.get(request, "s261"));
            report.addProperty("message", Answers.get(request, "s262"));
            stored(s, "reports").add(report);
            JsonObject status = new JsonObject();
            status.addProperty("s253", "s254");
            status.addProperty("s255", "Report sent");
            return Answers.reply("s252", status);
        });
    }

    /** MovieDetailsActivity.loadMovieDetails: one movie with its related movies and latest comments. */
    private static JsonElement details(JsonObject request, StubServer s) {
        String id = Answers.get(request, "s1115");
        JsonObject movie = Answers.byId(Answers.list(s, "movies"), id);
        JsonObject out = new JsonObject();
        if (movie == null) {
            out.addProperty("s1060", "not found");
            return Answers.reply("s1059", out);
        }
        out.addProperty("s1061", id);
        out.addProperty("s1062", movie.get("title").getAsString());
        out.addProperty("s1063", movie.get("description").getAsString());
        out.addProperty("s1064", imageUrl(movie.get("image").getAsString()));
        out.addProperty("s1065", imageUrl(movie.get("cover").getAsString()));
        out.addProperty("s1066", movie.get("category").getAsString());
        out.addProperty("s1067", movie.get("color").getAsString());
        out.addProperty("s1068", movie.get("languageId").getAsString());
        out.addProperty("s1069", average(s, "movie", movie));
        out.addProperty("s1070", movie.get("videoUrl").getAsString());
        out.addProperty("s1071", videoType(movie.get("videoType").getAsString()));
        out.addProperty("s1072", movie.get("views").getAsString());
        JsonArray related = new JsonArray();
        for (JsonObject m : related(s, id, movie.get("languageId").getAsString())) {
            JsonObject r = new JsonObject();
            r.addProperty("s1074", m.get("id").getAsString());
            r.addProperty("s1075", m.get("title").getAsString());
            r.addProperty("s1076", imageUrl(m.get("image").getAsString()));
            r.addProperty("s1077", m.get("category").getAsString());
            r.addProperty("s1078", m.get("color").getAsString());
            related.add(r);
        }
        out.add("s1073", related);
        out.add("s1079", comments(s, "movie", id, LATEST_COMMENTS, "s1080", "s1081", "s1082"));
        return Answers.reply("s1059", out);
    }

    /** RelatedAllMovieActivity.loadMovies: the movies of the category (s1241) but this one (s1238), paged (s1242). */
    private static JsonElement related(JsonObject request, StubServer s) {
        JsonArray all = new JsonArray();
        for (JsonObject m : related(s, Answers.get(request, "s1238"), Answers.get(request, "s1241"))) {
            JsonObject r = new JsonObject();
            r.addProperty("s1228", m.get("id").getAsString());
            r.addProperty("s1229", m.get("title").getAsString());
            r.addProperty("s1230", imageUrl(m.get("image").getAsString()));
            // the Movie model keeps "year" as the label colour and "rating" as the language label
            r.addProperty("s1231", m.get("color").getAsString());
            r.addProperty("s1232", m.get("category").getAsString());
            all.add(r);
        }
        return Answers.reply("s1226", Answers.page(all, Integer.parseInt(Answers.get(request, "s1242")), RELATED_PAGE));
    }

    /** The movies whose category (language) is categoryId, except movie id. */
    private static List<JsonObject> related(StubServer s, String id, String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Answers.list(s, "movies")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("languageId").getAsString().equals(categoryId) && !m.get("id").getAsString().equals(id)) {
                out.add(m);
            }
        }
        return out;
    }

    /** The details screen's video types: only YouTube (s1126) and the stream type (s1124) are compared. */
    private static String videoType(String type) {
        switch (type) {
            case "youtube":
                return "s1126";
            case "stream":
                return "s1124";
            default:
                return type;
        }
    }

    /** RatingDialog's two calls (plain keys): the user's own rating, and a new rating with the new average. */
    private static JsonElement rating(JsonObject request, StubServer s) {
        String kind = kind(request, "type");
        String id = Answers.get(request, "post_id");
        String user = Answers.get(request, "user_id");
        JsonArray ratings = stored(s, "ratings");
        JsonObject mine = null;
        for (JsonElement e : ratings) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("kind").getAsString().equals(kind) && r.get("itemId").getAsString().equals(id)
                    && r.get("userId").getAsString().equals(user)) {
                mine = r;
            }
        }
        JsonObject out = new JsonObject();
        if ("user_rating".equals(Answers.get(request, "method_name"))) {
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("kind", kind);
                mine.addProperty("itemId", id);
                mine.addProperty("userId", user);
                ratings.add(mine);
            }
            mine.addProperty("rate", Answers.get(request, "rate"));
            out.addProperty("success", "1");
            out.addProperty("msg", "Thanks for rating");
            out.addProperty("rate_avg", average(s, kind, Answers.byId(Answers.list(s, listName(kind)), id)));
        } else if (mine != null) {
            out.addProperty("success", "1");
            out.addProperty("user_rate", mine.get("rate").getAsString());
        } else {
            out.addProperty("success", "0");
        }
        return Answers.reply("LIVETV", out);
    }

    // ---- helpers the other modules' answers may use

    /** The kind ("movie", "series", "channel") of the type value under key; "" when unknown. */
    static String kind(JsonObject request, String key) {
        String kind = KINDS.get(Answers.get(request, key));
        return kind == null ? "" : kind;
    }

    /** The data list of a kind. */
    static String listName(String kind) {
        return "channel".equals(kind) ? "channels" : "series".equals(kind) ? "series" : "movies";
    }

    /** The comments on one item, newest first, at most limit, keyed as the reading site wants. */
    static JsonArray comments(StubServer s, String kind, String id, int limit, String userKey, String textKey, String dateKey) {
        JsonArray all = Answers.list(s, "comments");
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (c.get("kind").getAsString().equals(kind) && c.get("itemId").getAsString().equals(id)) {
                JsonObject o = new JsonObject();
                o.addProperty(userKey, c.get("userName").getAsString());
                o.addProperty(textKey, c.get("text").getAsString());
                o.addProperty(dateKey, c.get("date").getAsString());
                out.add(o);
            }
        }
        return out;
    }

    /** The comments on one item, oldest first, keyed as the reading site wants (series and channel pages). */
    static JsonArray allComments(StubServer s, String kind, String id, String userKey, String textKey, String dateKey) {
        JsonArray newest = comments(s, kind, id, Integer.MAX_VALUE, userKey, textKey, dateKey);
        JsonArray out = new JsonArray();
        for (int i = newest.size() - 1; i >= 0; i--) {
            out.add(newest.get(i));
        }
        return out;
    }

    /** Keeps a new comment by the user with that id, dated today. */
    static void addComment(StubServer s, String kind, String id, String userId, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("kind", kind);
        c.addProperty("itemId", id);
        c.addProperty("userName", userName(s, userId));
        c.addProperty("text", text);
        c.addProperty("date", LocalDate.now().toString());
        Answers.list(s, "comments").add(c);
    }

    /** The name of the user with that id, or the id itself when there is none. */
    static String userName(StubServer s, String userId) {
        JsonObject user = Answers.byId(Answers.list(s, "users"), userId);
        return user == null ? userId : user.get("name").getAsString();
    }

    /** An item's rating: its data rate averaged with the users' ratings kept since, as float text. */
    static String average(StubServer s, String kind, JsonObject item) {
        if (item == null) {
            return "0.0";
        }
        float sum = Float.parseFloat(item.get("rate").getAsString());
        int count = 1;
        for (JsonElement e : stored(s, "ratings")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("kind").getAsString().equals(kind) && r.get("itemId").getAsString().equals(item.get("id").getAsString())) {
                sum += Float.parseFloat(r.get("rate").getAsString());
                count++;
            }
        }
        return String.format(Locale.US, "%.1f", sum / count);
    }

    /** A data image path as a URL on this server (which answers GETs with a placeholder PNG). */
    static String imageUrl(String path) {
        return System.getProperty("server.url", "http://127.0.0.1:8765/") + path;
    }

    /** A list kept in server.data for edits the data file does not hold (ratings, reports). */
    static JsonArray stored(StubServer s, String name) {
        if (!s.data.has(name)) {
            s.data.add(name, new JsonArray());
        }
        return s.data.getAsJsonArray(name);
    }
}
