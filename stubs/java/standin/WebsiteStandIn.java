/*
 * Serves the app's WordPress-style requests from local data files on a local HTTP server, picking
 * timetable rows by the clock it is given.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the mosque's website, which no machine here reaches: a small HTTP server on
 * 127.0.0.1 that answers the paths the app requests, whatever the host in the app's URL, from the
 * plain data files in stubs/data:
 * <ul>
 * <li>/wp-json/v2/mobile-app-prayer-times2: today's and tomorrow's rows of timetable.csv and the
 * Hijri month of hijri_months.csv with site.properties, as nested arrays;</li>
 * <li>/wp-json/v2/activities: the rows of activities.tsv, by weekday;</li>
 * <li>/wp-json/wp/v2/posts/?categories=N: the posts of posts.json in category N, newest first;</li>
 * <li>/wp-json/wp/v2/pages/ID: that page of pages.json, or 404.</li>
 * </ul>
 * Its port is the system property standin.port (0 or unset: a free one); its data folder is the
 * system property standin.data (default stubs/data).
 */
public class WebsiteStandIn {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");
    static final List<String> WEEKDAYS = Arrays.asList("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday");

    private final HttpServer server;
    private final Path data;
    private final Clock clock;
    private final Gson gson = new Gson();

    /** @param clock the website's clock: its today picks the timetable's rows */
    public WebsiteStandIn(int port, Path data, Clock clock) throws IOException {
        this.data = data;
        this.clock = clock;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebsiteStandIn start(Clock clock) throws IOException {
        return new WebsiteStandIn(Integer.getInteger("standin.port", 0), Paths.get(System.getProperty("standin.data", "stubs/data")), clock);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WebsiteStandIn standIn = start(Clock.systemDefaultZone());
        System.out.println("Website stand-in on http://127.0.0.1:" + standIn.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        JsonElement body;
        int status = 200;
        if (path.equals("/wp-json/v2/mobile-app-prayer-times2")) {
            body = prayerTimes();
        } else if (path.equals("/wp-json/v2/activities")) {
            body = activities();
        } else if (path.matches("/wp-json/wp/v2/posts/?")) {
            body = posts(query);
        } else if (path.matches("/wp-json/wp/v2/pages/\\d+")) {
            body = page(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
        } else {
            body = null;
        }
        if (body == null) {
            status = 404;
            body = JsonParser.parseString("{\"code\":\"rest_no_route\",\"data\":{\"status\":404}}");
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** [[{today}],[{tomorrow}],[{the Hijri month, the hadith and the Jummah times}]] */
    private JsonElement prayerTimes() throws IOException {
        LocalDate today = LocalDate.now(clock);
        List<String> rows = Files.readAllLines(data.resolve("timetable.csv"));
        String[] columns = rows.get(0).split(",");
        JsonArray days = new JsonArray();
        for (LocalDate day : new LocalDate[]{today, today.plusDays(1)}) {
            for (String row : rows) {
                if (row.startsWith(day.format(DAY) + ",")) {
                    String[] values = row.split(",");
                    JsonObject entry = new JsonObject();
                    entry.addProperty("GregDate", day.toString());
                    for (int i = 1; i < columns.length; i++) {
                        entry.addProperty(columns[i], values[i]);
                    }
                    days.add(inArray(entry));
                }
            }
        }

        JsonObject month = new JsonObject();
        List<String> months = Files.readAllLines(data.resolve("hijri_months.csv"));
        for (String row : months.subList(1, months.size())) {
            String[] values = row.split(",");
            if (!LocalDate.parse(values[0]).isAfter(today)) {
                month.addProperty("StartDate", values[0]);
                month.addProperty("MonthID", values[1]);
                month.addProperty("Month", values[2]);
                month.addProperty("Year", values[3]);
            }
        }
        Properties site = new Properties();
        try (Reader reader = Files.newBufferedReader(data.resolve("site.properties"))) {
            site.load(reader);
        }
        for (String name : site.stringPropertyNames()) {
            month.addProperty(name, site.getProperty(name));
        }
        days.add(inArray(month));
        return days;
    }

    private static JsonArray inArray(JsonObject entry) {
        JsonArray array = new JsonArray();
        array.add(entry);
        return array;
    }

    /** every activity, Sunday's first, each day's in the data's order */
    private JsonElement activities() throws IOException {
        List<String> rows = Files.readAllLines(data.resolve("activities.tsv"));
        String[] columns = rows.get(0).split("\t");
        List<JsonObject> activities = new ArrayList<>();
        for (String row : rows.subList(1, rows.size())) {
            String[] values = row.split("\t", -1);
            JsonObject activity = new JsonObject();
            for (int i = 0; i < columns.length; i++) {
                String name = columns[i];
                activity.addProperty(Character.toLowerCase(name.charAt(0)) + name.substring(1), values[i]);
            }
            activities.add(activity);
        }
        activities.sort(Comparator.comparingInt(a -> WEEKDAYS.indexOf(a.get("weekday").getAsString().toLowerCase())));
        JsonArray array = new JsonArray();
        activities.forEach(array::add);
        return array;
    }

    /** the posts of the category that the query names (all without one), newest first */
    private JsonElement posts(String query) throws IOException {
        String category = queryParameters(query).get("categories");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement post : read("posts.json")) {
            JsonObject item = post.getAsJsonObject();
            if (category == null || item.getAsJsonArray("categories").contains(JsonParser.parseString(category))) {
                posts.add(item);
            }
        }
        // The WordPress REST API pages posts ten at a time and by default orders them by
        // publication date. Unlike it, this stub returns every matching post at once, newest first
        // by modified_gmt, and ignores every query parameter except categories.
        posts.sort(Comparator.comparing((JsonObject p) -> p.get("modified_gmt").getAsString()).reversed());
        JsonArray array = new JsonArray();
        posts.forEach(post -> array.add(rendered(post)));
        return array;
    }

    private JsonElement page(int id) throws IOException {
        for (JsonElement page : read("pages.json")) {
            if (page.getAsJsonObject().get("id").getAsInt() == id) {
                return rendered(page.getAsJsonObject());
            }
        }
        // A page id that is not in pages.json gets a rest_no_route 404 body here, whereas
        // WordPress answers an unknown id on this route with rest_post_invalid_id.
        return null;
    }

    /** WordPress's shape: title and content as {"rendered": "..."} */
    private static JsonObject rendered(JsonObject item) {
        JsonObject result = item.deepCopy();
        for (String field : new String[]{"title", "content"}) {
            JsonObject rendered = new JsonObject();
            rendered.add("rendered", item.get(field));
            result.add(field, rendered);
        }
        return result;
    }

    private JsonArray read(String file) throws IOException {
        try (Reader reader = Files.newBufferedReader(data.resolve(file))) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private static Map<String, String> queryParameters(String query) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                parameters.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
            }
        }
        return parameters;
    }
}
