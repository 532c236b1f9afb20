// Stand-in for the web pages the app shows: news articles, topic articles, fines, vacancies, colofon and the mApp page.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;

import standin.server.StandInServer.Answer;
import standin.server.StandInServer.Request;

class Pages {

    /** The page template filled in; every page hands its own address to the app as its share link. */
    static Answer page(Request r, String title, String body) throws IOException {
        return page(r, 200, title, body);
    }

    static Answer page(Request r, int status, String title, String body) throws IOException {
        return Answer.html(status, r.text("page.html").replace("{TITLE}", esc(title)).replace("{SHARE}", r.address().replace("'", "%27"))
                .replace("{BODY}", body));
    }

    static Answer missing(Request r) throws IOException {
        return page(r, 404, "Niet gevonden", "<p>Deze pagina bestaat niet (meer).</p>");
    }

    static Answer newsItem(Request r) throws IOException {
        JsonObject news = r.data("news.json").getAsJsonObject();
        JsonObject item = AppApi.find(news.getAsJsonArray("items"), "id", r.param("id", ""));
        if (item == null) return missing(r);
        return page(r, AppApi.s(item, "title"), "<p class=\"sub\">" + esc(AppApi.sourceName(news, item)) + ", " + AppApi.newsDate(item)
                + "</p><p>" + esc(AppApi.s(item, "intro")) + "</p>");
    }

    /** An article or FAQ answer of the topic whose src is given, by its file name. */
    static Answer article(Request r) throws IOException {
        JsonObject topic = AppApi.find(r.data("topics.json").getAsJsonArray(), "src", r.param("src", ""));
        for (String kind : new String[] {"article", "faq"}) {
            if (topic == null || !topic.has(kind)) continue;
            JsonObject article = AppApi.find(topic.getAsJsonArray(kind), "file", r.param("file", ""));
            if (article != null) {
                return page(r, AppApi.s(article, "title"), "<p class=\"sub\">" + esc(AppApi.s(topic, "name")) + "</p>" + AppApi.s(article, "body"));
            }
        }
        return missing(r);
    }

    /** The fine at the end of the path of ids, with the names along the path. */
    static Answer fine(Request r, JsonObject fines) throws IOException {
        JsonElement level = fines.get("tree");
        JsonObject fine = null;
        StringBuilder path = new StringBuilder();
        for (String id : r.param("id", "").split(",")) {
            if (level == null || !level.isJsonObject() || !level.getAsJsonObject().has(id)) return missing(r);
            fine = level.getAsJsonObject().getAsJsonObject(id);
            path.append(path.length() == 0 ? "" : " &rsaquo; ").append(esc(AppApi.s(fine, "name")));
            level = fine.get("children");
        }
        if (!fine.has("bedrag")) return missing(r);
        return page(r, AppApi.s(fine, "name"), "<p class=\"sub\">" + path + "</p><p><b>Boete: " + esc(AppApi.s(fine, "bedrag")) + "</b></p><p>"
                + esc(AppApi.s(fine, "uitleg")) + "</p>" + AppApi.s(fines, "footer"));
    }

    static Answer vacancy(Request r) throws IOException {
        for (var org : r.data("vacancies.json").getAsJsonObject().entrySet()) {
            JsonObject v = AppApi.find(org.getValue().getAsJsonArray(), "code", r.param("code", ""));
            if (v != null) {
                return page(r, AppApi.s(v, "name"), "<p class=\"sub\">" + esc(org.getKey()) + ", vacature " + esc(AppApi.s(v, "code"))
                        + "</p><p>" + esc(AppApi.s(v, "tekst")) + "</p>");
            }
        }
        return missing(r);
    }

    /** The mApp page, its calendar link set for tomorrow. */
    static Answer mApp(Request r) throws IOException {
        return Answer.html(200, r.text("vwnw.html").replace("{DAY}", LocalDate.now().plusDays(1).toString())
                .replace("{SHARE}", r.address().replace("'", "%27")));
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The text of some HTML, without its tags. */
    static String plain(String html) {
        return html.replaceAll("<[^>]*>", "");
    }
}
