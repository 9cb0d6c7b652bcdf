package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The answers of the Series screens. */
class SeriesApi {

    /** Entries per page of the related list. */
    static final int PAGE_SIZE = 12;

    static void register(StubServer server) {
        // SeriesDetailsActivity.loadSeriesDetails: the series, its seasons, related series, comments
        server.route("s1418", (request, s) -> {
            JsonObject series = Answers.byId(Answers.list(s, "series"), Answers.get(request, "s1417"));
            if (series == null) return Answers.reply("s1363", marker("s1364"));
            JsonObject entry = new JsonObject();
            entry.addProperty("s1365", series.get("id").getAsString());
            entry.addProperty("s1366", series.get("title").getAsString());
            entry.addProperty("s1367", series.get("description").getAsString());
            entry.addProperty("s1368", image(series.get("image").getAsString()));
            entry.addProperty("s1369", image(series.get("cover").getAsString()));
            entry.addProperty("s1370", series.get("views").getAsString());
            entry.addProperty("s1371", MovieApi.average(s, "series", series));
            JsonArray seasons = new JsonArray();
            for (JsonElement e : series.getAsJsonArray("seasons")) {
                JsonObject season = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("s1373", season.get("id").getAsString());
                item.addProperty("s1374", season.get("name").getAsString());
                seasons.add(item);
            }
            entry.add("s1372", seasons);
            entry.add("s1375", cards(Answers.page(related(s, series), 1, PAGE_SIZE), "s1376", "s1377", "s1378"));
            entry.add("s1379", MovieApi.allComments(s, "series", series.get("id").getAsString(), "s1380", "s1381", "s1382"));
            return Answers.reply("s1363", entry);
        });

        // SeriesDetailsActivity.loadEpisodes: the episodes of one season (none for an empty season)
        server.route("s1430", (request, s) -> {
            JsonArray episodes = new JsonArray();
            JsonObject series = Answers.byId(Answers.list(s, "series"), Answers.get(request, "s1428"));
            JsonObject season = series == null ? null
                    : Answers.byId(series.getAsJsonArray("seasons"), Answers.get(request, "s1429"));
            if (season != null) {
                for (JsonElement e : season.getAsJsonArray("episodes")) {
                    JsonObject episode = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("s1384", episode.get("title").getAsString());
                    item.addProperty("s1385", episode.get("url").getAsString());
                    item.addProperty("s1386", type(episode.get("type").getAsString()));
                    item.addProperty("s1387", image(episode.get("image").getAsString()));
                    item.addProperty("s1388", episode.get("id").getAsString());
                    episodes.add(item);
                }
            }
            return Answers.reply("s1383", episodes);
        });

        // SeriesDetailsActivity.submitComment: stores the comment, answers a message and the series' comments
        server.route("s1451", (request, s) -> {
            String seriesId = Answers.get(request, "s1444");
            MovieApi.addComment(s, "series", seriesId, Answers.get(request, "s1445"), Answers.get(request, "s1446"));
            JsonObject answer = Answers.reply("s1390", MovieApi.allComments(s, "series", seriesId, "s1391", "s1392", "s1393"));
            answer.addProperty("s1389", "Comment posted");
            return answer;
        });

        // RelatedAllSeriesActivity.loadSeries: the related series, paged
        server.route("s1259", (request, s) -> {
            JsonObject series = Answers.byId(Answers.list(s, "series"), Answers.get(request, "s1253"));
            if (series == null) return Answers.reply("s1244", marker("s1245"));
            int page = Integer.parseInt(Answers.get(request, "s1258"));
            return Answers.reply("s1244", cards(Answers.page(related(s, series), page, PAGE_SIZE), "s1246", "s1247", "s1248"));
        });
    }

    /** The other series of the same genre, in data order. */
    private static JsonArray related(StubServer s, JsonObject series) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Answers.list(s, "series")) {
            JsonObject other = e.getAsJsonObject();
            if (!other.get("id").equals(series.get("id")) && other.get("genreId").equals(series.get("genreId"))) {
                out.add(other);
            }
        }
        return out;
    }

    /** Series as list cards: id, title, image under the site's keys. */
    private static JsonArray cards(JsonArray list, String id, String title, String image) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject series = e.getAsJsonObject();
            JsonObject card = new JsonObject();
            card.addProperty(id, series.get("id").getAsString());
            card.addProperty(title, series.get("title").getAsString());
            card.addProperty(image, image(series.get("image").getAsString()));
            out.add(card);
        }
        return out;
    }

    /** An entry holding only the "not found" marker. */
    private static JsonObject marker(String key) {
        JsonObject entry = new JsonObject();
        entry.addProperty(key, true);
        return entry;
    }

    /**
     * The episode type the screen compares: a stream plays in ExoPlayer (s1432), a YouTube link in
     * the YouTube player (s1434); anything else (embedded) takes the image fragment.
     */
    private static String type(String plain) {
        switch (plain) {
            case "stream":
                return "s1432";
            case "youtube":
                return "s1434";
            default:
                return plain;
        }
    }

    /** An image the data names, as a URL on this server (which answers it with a placeholder PNG). */
    private static String image(String path) {
        return System.getProperty("server.url", "http://127.0.0.1:8765/") + path;
    }
}
