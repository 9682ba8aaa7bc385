// Stand-in for the app's content server, NOT the real service: a tiny local HTTP server
// (127.0.0.1 only) that answers the app's three list endpoints from data.json in this folder
// and serves the placeholder media in media/ (small files made with ffmpeg).
// Run from the project root: java stubs/contentserver/ContentServer.java [port] [dir]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public final class ContentServer {
    private HttpServer server;
    private ExecutorService executor;
    private Path mediaRoot;
    private Map<String, Object> data;

    /** Starts the server on 127.0.0.1:port (0 = ephemeral), serving dir/data.json and dir/media/. */
    public static ContentServer start(int port, File dir) throws IOException {
        ContentServer cs = new ContentServer();
        String json = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8);
        cs.data = (Map<String, Object>) Json.parse(json);
        cs.mediaRoot = new File(dir, "media").getCanonicalFile().toPath();
        cs.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        cs.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        cs.route("/CountryLangList.php", ex -> cs.list(ex, "getCountryDataMagically", "countries", null));
        cs.route("/VideoCategoryListByCountry.php",
                ex -> cs.list(ex, "getVideosMagically", "video_categories", "videos"));
        cs.route("/SoundCategoryListByCountry.php",
                ex -> cs.list(ex, "getSoundsAudioLyrics", "sound_categories", "sounds"));
        cs.route("/media/", cs::media);
        cs.server.setExecutor(cs.executor);
        cs.server.start();
        return cs;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/contentserver");
        System.out.println(start(port, dir).baseUrl());
    }

    private void route(String path, HttpHandler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace(); // the client just sees the connection close
            } finally {
                ex.close();
            }
        });
    }

    private void list(HttpExchange ex, String token, String key, String child) throws IOException {
        boolean exact = ex.getRequestURI().getPath().equals(ex.getHttpContext().getPath());
        if (!exact || !"POST".equals(ex.getRequestMethod())) {
            send(ex, exact ? 405 : 404, null, null);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (body + "&" + ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!token.equals(form.get("secureToken"))) {
            send(ex, 403, null, null);
            return;
        }
        List<Object> items = (List<Object>) data.get(key);
        if (child != null) {
            items = filter(items, child, form.get("country_id"), form.get("country_lang_id"));
        }
        String json = "{\"flag\":true,\"code\":200,\"data\":" + Json.write(items) + ",\"message\":\""
                + (items.isEmpty() ? "No data found" : "Data found") + "\"}";
        json = json.replace("{base}", baseUrl()); // media URLs in data.json start with {base}
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps each category's children of that country and one of the languages; drops emptied categories. */
    static List<Object> filter(List<Object> categories, String child, String countryId, String langIds) {
        String country = countryId == null ? "" : countryId.trim();
        Set<String> langs = new HashSet<>(Arrays.asList((langIds == null ? "" : langIds).replace(" ", "").split(",")));
        List<Object> result = new ArrayList<>();
        for (Object c : categories) {
            Map<String, Object> category = new LinkedHashMap<>((Map<String, Object>) c);
            List<Object> kept = new ArrayList<>();
            for (Object item : (List<Object>) category.get(child)) {
                Map<String, Object> m = (Map<String, Object>) item;
                if (country.equals(String.valueOf(m.get("country_id")))
                        && langs.contains(String.valueOf(m.get("country_lang_id")))) {
                    kept.add(item);
                }
            }
            if (!kept.isEmpty()) {
                category.put(child, kept);
                result.add(category);
            }
        }
        return result;
    }

    private void media(HttpExchange ex) throws IOException {
        Path file = mediaRoot.resolve(ex.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
            send(ex, 405, null, null);
        } else if (!file.startsWith(mediaRoot) || file.equals(mediaRoot)) {
            send(ex, 403, null, null);
        } else if (!Files.isRegularFile(file)) {
            send(ex, 404, null, null);
        } else {
            String name = file.getFileName().toString();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String type = Map.of("mp3", "audio/mpeg", "mp4", "video/mp4", "jpg", "image/jpeg", "jpeg", "image/jpeg",
                    "png", "image/png", "json", "application/json").getOrDefault(ext, "application/octet-stream");
            send(ex, 200, type, Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || body.length == 0) {
            ex.sendResponseHeaders(code, -1);
        } else if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Minimal JSON: objects (LinkedHashMap), arrays (ArrayList), strings, Long/Double, Boolean, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.skipSpace();
            if (p.i != text.length()) throw p.error();
            return v;
        }

        private Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                while (!m.isEmpty() || !eat('}')) {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                    if (eat('}')) return m;
                    expect(',');
                }
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                while (!l.isEmpty() || !eat(']')) {
                    l.add(value());
                    if (eat(']')) return l;
                    expect(',');
                }
                return l;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                } else if (c != '\\' || i >= s.length()) {
                    b.append(c);
                } else if (s.charAt(i) == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else {
                    char e = s.charAt(i++);
                    int k = "nrtbf".indexOf(e);
                    b.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
                }
            }
            throw error();
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        /** Skips whitespace, then consumes c if it is next. */
        private boolean eat(char c) {
            skipSpace();
            boolean found = i < s.length() && s.charAt(i) == c;
            i += found ? 1 : 0;
            return found;
        }

        private void expect(char c) {
            if (!eat(c)) throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at offset " + i);
        }

        static String write(Object v) {
            if (v instanceof Map || v instanceof List) {
                boolean map = v instanceof Map;
                StringJoiner j = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
                if (map) {
                    ((Map<?, ?>) v).forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
                } else {
                    ((List<?>) v).forEach(x -> j.add(write(x)));
                }
                return j.toString();
            }
            if (!(v instanceof String)) {
                return String.valueOf(v); // Long, Double, Boolean or null
            }
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
            }
            return b.append('"').toString();
        }
    }
}
