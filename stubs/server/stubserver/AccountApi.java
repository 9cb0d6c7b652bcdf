/*
 * Registers five routes that read and edit the users list in server.data in place, so an account
 * made by sign-up can then sign in, be looked up and be edited by later requests; email lookup
 * ignores case, while the password must match exactly.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The answers of the Account screens: sign-up, sign-in, forgot password, profile read and update. */
class AccountApi {

    static void register(StubServer server) {
        // SignUpActivity (s1484): stores the user; an email already held is refused.
        server.route("s1484", (request, s) -> {
            String email = Answers.get(request, "s1481");
            if (byEmail(s, email) != null) return status("s1475", "s1476", "s1477", "Email already registered", 0);
            JsonArray users = Answers.list(s, "users");
            int id = 0;
            for (JsonElement e : users) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(id + 1));
            user.addProperty("name", Answers.get(request, "s1480"));
            user.addProperty("email", email);
            user.addProperty("password", Answers.get(request, "s1482"));
            user.addProperty("phone", Answers.get(request, "s1483"));
            users.add(user);
            return status("s1475", "s1476", "s1477", "Registered successfully", 1);
        });
        // SignInActivity (s1473): the marker s1462 appears only when the email or password is wrong.
        server.route("s1473", (request, s) -> {
            JsonObject user = byEmail(s, Answers.get(request, "s1471"));
            JsonObject entry = new JsonObject();
            if (user == null || !user.get("password").getAsString().equals(Answers.get(request, "s1472"))) {
                entry.addProperty("s1462", true);
                entry.addProperty("s1463", "Email or password is wrong");
                entry.addProperty("s1464", 0);
            } else {
                entry.addProperty("s1465", 1);
                entry.addProperty("s1466", user.get("name").getAsString());
                entry.addProperty("s1467", user.get("id").getAsString());
            }
            return Answers.reply("s1461", entry);
        });
        // ForgotPasswordActivity (s1039).
        server.route("s1039", (request, s) -> byEmail(s, Answers.get(request, "s1038")) == null
                ? status("s1033", "s1034", "s1035", "Email not found", 0)
                : status("s1033", "s1034", "s1035", "Password sent to your email", 1));
        // ProfileActivity.loadDetails (s1199): empty list when the id is unknown.
        server.route("s1199", (request, s) -> {
            JsonObject user = Answers.byId(Answers.list(s, "users"), Answers.get(request, "s1198"));
            if (user == null) return Answers.reply("s1188", new JsonArray());
            JsonObject entry = new JsonObject();
            entry.addProperty("s1189", user.get("name").getAsString());
            entry.addProperty("s1190", user.get("email").getAsString());
            entry.addProperty("s1191", user.get("phone").getAsString());
            return Answers.reply("s1188", entry);
        });
        // ProfileActivity.updateProfile (s1209): keeps the edits; no password (s1205) keeps the old one.
        server.route("s1209", (request, s) -> {
            JsonObject user = Answers.byId(Answers.list(s, "users"), Answers.get(request, "s1202"));
            if (user == null) return status("s1192", "s1193", "s1194", "User not found", 0);
            user.addProperty("name", Answers.get(request, "s1203"));
            user.addProperty("email", Answers.get(request, "s1204"));
            if (request.has("s1207")) user.addProperty("password", Answers.get(request, "s1207"));
            user.addProperty("phone", Answers.get(request, "s1208"));
            return status("s1192", "s1193", "s1194", "Profile updated", 1);
        });
    }

    private static JsonObject byEmail(StubServer s, String email) {
        for (JsonElement e : Answers.list(s, "users")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return e.getAsJsonObject();
        }
        return null;
    }

    /** {arrayKey: [{messageKey: message, statusKey: status}]}, the shape of the message-and-status answers. */
    private static JsonObject status(String arrayKey, String messageKey, String statusKey, String message, int status) {
        JsonObject entry = new JsonObject();
        entry.addProperty(messageKey, message);
        entry.addProperty(statusKey, status);
        return Answers.reply(arrayKey, entry);
    }
}
