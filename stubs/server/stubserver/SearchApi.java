package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The answers of the Search screens: the movies, series or channels whose title contains the query
 * (any letter case), a page at a time. An empty page ends the list; an empty first page is "no
 * results".
 */
class SearchApi {

    static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        // Tabbed search (SearchActivity): velbeto SearchMovieFragment and SearchChannelFragment,
        // raldazo SearchSeriesFragment.
        server.route("s295", (request, s) -> reply(s, "movies", request, "s293", "s294", "s280",
                "s283", "s284", "s285", "s286", "s287"));
        server.route("s1973", (request, s) -> reply(s, "series", request, "s1971", "s1972", "s1960",
                "s1963", "s1964", "s1965"));
        server.route("s278", (request, s) -> reply(s, "channels", request, "s276", "s277", "s265",
                "s268", "s269", "s270"));

        // The "view all" lists of SearchHorizontalActivity.
        server.route("s1324", (request, s) -> reply(s, "movies", request, "s1322", "s1323", "s1311",
                "s1313", "s1314", "s1315", "s1317", "s1316"));
        server.route("s1336", (request, s) -> reply(s, "series", request, "s1334", "s1335", "s1325",
                "s1327", "s1328", "s1329"));
        server.route("s1310", (request, s) -> reply(s, "channels", request, "s1308", "s1309", "s1299",
                "s1301", "s1302", "s1303"));

        // One-page search (SearchHorizontalActivity): the first page of each kind, in one object.
        server.route("s1362", (request, s) -> {
            String query = Answers.get(request, "s1361");
            JsonObject rows = new JsonObject();
            rows.add("s1338", entries(Answers.page(matches(s, "series", query), 1, PAGE_SIZE),
                    "s1339", "s1340", "s1341"));
            rows.add("s1342", entries(Answers.page(matches(s, "movies", query), 1, PAGE_SIZE),
                    "s1343", "s1344", "s1345", "s1347", "s1346"));
            rows.add("s1348", entries(Answers.page(matches(s, "channels", query), 1, PAGE_SIZE),
                    "s1349", "s1350", "s1351"));
            JsonObject answer = new JsonObject();
            answer.add("s1337", rows);
            return answer;
        });
    }

    /**
     * One page of matches of {@code kind}, each entry keyed as the call site reads it: id, title,
     * image and, for movies, the language label and its colour.
     */
    private static JsonObject reply(StubServer s, String kind, JsonObject request, String queryKey,
                                    String pageKey, String arrayKey, String... keys) {
        String page = Answers.get(request, pageKey);
        JsonArray found = Answers.page(matches(s, kind, Answers.get(request, queryKey)),
                page.isEmpty() ? 1 : Integer.parseInt(page), PAGE_SIZE);
        return Answers.reply(arrayKey, entries(found, keys));
    }

    /** The entries of {@code kind} whose title contains {@code query}, ignoring letter case. */
    private static JsonArray matches(StubServer s, String kind, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : Answers.list(s, kind)) {
            if (e.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) out.add(e);
        }
        return out;
    }

    /** keys name, in order: id, title, image, then (movies) language label and label colour. */
    private static JsonArray entries(JsonArray items, String... keys) {
        String[] fields = {"id", "title", "image", "category", "color"};
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject entry = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                String value = item.get(fields[i]).getAsString();
                entry.addProperty(keys[i], fields[i].equals("image") ? image(value) : value);
            }
            out.add(entry);
        }
        return out;
    }

    /** The data file names images by path; the server serves them at its own address. */
    private static String image(String path) {
        return System.getProperty("server.url", "http://127.0.0.1:8765/") + path;
    }
}
