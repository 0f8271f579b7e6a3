// Stand-in for the app's own server (the real one is not to be had): a small working replacement, data in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The server: one dispatch map path -> handler, the shared data (companies, users, SMS codes) and the
 * helpers the handlers use (parameters, replies, session lookup, stored uploads). Each API part of
 * API.md installs its handlers from its own class (see {@link Accounts}).
 */
public class Server {
    public static final String API = "/api/v2.3/";

    /** Answers one path; what it returns goes out as JSON, a {@link Raw} as it is. */
    public interface Handler { Object handle(Req q) throws Exception; }

    /** One request: its parameters from query string, urlencoded / multipart form or JSON body. */
    public static class Req {
        public String path, host;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, List<Part>> files = new HashMap<>();
        public JsonObject json;

        /** The parameter, "" when absent. */
        public String get(String name) { return p.containsKey(name) ? p.get(name) : ""; }

        /** The first file sent under that name, or null. */
        public Part file(String name) { return files.containsKey(name) ? files.get(name).get(0) : null; }
    }

    /** A part of a multipart body that carried a file. */
    public static class Part {
        public final String filename;
        public final byte[] bytes;

        Part(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    /** A reply that is not JSON: a file, a picture, a page. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Raw text(int status, String text) {
            return new Raw(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Thrown by a handler to answer {code, status, message} with that code. */
    public static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    public static class Company {
        public final int id;
        public final String code, name;

        Company(int id, String code, String name) { this.id = id; this.code = code; this.name = name; }
    }

    public static class User {
        public int id;
        public String phone, username, nickname, password, avatar = "", openid = "", sessionid = "";
        public Company company;
    }

    final Map<String, Handler> routes = new HashMap<>();
    public final List<User> users = new ArrayList<>();
    /** Enterprise code -> company. */
    public final Map<String, Company> companies = new LinkedHashMap<>();
    /** The companies' picture-texts, videos and lives, oldest first (see {@link Feed}). */
    final List<Feed.Item> items = new ArrayList<>();
    /** The next id of an item, a channel or a personal live: none two share one. */
    int nextId = 1;
    /** The companies' columns (see {@link PicTexts}). */
    final List<PicTexts.Column> columns = new ArrayList<>();
    /** Phone -> the last SMS code issued for it. */
    final Map<String, String> codes = new HashMap<>();
    final Random random = new Random();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final File dir;
    private int nextFile = 1;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static Server start(int port) throws IOException { return new Server(port); }

    private Server(int port) throws IOException {
        dir = Files.createTempDirectory("stubserver").toFile();
        new Accounts(this).install();
        new Feed(this).install();
        new PicTexts(this).install();
        new Positions(this).install();
        new Videos(this).install();
        new Lives(this).install();
        new Activities(this).install();
        route("/files/", this::file);
        route("/img/", this::image);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    /** The SMS code last issued for a phone (the one printed on the console), or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running. Base URL for the app: http://127.0.0.1:" + s.port() + API);
    }

    // ---- dispatch ----

    /** An API call: Constants.BASIC_URL + name. */
    void api(String name, Handler h) { routes.put(API + name, h); }

    /** A path, or with a trailing '/' every path under it. */
    void route(String path, Handler h) { routes.put(path, h); }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        String path = ex.getRequestURI().getPath();
        try {
            Req q = read(ex);
            Handler h = routes.get(path);
            if (h == null) h = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
            if (h == null) {
                out = Raw.text(404, "no such path: " + path);
            } else {
                synchronized (this) {
                    out = h.handle(q);
                }
            }
        } catch (Fail f) {
            out = reply(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(500, "服务器错误: " + e, null);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " -> "
                + (out instanceof Map ? ((Map<?, ?>) out).get("code") : raw.status));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        ex.getResponseBody().write(raw.bytes);
        ex.close();
    }

    // ---- parameters ----

    private Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.path = ex.getRequestURI().getPath();
        q.host = ex.getRequestHeaders().getFirst("Host");
        if (q.host == null) q.host = "127.0.0.1:" + port();
        form(q, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            multipart(q, body, ex.getRequestHeaders().getFirst("Content-Type"));
        } else if (type.contains("json") || text.trim().startsWith("{")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            q.json = o;
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                q.p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            form(q, text);
        }
        return q;
    }

    private static void form(Req q, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            q.p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Parts with a filename go to q.files, the others to q.p. */
    private static void multipart(Req q, byte[] body, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') {
                break; // "--boundary--" closes the body
            }
            start += 2; // CRLF after the boundary line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    List<Part> l = q.files.get(name.group(1));
                    if (l == null) q.files.put(name.group(1), l = new ArrayList<>());
                    l.add(new Part(file.group(1), content));
                } else {
                    q.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- replies ----

    /** {"code", "status", "message", "result"} with code == status. */
    public static Map<String, Object> reply(int code, String message, Object result) {
        return map("code", code, "status", code, "message", message, "result", result);
    }

    public static Map<String, Object> ok(String message, Object result) { return reply(200, message, result); }

    public static Map<String, Object> ok(Object result) { return ok("成功", result); }

    /** Use as {@code throw fail(400, "...")}. */
    public static Fail fail(int code, String message) { return new Fail(code, message); }

    /** An ordered JSON object from key, value, key, value ... */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- data ----

    /** The user of q's sessionid; 300 when it is unknown or expired (replaced by a newer login). */
    public User user(Req q) {
        String sid = q.get("sessionid");
        User u = find(v -> !sid.isEmpty() && sid.equals(v.sessionid));
        if (u == null) throw fail(300, "登录已过期，请重新登录");
        return u;
    }

    public User find(Predicate<User> p) {
        for (User u : users) if (p.test(u)) return u;
        return null;
    }

    public User byPhone(String phone) { return find(u -> u.phone.equals(phone)); }

    public User byOpenid(String openid) { return find(u -> !openid.isEmpty() && openid.equals(u.openid)); }

    /** The company of an enterprise code, made on first use ("" is the experience accounts' company). */
    public Company company(String code) {
        Company c = companies.get(code);
        if (c == null) {
            c = new Company(companies.size() + 1, code, code.isEmpty() ? "体验企业" : "企业 " + code);
            companies.put(code, c);
        }
        return c;
    }

    // ---- files ----

    /** A URL of this stand-in as the client reached it. */
    public String url(Req q, String path) { return "http://" + q.host + path; }

    /** Stores an uploaded file and returns the URL it is served back at. */
    public String save(Req q, Part f) throws IOException {
        int dot = f.filename.lastIndexOf('.');
        String name = (nextFile++) + (dot < 0 ? "" : f.filename.substring(dot));
        Files.write(new File(dir, name).toPath(), f.bytes);
        return url(q, "/files/" + name);
    }

    private Object file(Req q) throws IOException {
        File f = new File(dir, q.path.substring("/files/".length()));
        if (!f.isFile()) return Raw.text(404, "not found");
        String type = URLConnection.guessContentTypeFromName(f.getName());
        return new Raw(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    /** /img/<anything>.png: a plain square picture in a colour of its name (head pictures, logos). */
    private Object image(Req q) throws IOException {
        int rgb = Color.HSBtoRGB((q.path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, rgb);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String newId() { return UUID.randomUUID().toString().replace("-", ""); }
}
