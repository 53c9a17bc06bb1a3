// Stand-in for the guide's web server (accounts, sessions, backups, promo codes), on 127.0.0.1 only.
package com.calvaza.server;

import com.calvaza.android.entity.City;
import com.calvaza.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Speaks the protocol of WebManager/WebService and BackupManager's upload: one address, the request
 * named by the "do" parameter. Replies are computed from what it holds; it never grants premium and
 * refuses every promo code. Start by hand: GuideServer [port]; tests: start(port) / stop().
 */
public class GuideServer implements HttpHandler {
    static final String EXPIRED = "!auth or expired sid";
    static final long SESSION_TTL_MS = 30 * 60 * 1000L;
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    static class Account {
        String name, email;
        byte[] salt, hash;
        // location id -> the latest backup of that city
        final Map<Integer, CityBackup> backups = new TreeMap<Integer, CityBackup>();
    }

    static class Session {
        Account user;
        long lastSeen;
    }

    static class CityBackup {
        JsonObject city;
        // item type (post_bookmarks, ...) -> that city's items
        final Map<String, JsonArray> items = new TreeMap<String, JsonArray>();
        final Map<String, byte[]> images = new TreeMap<String, byte[]>();
        long date;
    }

    private static HttpServer server;
    static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Mail the server would send (password recovery); nothing leaves the machine. */
    public static final List<String> outbox = new ArrayList<String>();
    private static final SecureRandom random = new SecureRandom();
    private static final Gson gson = new Gson();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GuideServer: http://127.0.0.1:" + port + "/inapp/index.php");
    }

    /** Starts on 127.0.0.1 (port 0 picks a free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new GuideServer());
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and forgets everything it held. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
        accounts.clear();
        sessions.clear();
        outbox.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, byte[]> p = readParams(ex);
        String action = text(p, "do");
        synchronized (GuideServer.class) {
            if ("authenticate".equals(action)) {
                String sid = token();
                Session s = new Session();
                s.lastSeen = System.currentTimeMillis();
                sessions.put(sid, s);
                reply(ex, json("status", "1", "sid", sid));
            } else if ("login".equals(action)) {
                login(ex, session(text(p, "sid")), text(p, "username"), text(p, "password"));
            } else if ("register".equals(action)) {
                register(ex, session(text(p, "sid")), text(p, "username"), text(p, "email"), text(p, "password"));
            } else if ("recover".equals(action)) {
                Session s = session(text(p, "sid"));
                Account a = s == null ? null : find(text(p, "username"));
                if (a != null)
                    outbox.add("To: " + a.email + "\nPassword reset code for " + a.name + ": " + token());
                reply(ex, json("status", s == null ? "-1" : a == null ? "0" : "1"));
            } else if ("logout".equals(action)) {
                Session s = session(text(p, "sid"));
                if (s != null)
                    s.user = null;
                reply(ex, json("status", s == null ? "-1" : "1"));
            } else if ("backup_list".equals(action)) {
                Account a = user(text(p, "sid"));
                if (a == null)
                    replyHeader(ex, json("status", "-1", "msg", EXPIRED), null, null);
                else if (a.backups.isEmpty())
                    replyHeader(ex, json("status", "2", "msg", "no backups"), null, null);
                else
                    replyHeader(ex, json("status", "1", "msg", "ok"), cityList(a.backups.values()).toString(), "application/json");
            } else if ("post_backup".equals(action)) {
                postBackup(ex, user(text(p, "sid")), p.get("file"));
            } else if ("backup_zip".equals(action)) {
                backupZip(ex, user(text(p, "sid")), text(p, "ids"));
            } else if ("promo".equals(action)) {
                // stands in for a licence check: no code is accepted
                reply(ex, json("status", "0", "msg", "promo code not accepted"));
            } else {
                reply(ex, json("status", "0", "msg", "unknown request"));
            }
        }
    }

    private void login(HttpExchange ex, Session s, String name, String password) throws IOException {
        Account a = s == null ? null : find(name);
        if (s == null) {
            reply(ex, json("status", -1, "msg", EXPIRED));
        } else if (a == null || password == null || !MessageDigest.isEqual(a.hash, hash(a.salt, password))) {
            reply(ex, json("status", 0, "msg", "invalid login or password"));
        } else {
            s.user = a;
            reply(ex, loginReply(a));
        }
    }

    private void register(HttpExchange ex, Session s, String name, String email, String password) throws IOException {
        if (s == null) {
            reply(ex, json("status", -1, "msg", EXPIRED));
        } else if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            reply(ex, json("status", 0, "msg", "missing field"));
        } else if (find(name) != null) {
            reply(ex, json("status", 2, "err", 1, "msg", "screen name taken"));
        } else if (find(email) != null) {
            reply(ex, json("status", 2, "err", 2, "msg", "email taken"));
        } else {
            Account a = new Account();
            a.name = name;
            a.email = email;
            a.salt = new byte[16];
            random.nextBytes(a.salt);
            a.hash = hash(a.salt, password);
            accounts.put(name.toLowerCase(), a);
            s.user = a;
            reply(ex, loginReply(a));
        }
    }

    /**
     * Keeps, for each city listed in the zip's json.txt, this upload as its latest backup: the items
     * whose pack_id is the city's location id and the images those items name.
     */
    private void postBackup(HttpExchange ex, Account a, byte[] zip) throws IOException {
        if (a == null || zip == null) {
            replyHeader(ex, json("status", "0", "msg", a == null ? EXPIRED : "no backup file"), null, null);
            return;
        }
        JsonObject content = null;
        Map<String, byte[]> images = new HashMap<String, byte[]>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String name = e.getName();
            if (name.equals("json.txt"))
                content = JsonParser.parseString(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8)).getAsJsonObject();
            else if (name.startsWith("images/") && !name.contains("..") && !e.isDirectory())
                images.put(name.substring(7), IOUtils.toByteArray(in));
        }
        if (content == null || !content.has("cities")) {
            replyHeader(ex, json("status", "0", "msg", "no json.txt in the backup"), null, null);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement c : content.getAsJsonArray("cities")) {
            int id = gson.fromJson(c, City.class).getLocationId();
            CityBackup b = new CityBackup();
            b.city = c.getAsJsonObject();
            b.date = now;
            for (Map.Entry<String, JsonElement> list : content.entrySet()) {
                if (list.getKey().equals("cities") || !list.getValue().isJsonArray())
                    continue;
                JsonArray mine = new JsonArray();
                for (JsonElement item : list.getValue().getAsJsonArray())
                    if (item.isJsonObject() && item.getAsJsonObject().has("pack_id")
                            && item.getAsJsonObject().get("pack_id").getAsInt() == id)
                        mine.add(item);
                b.items.put(list.getKey(), mine);
            }
            for (Map.Entry<String, byte[]> img : images.entrySet())
                if (referenced(b, img.getKey()))
                    b.images.put(img.getKey(), img.getValue());
            a.backups.put(id, b);
        }
        replyHeader(ex, json("status", "1", "msg", "ok", "bk_unix_date", "" + now), null, null);
    }

    /** Sends json.txt and images/ holding only the chosen cities. */
    private void backupZip(HttpExchange ex, Account a, String ids) throws IOException {
        List<CityBackup> chosen = new ArrayList<CityBackup>();
        if (a != null && ids != null)
            for (String id : ids.split(","))
                if (id.trim().matches("-?\\d+") && a.backups.containsKey(Integer.parseInt(id.trim())))
                    chosen.add(a.backups.get(Integer.parseInt(id.trim())));
        if (chosen.isEmpty()) {
            replyHeader(ex, json("status", "0", "msg", a == null ? EXPIRED : "no backup for the chosen cities"), null, null);
            return;
        }
        JsonObject content = new JsonObject();
        content.add("cities", cityList(chosen));
        Map<String, byte[]> images = new TreeMap<String, byte[]>();
        for (CityBackup b : chosen) {
            for (Map.Entry<String, JsonArray> list : b.items.entrySet()) {
                if (!content.has(list.getKey()))
                    content.add(list.getKey(), new JsonArray());
                content.getAsJsonArray(list.getKey()).addAll(list.getValue());
            }
            images.putAll(b.images);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("json.txt"));
        zip.write(content.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> img : images.entrySet()) {
            zip.putNextEntry(new ZipEntry("images/" + img.getKey()));
            zip.write(img.getValue());
        }
        zip.close();
        send(ex, json("status", "1", "msg", "ok"), bytes.toByteArray(), "application/zip");
    }

    /** Each city as the app sent it, with its backup's size in bytes and date. */
    private static JsonArray cityList(Iterable<CityBackup> backups) {
        JsonArray list = new JsonArray();
        for (CityBackup b : backups) {
            long size = 0;
            for (JsonArray items : b.items.values())
                for (JsonElement item : items)
                    size += item.toString().getBytes(StandardCharsets.UTF_8).length;
            for (byte[] img : b.images.values())
                size += img.length;
            JsonObject city = b.city.deepCopy();
            city.remove("selected"); // the sender's list selection, not part of the backup
            city.addProperty("data_size", "" + size);
            city.addProperty("bk_unix_date", "" + b.date);
            list.add(city);
        }
        return list;
    }

    private static boolean referenced(CityBackup b, String image) {
        for (JsonArray items : b.items.values())
            if (items.toString().contains(image))
                return true;
        return false;
    }

    private static JsonObject loginReply(Account a) {
        return json("status", 1, "msg", "ok", "screen_name", a.name, "user_premium", 0, "ur_premium_exp", "");
    }

    private static Session session(String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        long now = System.currentTimeMillis();
        if (s != null && now - s.lastSeen > SESSION_TTL_MS) {
            sessions.remove(sid);
            return null;
        }
        if (s != null)
            s.lastSeen = now;
        return s;
    }

    private static Account user(String sid) {
        Session s = session(sid);
        return s == null ? null : s.user;
    }

    /** By user name (any case) or by e-mail. */
    private static Account find(String nameOrEmail) {
        if (nameOrEmail == null)
            return null;
        Account a = accounts.get(nameOrEmail.toLowerCase());
        if (a != null)
            return a;
        for (Account b : accounts.values())
            if (b.email.equalsIgnoreCase(nameOrEmail))
                return b;
        return null;
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number)
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else
                o.addProperty((String) kv[i], (String) kv[i + 1]);
        }
        return o;
    }

    private static void reply(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, null, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The status goes in the X-WS header (one line of JSON), the body only where there is one. */
    private static void replyHeader(HttpExchange ex, JsonObject header, String body, String type) throws IOException {
        send(ex, header, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, JsonObject header, byte[] body, String type) throws IOException {
        if (header != null)
            ex.getResponseHeaders().add("X-WS", header.toString());
        if (type != null)
            ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            ex.getResponseBody().write(body);
        ex.close();
    }

    /** Query string plus a form-encoded or multipart body; a missing closing boundary is accepted. */
    private static Map<String, byte[]> readParams(HttpExchange ex) throws IOException {
        Map<String, byte[]> p = new LinkedHashMap<String, byte[]>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = IOUtils.toByteArray(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                int next = indexOf(body, delim, start);
                int end = next < 0 ? body.length : next;
                int headerEnd = indexOf(body, blank, start);
                if (headerEnd >= 0 && headerEnd < end) {
                    Matcher m = PART_NAME.matcher(new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1));
                    int contentEnd = end >= headerEnd + 6 && body[end - 2] == '\r' && body[end - 1] == '\n' ? end - 2 : end;
                    if (m.find())
                        p.put(m.group(1), Arrays.copyOfRange(body, headerEnd + 4, contentEnd));
                }
                pos = next;
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, byte[]> p) throws IOException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.put(key, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(Map<String, byte[]> p, String key) {
        return p.containsKey(key) ? new String(p.get(key), StandardCharsets.UTF_8).trim() : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
