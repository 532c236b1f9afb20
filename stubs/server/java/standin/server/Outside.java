// Stand-in for Facebook's Graph API, Twitter's REST API 1.1 and the push registration backend, as the app calls them.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.server.StandInServer.Answer;
import standin.server.StandInServer.Request;

class Outside {

    /** Graph's client-credentials grant: issues an app token for any client id and secret. */
    static Answer graphToken(Request r) {
        // Any non-empty id and secret get a token here; real Graph rejects credentials that do not
        // match a registered app.
        if (!r.param("grant_type", "").equals("client_credentials") || r.param("client_id", "").isEmpty()
                || r.param("client_secret", "").isEmpty()) {
            return graphError(101, "Missing client_id, client_secret or grant_type=client_credentials");
        }
        String token = UUID.randomUUID().toString();
        StandInServer.TOKENS.add(token);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "bearer");
        return Answer.json(out);
    }

    /** A page's posts, newest first, with the fields asked for; only for a token this server issued, else HTTP 400. */
    static Answer graphFeed(Request r) throws IOException {
        if (!StandInServer.TOKENS.contains(r.param("access_token", ""))) return graphError(190, "Invalid OAuth access token.");
        String pageId = r.path.substring(1, r.path.length() - "/feed".length());
        JsonObject pages = r.data("facebook.json").getAsJsonObject();
        if (!pages.has(pageId)) return graphError(100, "Unsupported get request. Object with ID '" + pageId + "' does not exist");
        JsonObject page = pages.getAsJsonObject(pageId);
        List<String> fields = Arrays.asList(r.param("fields", "message,created_time").split(","));
        // Every post goes into one answer without a paging object; real Graph splits the feed into
        // pages with paging links.
        JsonArray data = new JsonArray();
        for (JsonObject post : newest(page.getAsJsonArray("posts"))) {
            JsonObject out = new JsonObject();
            out.addProperty("id", pageId + "_" + post.get("id").getAsString());
            if (fields.contains("from")) {
                JsonObject from = new JsonObject();
                from.addProperty("id", pageId);
                from.add("name", page.get("name"));
                out.add("from", from);
            }
            for (String field : new String[] {"to", "message", "picture"}) {
                if (fields.contains(field) && post.has(field)) out.add(field, post.get(field));
            }
            if (fields.contains("created_time")) out.addProperty("created_time", ago(post, "yyyy-MM-dd'T'HH:mm:ssZ"));
            data.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Answer.json(out);
    }

    static Answer graphError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return Answer.json(400, out);
    }

    /** An account's tweets, newest first, as statuses in Twitter's JSON (the form twitter4j reads). */
    static Answer userTimeline(Request r) throws IOException {
        // No credentials are checked here; Twitter's API 1.1 answers unauthenticated timeline
        // calls with an error.
        String screenName = r.param("screen_name", "");
        for (Map.Entry<String, JsonElement> account : r.data("twitter.json").getAsJsonObject().entrySet()) {
            if (!account.getKey().equalsIgnoreCase(screenName)) continue;
            JsonObject a = account.getValue().getAsJsonObject(), user = new JsonObject();
            user.add("id", a.get("id"));
            user.addProperty("id_str", a.get("id").getAsString());
            user.add("name", a.get("name"));
            user.addProperty("screen_name", account.getKey());
            user.add("profile_image_url", a.get("image"));
            user.add("profile_image_url_https", a.get("image"));
            JsonArray statuses = new JsonArray();
            for (JsonObject tweet : newest(a.getAsJsonArray("tweets"))) {
                // Any count is honoured here; Twitter caps count at 200 per call.
                if (statuses.size() >= r.intParam("count", 20)) break;
                JsonObject status = new JsonObject();
                status.addProperty("created_at", ago(tweet, "EEE MMM dd HH:mm:ss Z yyyy"));
                status.add("id", tweet.get("id"));
                status.addProperty("id_str", tweet.get("id").getAsString());
                status.add("text", tweet.get("text"));
                status.addProperty("source", "web");
                status.addProperty("truncated", false);
                status.add("user", user);
                statuses.add(status);
            }
            return Answer.json(statuses);
        }
        JsonObject error = new JsonObject();
        error.addProperty("message", "Sorry, that page does not exist");
        error.addProperty("code", 34);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject out = new JsonObject();
        out.add("errors", errors);
        return Answer.json(404, out);
    }

    /** The items of a list newest first, by their hoursAgo. */
    static List<JsonObject> newest(JsonArray items) {
        List<JsonObject> list = new ArrayList<>();
        items.forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(Comparator.comparingInt(e -> e.get("hoursAgo").getAsInt()));
        return list;
    }

    /** The moment an item's hoursAgo names, counted back from now, in UTC. */
    static String ago(JsonObject item, String pattern) {
        return ZonedDateTime.now(ZoneOffset.UTC).minusHours(item.get("hoursAgo").getAsInt())
                .format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /** Records a registration that names its registration_id and answers code 201; without one it answers 400. */
    static Answer subscribe(Request r, List<Map<String, String>> registrations) {
        JsonObject out = new JsonObject();
        if (r.param("registration_id", "").isEmpty()) {
            out.addProperty("code", "400");
            out.addProperty("message", "registration_id ontbreekt");
            return Answer.json(400, out);
        }
        registrations.add(new LinkedHashMap<>(r.params));
        out.addProperty("code", "201");
        return Answer.json(out);
    }
}
