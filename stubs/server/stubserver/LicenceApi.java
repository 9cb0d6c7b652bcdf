/*
 * Reads licensedPackage from server.data, so the data file must hold that field.
 */
package stubserver;

import com.google.gson.JsonObject;

/** The licence check of SplashActivity (param s1500): it always refuses. */
class LicenceApi {

    static void register(StubServer server) {
        server.route("s1500", (request, s) -> {
            JsonObject licence = new JsonObject();
            // a licence for another package: no copy of the app passes this check
            licence.addProperty("s1488", s.data.get("licensedPackage").getAsString());
            licence.addProperty("s1489", false);
            licence.addProperty("s1490", false);
            licence.addProperty("s1491", "");
            licence.addProperty("s1492", "");
            licence.addProperty("s1493", "");
            licence.addProperty("s1494", 0);
            return Answers.reply("s1486", licence);
        });
    }
}
