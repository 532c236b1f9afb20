// Stand-in for the servers the app calls (its API, Facebook Graph, Twitter's REST API, push registration): a local HTTP server answering from the files in stubs/server/data.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Starts the server and routes each request to the answer for its path. Data files may hold the
 * marker {BASE}, replaced by the address the client used (http://host:port), so the answers name
 * this server whatever port it runs on.
 */
public class StandInServer {

    private static final List<Map<String, String>> REGISTRATIONS = Collections.synchronizedList(new ArrayList<>());
    /** Graph access tokens this server issued. */
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static Path dataDir;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://localhost:" + port);
    }

    /** Starts a server on localhost at the port (0 = a free one) and returns the bound port. */
    public static int start(int port) throws IOException {
        dataDir = findDataDir();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    /** The push registrations received so far, each as its form fields, oldest first. */
    public static List<Map<String, String>> registrations() {
        synchronized (REGISTRATIONS) {
            return new ArrayList<>(REGISTRATIONS);
        }
    }

    private static Path findDataDir() {
        String property = System.getProperty("standin.data");
        if (property != null) return Paths.get(property);
        Path here = Paths.get("stubs/server/data");
        if (Files.isDirectory(here)) return here;
        try { // beside the compiled classes: <repo>/target/test-classes
            Path classes = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.resolve("../../stubs/server/data").normalize();
        } catch (Exception e) {
            return here;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure on any route gives this HTML page with status 500. The Graph and Twitter
            // APIs report their errors as JSON objects instead.
            answer = Answer.html(500, "<h1>Fout in de stand-in server</h1>");
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Answer route(Request r) throws IOException {
        switch (r.path) {
            case "/actueel/news": return AppApi.news(r);
            case "/actueel/news/view": return Pages.newsItem(r);
            case "/actueel/news/sources": return Answer.json(r.data("news.json").getAsJsonObject().get("sources"));
            case "/actueel/news/info": return Answer.json(r.data("help.json").getAsJsonObject().get("news"));
            case "/actueel/social/info": return Answer.json(r.data("help.json").getAsJsonObject().get("social"));
            case "/actueel/campaign": return AppApi.byId(r, "campaigns.json");
            case "/actueel/social": return Answer.json(r.data("social.json").getAsJsonObject().get("accounts"));
            case "/actueel/socialtree": return Answer.json(r.data("social.json").getAsJsonObject().get("tree"));
            case "/actueel/socialtree/view": return AppApi.top5(r);
            case "/actueel/socialrank": return AppApi.ranking(r);
            case "/onderwerpen": return AppApi.byId(r, "topics.json");
            case "/onderwerpen/article": return Pages.article(r);
            case "/search": return AppApi.search(r);
            case "/contact": return AppApi.contacts(r);
            case "/contact/noodnummer": return Answer.json(r.data("noodnummers.json"));
            case "/info": return AppApi.organisations(r);
            case "/info/colofon": return Pages.page(r, "Colofon", r.text("colofon.html"));
            case "/vacature": return Answer.json(r.data("vacancies.json"));
            case "/vacature/view": return Pages.vacancy(r);
            case "/vwnw/": return Pages.mApp(r);
            case "/push/registrations": return Answer.json(new Gson().toJsonTree(registrations()));
            case "/oauth/access_token": return Outside.graphToken(r);
            case "/1.1/statuses/user_timeline.json": return Outside.userTimeline(r);
        }
        if (r.path.equals("/push/subscribe") && r.method.equals("POST")) return Outside.subscribe(r, REGISTRATIONS);
        if (r.path.endsWith("/feed")) return Outside.graphFeed(r);
        if (r.path.matches("/images/[a-z0-9-]+\\.png")) return file(r, "image/png");
        if (r.path.matches("/documenten/[a-z0-9-]+\\.pdf")) return file(r, "application/pdf");
        if (r.path.matches("/documenten/[a-z0-9-]+\\.mp3")) return file(r, "audio/mpeg");
        return AppApi.fines(r);
    }

    private static Answer file(Request r, String type) throws IOException {
        Path file = dataDir.resolve(r.path.substring(1));
        if (!Files.isRegularFile(file)) return Answer.notFound();
        return new Answer(200, type, Files.readAllBytes(file));
    }

    /** One request: method, path, its query (and form) parameters decoded, and the base address the client used. */
    static final class Request {
        final String method, path, query, base;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            String host = exchange.getRequestHeaders().getFirst("Host");
            // The base address always uses plain http, while the Facebook Graph and Twitter APIs
            // this server imitates are reached over https; answers that embed {BASE} therefore
            // name http addresses.
            base = "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort());
            parse(query, StandardCharsets.UTF_8);
            if (method.equals("POST")) { // a form, encoded as the push registration sends it
                try (InputStream in = exchange.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
                }
            }
        }

        private void parse(String query, Charset charset) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }

        String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null ? otherwise : value;
        }

        int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The address of this request as the client asked for it. */
        String address() {
            return base + path + (query == null ? "" : "?" + query);
        }

        String text(String file) throws IOException {
            return Files.readString(dataDir.resolve(file), StandardCharsets.UTF_8).replace("{BASE}", base);
        }

        JsonElement data(String file) throws IOException {
            return JsonParser.parseString(text(file));
        }
    }

    /** One answer: HTTP status, content type and body. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, JsonElement json) {
            return new Answer(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(JsonElement json) {
            return json(200, json);
        }

        static Answer error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return json(status, error);
        }

        static Answer html(int status, String html) {
            return new Answer(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Answer notFound() {
            return html(404, "<h1>Niet gevonden</h1>");
        }
    }
}
