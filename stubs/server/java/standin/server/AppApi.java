// Stand-in for the app's own API: the JSON answers of news, campaigns, social media, topics, fines, search, contacts and info.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.StandInServer.Answer;
import standin.server.StandInServer.Request;

class AppApi {

    static final String[] NETWORKS = {"twitter", "linkedingroups", "linkedin", "facebook"};

    /** The news items newest first, without the sources named in removeSource, paged by batchSize and batchNumber. */
    static Answer news(Request r) throws IOException {
        JsonObject news = r.data("news.json").getAsJsonObject();
        List<String> removed = Arrays.asList(r.param("removeSource", "").split(","));
        int size = r.intParam("batchSize", 25), from = r.intParam("batchNumber", 0) * size;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : newest(news)) {
            if (!removed.contains(e.getAsJsonObject().get("source").getAsString())) items.add(e.getAsJsonObject());
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) {
            JsonObject item = items.get(i), out = new JsonObject();
            LocalDate day = LocalDate.now().minusDays(item.get("daysAgo").getAsInt());
            out.add("id", item.get("id"));
            out.add("title", item.get("title"));
            out.addProperty("src", sourceName(news, item));
            out.addProperty("date", newsDate(item));
            out.addProperty("timestamp", String.valueOf(day.atTime(LocalTime.of(9, 0)).atZone(ZoneId.systemDefault()).toEpochSecond()));
            page.add(out);
        }
        return Answer.json(page);
    }

    static List<JsonElement> newest(JsonObject news) {
        List<JsonElement> items = new ArrayList<>();
        news.getAsJsonArray("items").forEach(items::add);
        items.sort(Comparator.comparingInt(e -> e.getAsJsonObject().get("daysAgo").getAsInt()));
        return items;
    }

    static String sourceName(JsonObject news, JsonObject item) {
        for (JsonElement s : news.getAsJsonArray("sources")) {
            if (s.getAsJsonObject().get("id").equals(item.get("source"))) return s.getAsJsonObject().get("name").getAsString();
        }
        return item.get("source").getAsString();
    }

    static String newsDate(JsonObject item) {
        return LocalDate.now().minusDays(item.get("daysAgo").getAsInt()).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** The whole list in the file, or with ?id= the one object of that id. */
    static Answer byId(Request r, String file) throws IOException {
        JsonArray all = r.data(file).getAsJsonArray();
        String id = r.params.get("id");
        if (id == null) return Answer.json(all);
        JsonObject one = find(all, "id", id);
        return one != null ? Answer.json(one) : Answer.error(404, "Onbekend id: " + id);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** One network's ranking entries, best first, as the app reads them (the themes they belong to left out). */
    static JsonArray ranked(JsonObject rankings, String network, int theme, int limit) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : rankings.getAsJsonArray(network)) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            boolean inTheme = theme < 0;
            for (JsonElement t : entry.remove("themes").getAsJsonArray()) inTheme |= t.getAsInt() == theme;
            if (inTheme) entries.add(entry);
        }
        entries.sort(Comparator.comparingInt(e -> e.get("rank").getAsInt()));
        JsonArray out = new JsonArray();
        entries.stream().limit(limit).forEach(out::add);
        return out;
    }

    static Answer ranking(Request r) throws IOException {
        JsonObject rankings = r.data("social.json").getAsJsonObject().getAsJsonObject("rankings");
        String type = r.param("type", "");
        if (!rankings.has(type)) return Answer.error(400, "Onbekend type: " + type);
        JsonObject out = new JsonObject();
        out.add(type, ranked(rankings, type, -1, 100));
        return Answer.json(out);
    }

    /** The top 5 of each network for the theme (the last of the ids), as four objects in the app's order. */
    static Answer top5(Request r) throws IOException {
        JsonObject rankings = r.data("social.json").getAsJsonObject().getAsJsonObject("rankings");
        String[] ids = r.param("id", "").split(",");
        int theme;
        try {
            theme = Integer.parseInt(ids[ids.length - 1]);
        } catch (NumberFormatException e) {
            return Answer.error(400, "Ongeldig id: " + r.param("id", ""));
        }
        JsonArray out = new JsonArray();
        for (String network : NETWORKS) {
            JsonObject one = new JsonObject();
            one.add(network, ranked(rankings, network, theme, 5));
            out.add(one);
        }
        return Answer.json(out);
    }

    /** The contact tree, or with ?id= the one contact of that id as {name: contact}. */
    static Answer contacts(Request r) throws IOException {
        JsonObject tree = r.data("contacts.json").getAsJsonObject();
        String id = r.params.get("id");
        if (id == null) return Answer.json(tree);
        for (Map.Entry<String, JsonObject> contact : contacts(tree)) {
            if (contact.getValue().get("id").getAsString().equals(id)) return Answer.json(named(contact.getKey(), contact.getValue()));
        }
        return Answer.error(404, "Onbekend contact: " + id);
    }

    /** Every contact of the tree (category, city, contacts), with its name. */
    static List<Map.Entry<String, JsonObject>> contacts(JsonObject tree) {
        List<Map.Entry<String, JsonObject>> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> category : tree.entrySet()) {
            for (Map.Entry<String, JsonElement> city : category.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement group : city.getValue().getAsJsonArray()) {
                    for (Map.Entry<String, JsonElement> c : group.getAsJsonObject().entrySet()) {
                        all.add(Map.entry(c.getKey(), c.getValue().getAsJsonObject()));
                    }
                }
            }
        }
        return all;
    }

    /** The organisations, or with ?id= the one of that id as {name: organisation}. */
    static Answer organisations(Request r) throws IOException {
        JsonObject all = r.data("info.json").getAsJsonObject();
        String id = r.params.get("id");
        if (id == null) return Answer.json(all);
        for (Map.Entry<String, JsonElement> org : all.entrySet()) {
            if (org.getValue().getAsJsonObject().get("id").getAsString().equals(id)) return Answer.json(named(org.getKey(), org.getValue()));
        }
        return Answer.error(404, "Onbekende organisatie: " + id);
    }

    static JsonObject named(String name, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(name, value);
        return out;
    }

    /** A fines tree at the endpoint a topic names, or the page of one fine at that endpoint + "/view?id=a,b,c". */
    static Answer fines(Request r) throws IOException {
        JsonObject trees = r.data("boetes.json").getAsJsonObject();
        String endpoint = r.path.substring(1);
        if (trees.has(endpoint)) return Answer.json(trees.getAsJsonObject(endpoint).get("tree"));
        if (endpoint.endsWith("/view") && trees.has(endpoint.substring(0, endpoint.length() - 5))) {
            return Pages.fine(r, trees.getAsJsonObject(endpoint.substring(0, endpoint.length() - 5)));
        }
        return Answer.notFound();
    }

    /** Searches the titles and texts of topics (with their articles, FAQs and documents), fines, social accounts, news, campaigns, contacts, organisations and vacancies. */
    static Answer search(Request r) throws IOException {
        List<String[]> hits = new ArrayList<>(); // type, title, subtitle, link, text
        for (JsonElement e : r.data("topics.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            hits.add(new String[] {"subject", s(t, "name"), s(t, "description"), "/onderwerpen?id=" + s(t, "id"), s(t, "description")});
            for (String kind : new String[] {"article", "faq"}) {
                if (!t.has(kind)) continue;
                for (JsonElement a : t.getAsJsonArray(kind)) {
                    JsonObject article = a.getAsJsonObject();
                    hits.add(new String[] {kind, s(article, "title"), s(t, "name"), r.base + "/onderwerpen/article?file="
                            + enc(s(article, "file")) + "&src=" + enc(s(t, "src")), s(article, "body")});
                }
            }
            for (JsonElement d : t.has("document") ? t.getAsJsonArray("document") : new JsonArray()) {
                hits.add(new String[] {"document", s(d.getAsJsonObject(), "title"), s(t, "name"), r.base + "/documenten/" + s(d.getAsJsonObject(), "file"), ""});
            }
        }
        for (Map.Entry<String, JsonElement> tree : r.data("boetes.json").getAsJsonObject().entrySet()) {
            fineHits(hits, r.base + "/" + tree.getKey() + "/view?id=", "", "", tree.getValue().getAsJsonObject().getAsJsonObject("tree"));
        }
        for (JsonElement e : r.data("social.json").getAsJsonObject().getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            boolean fb = s(a, "type").equals("facebook");
            hits.add(new String[] {s(a, "type"), s(a, "name"), fb ? "Facebook" : "Twitter @" + s(a, "user"),
                    fb ? "https://www.facebook.com/" + s(a, "id") : "https://twitter.com/" + s(a, "user"), ""});
        }
        JsonObject news = r.data("news.json").getAsJsonObject();
        for (JsonElement e : newest(news)) {
            JsonObject n = e.getAsJsonObject();
            hits.add(new String[] {"news", s(n, "title"), sourceName(news, n) + ", " + newsDate(n),
                    r.base + "/actueel/news/view?id=" + enc(s(n, "id")), s(n, "intro")});
        }
        for (JsonElement e : r.data("campaigns.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            hits.add(new String[] {"campaign", s(c, "title"), Pages.plain(s(c, "body")), "/actueel/campaign?id=" + enc(s(c, "id")), ""});
        }
        for (Map.Entry<String, JsonObject> c : contacts(r.data("contacts.json").getAsJsonObject())) {
            JsonObject visit = c.getValue().getAsJsonObject("bezoekadres");
            hits.add(new String[] {"contact", c.getKey(), s(visit, "adres") + ", " + s(visit, "plaats"), "/contact?id=" + enc(s(c.getValue(), "id")), ""});
        }
        for (Map.Entry<String, JsonElement> o : r.data("info.json").getAsJsonObject().entrySet()) {
            JsonObject org = o.getValue().getAsJsonObject();
            hits.add(new String[] {"organisation", o.getKey(), s(org, "description"), "/info?id=" + enc(s(org, "id")), ""});
        }
        for (Map.Entry<String, JsonElement> o : r.data("vacancies.json").getAsJsonObject().entrySet()) {
            for (JsonElement e : o.getValue().getAsJsonArray()) {
                JsonObject v = e.getAsJsonObject();
                hits.add(new String[] {"vacancy", s(v, "name"), o.getKey(), r.base + "/vacature/view?code=" + enc(s(v, "code")), s(v, "tekst")});
            }
        }
        String[] words = r.param("keyword", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int size = r.intParam("size", 10), from = (Math.max(r.intParam("page", 1), 1) - 1) * size, found = 0;
        JsonArray page = new JsonArray();
        for (String[] hit : hits) {
            String text = (hit[1] + " " + hit[2] + " " + Pages.plain(hit[4])).toLowerCase(Locale.ROOT);
            if (!Arrays.stream(words).allMatch(text::contains) || found++ < from || page.size() >= size) continue;
            JsonObject result = new JsonObject();
            result.addProperty("type", hit[0]);
            result.addProperty("title", hit[1]);
            result.addProperty("subtitle", hit[2]);
            result.addProperty(hit[3].startsWith("/") ? "internalLink" : "externalLink", hit[3]);
            page.add(result);
        }
        return Answer.json(page);
    }

    /** A hit of type boetes for every fine (a node with an amount) under the level, with the names and ids of its path. */
    static void fineHits(List<String[]> hits, String link, String path, String ids, JsonObject level) {
        for (Map.Entry<String, JsonElement> e : level.entrySet()) {
            JsonObject fine = e.getValue().getAsJsonObject();
            String names = path + (path.isEmpty() ? "" : " › ") + s(fine, "name"), at = ids + (ids.isEmpty() ? "" : ",") + e.getKey();
            if (fine.has("bedrag")) hits.add(new String[] {"boetes", s(fine, "name"), path + (path.isEmpty() ? "" : ": ") + s(fine, "bedrag"), link + at, s(fine, "uitleg")});
            if (fine.has("children") && fine.get("children").isJsonObject()) fineHits(hits, link, names, at, fine.getAsJsonObject("children"));
        }
    }

    static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
