// Stand-in for the file service's backend, which can't be had here. It answers the app's requests
// on 127.0.0.1 (http on 80, https on 443) from the small data file backend.json; the JVM's hosts
// file points the app's host names here. It is no part of the app: tests and the start run it.
package backend;

import com.quaremex.sharedpremium.B0t1j0MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub implements HttpHandler {
    private static final String FILES = "http://files.example";
    private static final int PAGE_SIZE = 10;
    /** Tests set it to have every answer come back unreadable, as from a broken server. */
    public static volatile boolean unreadable;

    private final List<JSONObject> files = new ArrayList<>();
    private final Map<String, JSONObject> byId = new HashMap<>();
    private final List<JSONObject> accounts = new ArrayList<>();
    private final B0t1j0MCrypt mcrypt = new B0t1j0MCrypt();
    private final String www;

    /** Starts the stand-in unless one already answers on this machine (each sandbox asks again). */
    public static synchronized void ensureStarted() throws Exception {
        try {
            HttpURLConnection ping = (HttpURLConnection) new URL("http://127.0.0.1/ping").openConnection(Proxy.NO_PROXY);
            ping.setConnectTimeout(2000);
            if (ping.getResponseCode() == 200) {
                return;
            }
        } catch (IOException notRunning) {
        }
        BackendStub stub = new BackendStub();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : Arrays.asList(http, https)) {
            server.createContext("/", stub);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/backend/service.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    BackendStub() throws Exception {
        JSONObject data = new JSONObject(new String(resource("/backend.json"), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("files");
        for (int i = 0; i < list.length(); i++) {
            JSONObject file = list.getJSONObject(i);
            files.add(file);
            byId.put(file.getString("id"), file);
        }
        JSONArray users = data.getJSONArray("accounts");
        for (int i = 0; i < users.length(); i++) {
            accounts.add(users.getJSONObject(i));
        }
        String host = "www.example";
        for (String name : new String(Files.readAllBytes(Paths.get(System.getProperty("jdk.net.hosts.file"))), StandardCharsets.UTF_8).split("\\s+")) {
            if (name.startsWith("www.")) {
                host = name;
            }
        }
        www = host;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] parts = path.split("/");
        if (unreadable && !path.equals("/ping")) {
            html(exchange, "<html><body>Internal Server Error</body></html>");
            return;
        }
        try {
            switch (parts.length == 0 ? "" : parts[parts.length - 1]) {
                case "ping":
                    send(exchange, 200, "text/plain", "pong".getBytes(StandardCharsets.UTF_8));
                    return;
                case "smartfilelist.php":
                    String source = form.getOrDefault("source", "");
                    String field = "filetype".equals(form.get("type")) ? "ext" : "cat";
                    json(exchange, page(f -> f.optString(field).equals(source), form.get("p")));
                    return;
                case "search4shared.php":
                    String q = form.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                    json(exchange, page(f -> !q.isEmpty() && f.optString("name").toLowerCase(Locale.ROOT).contains(q), form.get("p")));
                    return;
                case "recentlist.php":
                    json(exchange, recent());
                    return;
                case "smart_view_file.php":
                    json(exchange, viewFile(decrypt(form.get("id"))));
                    return;
                case "transload.php":
                    json(exchange, transload(form.getOrDefault("url", "")));
                    return;
                case "signup.php":
                    json(exchange, signup(form));
                    return;
                case "getAllItems.php":
                    json(exchange, userFiles(decrypt(form.get("username")), decrypt(form.get("password"))));
                    return;
                case "tos.php":
                    json(exchange, ok().put("data", new String(resource("/tos.html"), StandardCharsets.UTF_8)));
                    return;
                default:
                    content(exchange, path, parts);
            }
        } catch (Exception e) {
            json(exchange, error("Bad request"));
        }
    }

    private JSONObject page(Predicate<JSONObject> match, String p) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject file : files) {
            if (match.test(file)) {
                found.add(file);
            }
        }
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = p == null ? 1 : Integer.parseInt(p);
        if (found.isEmpty() || page < 1 || page > pages) {
            return error("Sorry, no file found");
        }
        return ok().put("pagenumber", String.valueOf(page)).put("pagestotal", String.valueOf(pages))
                .put("data", items(found.subList((page - 1) * PAGE_SIZE, Math.min(found.size(), page * PAGE_SIZE))));
    }

    private JSONObject recent() throws Exception {
        List<JSONObject> sorted = new ArrayList<>(files);
        sorted.sort(Comparator.comparing((JSONObject f) -> f.optString("date")).reversed());
        return ok().put("data", items(sorted.subList(0, Math.min(20, sorted.size()))));
    }

    private static JSONArray items(List<JSONObject> list) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject file : list) {
            data.put(new JSONObject().put("id", file.getString("id")).put("name", file.getString("name")).put("ext", file.getString("ext")));
        }
        return data;
    }

    private JSONObject viewFile(String id) throws Exception {
        JSONObject file = byId.get(id);
        if (file == null) {
            return error("File not found");
        }
        JSONObject out = ok().put("name", file.getString("name")).put("date", file.getString("date"))
                .put("size", String.valueOf(file.getLong("size"))).put("cat", file.getString("cat"))
                .put("ext", file.getString("ext")).put("downloadCount", String.valueOf(file.getInt("hits")))
                .put("OriLink", pageLink(file));
        if (file.has("id3")) {
            out.put("ID3", file.getJSONObject("id3"));
        }
        if (file.has("exif")) {
            out.put("ExifInfo", file.getJSONObject("exif"));
        }
        if (file.optBoolean("picture")) {
            out.put("smallImageLink", FILES + "/thumb/" + id + ".png");
        }
        if (!file.optBoolean("removed")) {
            String link = FILES + "/download/" + id + "/" + URLEncoder.encode(file.getString("name"), "UTF-8").replace("+", "%20");
            out.put("stream", B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(link)));
        }
        return out;
    }

    private String pageLink(JSONObject file) throws Exception {
        String name = file.getString("name");
        return "http://" + www + "/file/" + file.getString("id") + "/" + URLEncoder.encode(name.substring(0, name.lastIndexOf('.')), "UTF-8") + ".htm";
    }

    private JSONObject transload(String url) throws Exception {
        Matcher m = Pattern.compile("^https?://[^/]+/file/([^/]+)/").matcher(url);
        if (m.find() && byId.containsKey(m.group(1))) {
            return ok().put("id", B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(m.group(1))));
        }
        return error("Transload failed: <b>" + url.replace("<", "&lt;") + "</b> is not a file page of the service");
    }

    private synchronized JSONObject signup(Map<String, String> form) throws Exception {
        String email = decrypt(form.get("username"));
        String password = decrypt(form.get("password"));
        String confirm = decrypt(form.get("confirmpass"));
        String first = decrypt(form.get("firstname"));
        String last = decrypt(form.get("lastname"));
        if (email.isEmpty() || password.isEmpty() || first.isEmpty() || last.isEmpty()) {
            return error("All fields must be filled");
        }
        if (!password.equals(confirm)) {
            return error("Password and confirm password differ");
        }
        if (account(email) != null) {
            return error("The email " + email + " is already registered");
        }
        // A new account is kept only in this process's memory and is gone once the JVM stops,
        // unlike the service, which keeps it.
        accounts.add(new JSONObject().put("email", email).put("password", password)
                .put("firstname", first).put("lastname", last).put("files", new JSONArray()));
        return ok().put("msg", "Signup success");
    }

    private synchronized JSONObject userFiles(String email, String password) throws Exception {
        JSONObject user = account(email);
        if (user == null || !user.getString("password").equals(password)) {
            return error("Wrong email or password");
        }
        JSONArray data = new JSONArray();
        JSONArray owned = user.getJSONArray("files");
        for (int i = 0; i < owned.length(); i++) {
            JSONObject file = byId.get(owned.getString(i));
            data.put(new JSONObject().put("id", String.valueOf(i + 1)).put("fileid", file.getString("id"))
                    .put("link", pageLink(file)).put("name", file.getString("name"))
                    .put("size", String.valueOf(file.getLong("size"))).put("ext", file.getString("ext")));
        }
        return ok().put("data", data);
    }

    private JSONObject account(String email) throws Exception {
        for (JSONObject user : accounts) {
            if (user.getString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Pages and bytes: embed pages, file pages, thumbnails and covers, downloads, previews, streams, the ad. */
    private void content(HttpExchange exchange, String path, String[] parts) throws Exception {
        String key = path.startsWith("/web/embed/") ? parts[parts.length - 1] : parts.length > 2 ? parts[2] : "";
        JSONObject file = byId.get(key.replaceAll("\\..*$", ""));
        String id = file == null ? null : file.getString("id");
        String ext = file == null ? "" : file.getString("ext");
        if (path.startsWith("/web/embed/audio/file/") && file != null && Arrays.asList("mp3", "m4a", "ogg").contains(ext)) {
            String html = "<html><body><input type=\"hidden\" class=\"jsPreviewUrl\" value=\"" + FILES + "/preview/" + id + "." + ext + "\">";
            if (file.optBoolean("cover")) {
                html += "<input type=\"hidden\" class=\"jsSmallCoverUrl\" value=\"" + FILES + "/cover/" + id + "/small.png\">"
                        + "<input type=\"hidden\" class=\"jsBigCoverUrl\" value=\"" + FILES + "/cover/" + id + "/big.png\">";
            }
            html(exchange, html + "</body></html>");
        } else if (path.startsWith("/web/embed/file/") && file != null && "video".equals(file.getString("cat"))) {
            html(exchange, "<html><body><div id=\"player\"></div><script>player.setup({file:\"" + FILES + "/stream/" + id + "." + ext + "\"});</script></body></html>");
        } else if (path.startsWith("/file/") && file != null) {
            html(exchange, "<html><body><h1>" + file.getString("name") + "</h1></body></html>");
        } else if ((path.startsWith("/thumb/") || path.startsWith("/cover/")) && file != null) {
            // Every thumbnail and every cover, small or big, is the same bundled image whatever
            // the file, where the service gives each file its own picture.
            send(exchange, 200, "image/png", resource("/thumb.png"));
        } else if ((path.startsWith("/download/") || path.startsWith("/preview/") || path.startsWith("/stream/")) && file != null && !file.optBoolean("removed")) {
            fileBytes(exchange, file);
        } else if (path.equals("/")) {
            html(exchange, "<html><body><p>Advertisement</p></body></html>");
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void fileBytes(HttpExchange exchange, JSONObject file) throws Exception {
        long size = file.getLong("size");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // The body is the file's name and a newline, repeated with the last copy cut short, until
        // exactly the file's size field is sent, so a download, preview or stream has the right
        // length but not the file's content, unlike the service, which sends the stored file.
        exchange.sendResponseHeaders(200, size);
        byte[] chunk = (file.getString("name") + "\n").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, left));
            }
        }
    }

    private String decrypt(String hex) throws Exception {
        return new String(mcrypt.decrypt(hex), StandardCharsets.UTF_8);
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("error", "false", "msg", ""));
    }

    private static JSONObject error(String msg) {
        return new JSONObject(Map.of("error", "true", "msg", msg));
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
