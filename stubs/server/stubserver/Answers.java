/*
 * Static helpers that every answer module calls against the one server.data object; list hands
 * back the live array, so whatever a caller adds to it stays for later requests.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Small helpers the answers share: the data lists, lookups by id, paging and the reply shape. */
final class Answers {

    private Answers() {
    }

    /** The list {@code name} of the data file (movies, series, channels, users, comments...). */
    static JsonArray list(StubServer server, String name) {
        return server.data.getAsJsonArray(name);
    }

    /** The entry of {@code list} whose "id" is {@code id}, or null. */
    static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Page {@code page} (from 1) of {@code size} entries; empty past the end. */
    static JsonArray page(JsonArray list, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) out.add(list.get(i));
        return out;
    }

    /** The reply shape every call site reads: {arrayKey: [entries]}. */
    static JsonObject reply(String arrayKey, JsonArray entries) {
        JsonObject answer = new JsonObject();
        answer.add(arrayKey, entries);
        return answer;
    }

    /** A reply holding one entry. */
    static JsonObject reply(String arrayKey, JsonObject entry) {
        JsonArray entries = new JsonArray();
        entries.add(entry);
        return reply(arrayKey, entries);
    }

    /** The request's value under {@code key}, or "" when it has none. */
    static String get(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
    }
}
