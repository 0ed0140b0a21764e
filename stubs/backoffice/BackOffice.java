/*
 * Stand-in for the app's back office (not available here): the API, back-office and data hosts of
 * MainApp (sync_url_api, sync_urlbackoffice, sync_url_data) in one small HTTP server on 127.0.0.1.
 * It answers the routes the app calls, each computed from its Store (users, driver and sync
 * commands, forms, rows with updated_on, files) and writes what it receives into that Store.
 */
package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackOffice {
    /** Path of the API host's routes (MainApp.sync_url_api). */
    private static final String API = "/modules/gabarit/api/app/";

    private final ServerSocket socket;
    private final Store store;

    private BackOffice(ServerSocket socket, Store store) {
        this.socket = socket;
        this.store = store;
    }

    /** Starts the server on 127.0.0.1:port; it serves storeDir and writes what it receives there. */
    public static BackOffice start(int port, File storeDir) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        BackOffice bo = new BackOffice(socket, new Store(storeDir));
        Thread accept = new Thread(bo::serve, "backoffice");
        accept.setDaemon(true);
        accept.start();
        return bo;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The store folder (users.json, config/, rows/, files/, crash/). */
    public File store() {
        return store.dir;
    }

    // ---- HTTP ----------------------------------------------------------------------------------
    // A plain HTTP/1.1 server, one request per connection: the app's data URLs are built as
    // base + "/api/...", and a request target starting with "//" is refused by the JDK's HttpServer.

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> exchange(s), "backoffice-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void exchange(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = line(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = body(in, headers);
            Reply reply;
            try {
                Req req = request(request.length > 1 ? request[1] : "/", headers.get("content-type"), body,
                        c.getInetAddress().getHostAddress());
                // tiles touch no store: they are drawn outside the store's lock
                reply = req.path.startsWith("/tiles/") ? tile(req) : route(req);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One header line, without its CRLF; "" at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) if (b != '\r') buf.write(b);
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The request body: Content-Length bytes, or the chunks of a chunked body. */
    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) copy(in, buf, size);
            while (!line(in).isEmpty()) { /* trailers */ }
        } else if (headers.containsKey("content-length")) {
            copy(in, buf, Integer.parseInt(headers.get("content-length")));
        }
        return buf.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
        byte[] b = new byte[8192];
        for (int n; size > 0 && (n = in.read(b, 0, Math.min(b.length, size))) > 0; size -= n) out.write(b, 0, n);
    }

    /** One request: query parameters, multipart or urlencoded fields, file parts, JSON body. */
    private static final class Req {
        String path;
        String remote;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json = new JsonObject();

        /** The query parameter, else the form field, else the JSON body member; "" when absent. */
        String param(String key) {
            if (query.containsKey(key)) return query.get(key);
            if (fields.containsKey(key)) return fields.get(key);
            return Store.str(json, key);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=UTF-8", Store.COMPACT.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", new byte[0]);
    }

    private static Req request(String target, String contentType, byte[] body, String remote) throws IOException {
        Req r = new Req();
        int q = target.indexOf('?');
        r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        if (q >= 0) decodeForm(target.substring(q + 1), r.query);
        r.remote = remote;
        String type = String.valueOf(contentType).toLowerCase(Locale.ROOT);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (type.startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.fields);
        } else {
            JsonElement e = Store.parse(new String(body, StandardCharsets.UTF_8));
            if (e != null && e.isJsonObject()) r.json = e.getAsJsonObject();
        }
        return r;
    }

    private static void decodeForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to fields, parts with a filename to files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int from = headEnd + 4;
                int to = Math.max(from, next - 2); // the part ends with CRLF before the delimiter
                byte[] content = java.util.Arrays.copyOfRange(body, from, to);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (head.contains("filename=")) r.files.put(name.group(1), content);
                    else r.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private synchronized Reply route(Req r) throws IOException {
        if (r.path.startsWith(API)) {
            switch (r.path.substring(API.length())) {
                case "login.php": return login(r);
                case "regid_add.php": return regidAdd(r);
                case "get_form.php": return getForm(r);
                case "sync_get.php": return syncGet(r);
                case "askdownload.php": return askDownload(r);
                case "final_synth.php": return finalSynth(r);
                case "sync_put.php": return syncPut(r);
                case "itinerary.php": return itinerary(r);
                case "nominatim.php": return nominatim(r);
                case "get_latlngip.php": return latLngIp(r);
                case "google_connect.php": return googleConnect(r);
                case "google_facebook_connect.php": return facebookConnect(r);
                case "create_account.php": return createAccount(r);
                case "report_crash.php": return reportCrash(r);
                default: return notFound();
            }
        }
        switch (r.path) {
            case "/acces/api/sql/file/upload.php": return upload(r);
            case "/api/sql/file/download_file.php": return downloadFile(r);
            case "/api/sql/file/image_by_id.php": return imageById(r);
            default: return notFound();
        }
    }

    /**
     * /tiles/z/x/y.png: the map's tile source (SRC_MAP); a tile server is a renderer, so each tile is a
     * plain 256 px square whose shade alternates like a checkerboard, computed from z, x and y.
     */
    private Reply tile(Req r) throws IOException {
        Matcher m = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(r.path);
        if (!m.matches()) return notFound();
        long x = Long.parseLong(m.group(2)), y = Long.parseLong(m.group(3));
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor((x + y) % 2 == 0 ? new java.awt.Color(0xE8, 0xF0, 0xD8) : new java.awt.Color(0xD8, 0xE4, 0xC8));
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ---- login and device ----------------------------------------------------------------------

    /** login.php: login + pwd checked against users.json. */
    private Reply login(Req r) throws IOException {
        JsonObject user = store.user("login", r.param("login"));
        if (user == null || !Store.str(user, "password").equals(r.param("pwd"))) return refused();
        return loggedIn(user);
    }

    /** google_connect.php: the Google account's e-mail must be a user's. */
    private Reply googleConnect(Req r) throws IOException {
        JsonObject user = store.user("email", r.param("getEmail"));
        return user == null ? refused() : loggedIn(user);
    }

    /** google_facebook_connect.php: rows as sync_put sends them; the first row's getEmail. */
    private Reply facebookConnect(Req r) throws IOException {
        List<JsonObject> rows = received(r);
        JsonObject user = rows.isEmpty() ? null : store.user("email", Store.str(rows.get(0), "getEmail"));
        if (user == null) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "true");
            o.addProperty("text_for_toast", "Compte inconnu");
            return json(o);
        }
        return loggedIn(user);
    }

    /**
     * create_account.php (a form template's api_url, posted by RecordMeWebAndGoToActivity): the
     * record in data_to_post (id, login, motdepasse, nom, prenom) becomes a user and its LOGIN row;
     * the answer asks the phone to store that row and to take its id as the logged-in user.
     */
    private Reply createAccount(Req r) throws IOException {
        JsonElement sent = Store.parse(r.param("data_to_post"));
        JsonObject rec = sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
        String login = Store.str(rec, "login");
        JsonObject o = new JsonObject();
        if (login.isEmpty() || Store.str(rec, "motdepasse").isEmpty() || store.user("login", login) != null) {
            o.addProperty("error", "true");
            o.addProperty("text_for_toast", login.isEmpty() ? "Identifiant manquant" : store.user("login", login) != null
                    ? "Identifiant déjà utilisé" : "Mot de passe manquant");
            return json(o);
        }
        String id = Store.str(rec, "id").isEmpty() ? newId() : Store.str(rec, "id");
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("login", login);
        user.addProperty("password", Store.str(rec, "motdepasse"));
        user.addProperty("email", "");
        JsonElement users = store.read(new File(store.dir, "users.json"));
        JsonArray list = users != null && users.isJsonArray() ? users.getAsJsonArray() : new JsonArray();
        list.add(user);
        store.write(new File(store.dir, "users.json"), list);
        JsonObject row = new JsonObject();
        for (String c : store.columns("LOGIN")) row.addProperty(c, c.equals("motdepasse") ? "" : Store.str(rec, c));
        row.addProperty("id", id);
        row.addProperty("type_login", "[\"agent\"]");
        row.addProperty("created_on", Store.now());
        row.addProperty("updated_on", Store.now());
        row.addProperty("deleted_on", "");
        store.upsert("LOGIN", java.util.Collections.singletonList(row));
        o.addProperty("error", "false");
        o.addProperty("text_for_toast", "Compte créé");
        o.addProperty("put_pref_key", "id_selected_LOGIN");
        o.addProperty("put_pref_value", id);
        o.addProperty("insert_tbl", "LOGIN");
        o.add("insert_obj", shape(row, store.columns("LOGIN")));
        return json(o);
    }

    /** Code 22 with the user's LOGIN row (no password: the row store holds none). */
    private Reply loggedIn(JsonObject user) throws IOException {
        String id = Store.str(user, "id");
        JsonObject o = new JsonObject();
        o.addProperty("error", "false");
        o.addProperty("id", id);
        o.addProperty("Code", "22");
        o.add("data_user", shape(store.row("LOGIN", id), store.columns("LOGIN")));
        return json(o);
    }

    private static Reply refused() {
        JsonObject o = new JsonObject();
        o.addProperty("id", "");
        o.addProperty("Code", "0");
        return json(o);
    }

    /** regid_add.php: upserts the device in HARDWARE (id = android_id) and answers its id. */
    private Reply regidAdd(Req r) throws IOException {
        String id = r.param("android_id").isEmpty() ? newId() : r.param("android_id");
        JsonObject hw = store.row("HARDWARE", id);
        if (hw == null) {
            hw = new JsonObject();
            hw.addProperty("id", id);
            hw.addProperty("created_on", Store.now());
        }
        String[][] fields = {{"regid", "regid"}, {"model", "model"}, {"device", "device"}, {"SDK_INT", "SDK_INT"},
                {"app_version", "app_version"}, {"app_version_code", "app_code"}, {"os_version", "os_version"},
                {"product", "product"}, {"ip_address", "ip"}, {"_id_login", "id_user"}};
        for (String[] f : fields) hw.addProperty(f[0], r.param(f[1]));
        hw.addProperty("updated_on", Store.now());
        hw.addProperty("deleted_on", "");
        store.upsert("HARDWARE", java.util.Collections.singletonList(hw));
        JsonObject o = new JsonObject();
        o.addProperty("id_hardware", id);
        return json(o);
    }

    // ---- sync in -------------------------------------------------------------------------------

    /** get_form.php: the driver (command + table list), a table's form, or a json table's data. */
    private Reply getForm(Req r) throws IOException {
        String table = r.param("tbl_name");
        if (!table.equals("driver")) {
            JsonArray config = store.config(table + "_" + r.param("tbl_type"));
            return config == null ? notFound() : json(config);
        }
        String mode = syncCommand(r.param("sync_type"), r.param("_id_login"), r.param("_id_session"));
        JsonArray command = new JsonArray();
        for (JsonObject node : Store.children(store.config("sync_command_data"))) {
            if (Store.str(Store.data(node), "name").equals(mode)) command.add(node);
        }
        JsonArray children = new JsonArray();
        for (JsonObject node : Store.children(store.config("driver_data"))) children.add(node);
        JsonObject driver = new JsonObject();
        driver.add("command", command);
        driver.add("children", children);
        JsonArray out = new JsonArray();
        out.add(driver);
        return json(out);
    }

    /** Name of the sync_command row for this sync: by sync type, known user and session. */
    private String syncCommand(String syncType, String idLogin, String idSession) throws IOException {
        switch (syncType) {
            case "out": return "out_login";
            case "dl_in": return "dl_in";
            case "sync_in_chassis_reserve": return "init_login_session";
            default:
                if (store.user("id", idLogin) == null) return "init";
                return idSession.isEmpty() ? "init_login" : "init_login_session";
        }
    }

    /**
     * sync_get.php: the live rows of the table (deleted_on empty; of the session when one is given
     * and the table has _id_session) that the client lacks or holds with an older updated_on, and
     * in data_remove the client's ids that are not live here, but those it has not sent yet (sended "0").
     */
    private Reply syncGet(Req r) throws IOException {
        String table = r.param("tbl_name");
        List<String> cols = store.columns(table);
        if (cols.isEmpty()) return notFound();
        String session = cols.contains("_id_session") ? r.param("_id_session") : "";
        Map<String, String> client = clientIds(r.param("ids"), "updated_on");
        JsonArray data = new JsonArray();
        Set<String> live = new HashSet<>();
        for (JsonObject row : store.rows(table)) {
            if (!Store.str(row, "deleted_on").isEmpty()) continue;
            if (!session.isEmpty() && !session.equals(Store.str(row, "_id_session"))) continue;
            String id = Store.str(row, "id");
            live.add(id);
            String held = client.get(id);
            if (held == null || held.compareTo(Store.str(row, "updated_on")) < 0) data.add(shape(row, cols));
        }
        JsonArray remove = new JsonArray();
        Map<String, String> sended = clientIds(r.param("ids"), "sended");
        for (String id : client.keySet()) if (!live.contains(id) && !sended.get(id).equals("0")) remove.add(id);
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("data_remove", remove);
        o.addProperty("data_count", data.size());
        o.addProperty("remove_count", remove.size());
        return json(o);
    }

    /** askdownload.php: the T_file rows whose file is here and that the client lacks or holds older. */
    private Reply askDownload(Req r) throws IOException {
        String fileTable = r.param("tbl_name");
        String table = fileTable.replaceAll("_file$", "");
        String session = r.param("_id_session");
        Map<String, String> client = clientIds(r.param("ids"), "updated_on");
        JsonArray data = new JsonArray();
        for (JsonObject row : store.rows(fileTable)) {
            String id = Store.str(row, "id");
            File f = store.file(table, id + "." + Store.str(row, "ext"));
            if (!Store.str(row, "deleted_on").isEmpty() || f == null || !f.isFile()) continue;
            if (!session.isEmpty() && !session.equals(Store.str(row, "_id_session"))) continue;
            String held = client.get(id);
            if (held != null && held.compareTo(Store.str(row, "updated_on")) >= 0) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "ext", "_id_session"}) o.addProperty(k, Store.str(row, k));
            o.addProperty("table_name", table);
            for (String k : new String[]{"width_file", "height_file", "updated_on"}) o.addProperty(k, Store.str(row, k));
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(o);
    }

    /** The client's "ids" (a JSON text [{id, updated_on, sended, ...}]) as id -> the value of field. */
    private static Map<String, String> clientIds(String ids, String field) {
        Map<String, String> map = new HashMap<>();
        JsonElement e = Store.parse(ids);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject()) map.put(Store.str(x.getAsJsonObject(), "id"), Store.str(x.getAsJsonObject(), field));
            }
        }
        return map;
    }

    /**
     * A row as the phone imports it: exactly the table's columns, in form order, as text; a row
     * held here counts as sent (sended "1") and live (deleted_on "").
     */
    private static JsonObject shape(JsonObject row, List<String> cols) {
        if (row == null) return null;
        JsonObject o = new JsonObject();
        for (String c : cols) {
            if (c.equals("sended")) o.addProperty(c, "1");
            else if (c.equals("deleted_on")) o.addProperty(c, "");
            else o.addProperty(c, Store.str(row, c));
        }
        return o;
    }

    /** download_file.php: the file db/id_ele.ext. */
    private Reply downloadFile(Req r) throws IOException {
        String ext = r.param("ext");
        File f = store.file(r.param("db"), r.param("id_ele") + "." + ext);
        if (f == null || !f.isFile()) return notFound();
        return new Reply(200, mime(ext), Files.readAllBytes(f.toPath()));
    }

    /**
     * image_by_id.php: the image of a db_file row, by id_image, or by id_ele (article_id) and
     * index (rank by pos); resized to width x height (one of them alone keeps the ratio) as PNG.
     */
    private Reply imageById(Req r) throws IOException {
        String table = r.param("db");
        JsonObject row = null;
        if (!r.param("id_image").isEmpty()) {
            row = store.row(table + "_file", r.param("id_image"));
        } else {
            List<JsonObject> images = new ArrayList<>();
            for (JsonObject x : store.rows(table + "_file")) {
                if (Store.str(x, "article_id").equals(r.param("id_ele")) && Store.str(x, "deleted_on").isEmpty()) images.add(x);
            }
            images.sort((a, b) -> Store.str(a, "pos").compareTo(Store.str(b, "pos")));
            int index = number(r.param("index"));
            if (index >= 0 && index < images.size()) row = images.get(index);
        }
        if (row == null) return notFound();
        String ext = Store.str(row, "ext");
        File f = store.file(table, Store.str(row, "id") + "." + ext);
        if (f == null || !f.isFile()) return notFound();
        BufferedImage img = ImageIO.read(f);
        int w = number(r.param("width")), h = number(r.param("height"));
        if (img == null || (w <= 0 && h <= 0)) return new Reply(200, mime(ext), Files.readAllBytes(f.toPath()));
        if (w <= 0) w = Math.max(1, img.getWidth() * h / img.getHeight());
        if (h <= 0) h = Math.max(1, img.getHeight() * w / img.getWidth());
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ---- sync out ------------------------------------------------------------------------------

    /** upload.php: stores the file part "image" as db_name/id_file.ext and its row in db_name_file. */
    private Reply upload(Req r) throws IOException {
        String table = r.param("db_name").isEmpty() ? r.param("table") : r.param("db_name");
        String id = r.param("id_file");
        byte[] content = r.files.get("image");
        File f = store.file(table, id + "." + r.param("ext_file"));
        JsonObject o = new JsonObject();
        if (f == null || content == null) {
            o.addProperty("id_file", "");
            return json(o);
        }
        JsonElement sent = Store.parse(r.param("json_file"));
        JsonObject row = sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
        row.addProperty("id", id);
        row.addProperty("ext", r.param("ext_file"));
        if (Store.str(row, "article_id").isEmpty()) row.addProperty("article_id", r.param("id_ele"));
        if (Store.str(row, "_id_session").isEmpty()) row.addProperty("_id_session", r.param("id_session"));
        if (Store.str(row, "_id_login").isEmpty()) row.addProperty("_id_login", r.param("_id_login"));
        if (!r.param("created_on_file").isEmpty()) row.addProperty("created_on", r.param("created_on_file"));
        row.addProperty("updated_on", r.param("updated_on_file").isEmpty() ? Store.now() : r.param("updated_on_file"));
        row.addProperty("sended", "1");
        row.addProperty("deleted_on", "");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        store.upsert(table + "_file", java.util.Collections.singletonList(row));
        o.addProperty("date", Store.now());
        o.addProperty("id_file", id);
        return json(o);
    }

    /**
     * sync_put.php: stores the received rows of tbl_name (body "data": JSON text or array), except
     * those older than the row held here, and answers the ids stored. A row sent without an id (the
     * uninstall report) is stored under a new id, as a database insert would.
     */
    private Reply syncPut(Req r) throws IOException {
        String table = r.param("tbl_name");
        JsonObject o = new JsonObject();
        if (table.isEmpty() || store.rowsFile(table) == null) {
            o.addProperty("error", "true");
            o.addProperty("text_for_toast", "Table manquante");
            return json(o);
        }
        List<JsonObject> keep = new ArrayList<>();
        JsonArray ids = new JsonArray();
        for (JsonObject row : received(r)) {
            String id = Store.str(row, "id");
            if (id.isEmpty()) row.addProperty("id", id = newId());
            JsonObject held = store.row(table, id);
            if (held != null && Store.str(held, "updated_on").compareTo(Store.str(row, "updated_on")) > 0) continue;
            if (Store.str(row, "updated_on").isEmpty()) row.addProperty("updated_on", Store.now());
            row.addProperty("sended", "1");
            keep.add(row);
            ids.add(id);
        }
        store.upsert(table, keep);
        o.addProperty("error", "false");
        o.addProperty("tbl_name", table);
        o.add("ids", ids);
        o.addProperty("count", ids.size());
        return json(o);
    }

    /** The rows of the body's "data" member (a JSON text, as mymodel_upload sends it, or an array). */
    private static List<JsonObject> received(Req r) {
        JsonElement data = r.json.get("data");
        if (data != null && data.isJsonPrimitive()) data = Store.parse(data.getAsString());
        List<JsonObject> rows = new ArrayList<>();
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) if (e.isJsonObject()) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** final_synth.php: what the store holds for the session, counted per table. */
    private Reply finalSynth(Req r) throws IOException {
        String session = r.param("id_session");
        JsonObject tables = new JsonObject();
        for (String t : store.tables()) {
            int n = 0;
            for (JsonObject row : store.rows(t)) if (!session.isEmpty() && session.equals(Store.str(row, "_id_session"))) n++;
            if (n > 0) tables.addProperty(t, n);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id_session", session);
        o.addProperty("_id_login", r.param("_id_login"));
        o.addProperty("date", Store.now());
        o.add("session", store.row("SESSION", session));
        o.add("tables", tables);
        return json(o);
    }

    // ---- position ------------------------------------------------------------------------------

    /**
     * itinerary.php: a straight line from start to end ("lat,lng"), one step every 200 m (at most
     * 50), each with its distance and a French instruction. data = iti_tmp_user rows, data_pref =
     * the points as a JSON text.
     */
    private Reply itinerary(Req r) throws IOException {
        double[] a = latLng(r.param("start")), b = latLng(r.param("end"));
        JsonObject o = new JsonObject();
        if (a == null || b == null) {
            o.addProperty("error", "true");
            return json(o);
        }
        String id = r.param("id_selected_etape").isEmpty() ? newId() : r.param("id_selected_etape");
        double total = distance(a[0], a[1], b[0], b[1]);
        int steps = (int) Math.max(1, Math.min(50, Math.ceil(total / 200)));
        String heading = heading(a[0], a[1], b[0], b[1]);
        List<String> cols = store.columns(r.param("table_name"));
        JsonArray rows = new JsonArray(), points = new JsonArray();
        for (int i = 0; i <= steps; i++) {
            double lat = a[0] + (b[0] - a[0]) * i / steps, lng = a[1] + (b[1] - a[1]) * i / steps;
            long meters = Math.round(i == 0 ? 0 : total / steps);
            String text = i == 0 ? "Départ vers le " + heading + ", " + Math.round(total) + " m"
                    : i == steps ? "Arrivée" : "Continuer vers le " + heading + " sur " + meters + " m";
            JsonObject row = new JsonObject();
            row.addProperty("id", id + "_" + i);
            row.addProperty("lat", coordinate(lat));
            row.addProperty("lng", coordinate(lng));
            row.addProperty("pos", String.valueOf(i));
            row.addProperty("instruction_fr", text);
            row.addProperty("distance", String.valueOf(meters));
            row.addProperty("updated_on", Store.now());
            row.addProperty("deleted_on", "");
            rows.add(cols.isEmpty() ? row : shape(row, cols));
            JsonObject p = new JsonObject();
            p.addProperty("lat", coordinate(lat));
            p.addProperty("lng", coordinate(lng));
            points.add(p);
        }
        o.add("data", rows);
        o.addProperty("data_pref", Store.COMPACT.toJson(points));
        o.addProperty("id_selected", id);
        return json(o);
    }

    /** nominatim.php: the position written as an address (degrees, minutes, seconds). */
    private Reply nominatim(Req r) {
        double[] p = latLng(r.param("lat") + "," + r.param("lng"));
        JsonObject o = new JsonObject();
        o.addProperty("lat", r.param("lat"));
        o.addProperty("lon", r.param("lng"));
        String address = p == null ? "" : dms(p[0], "N", "S") + " " + dms(p[1], "E", "O");
        o.addProperty("display_name", address);
        o.addProperty("address", address);
        return json(o);
    }

    /** get_latlngip.php: the position configured in settings.json. */
    private Reply latLngIp(Req r) throws IOException {
        JsonElement pos = store.settings().get("position");
        JsonObject p = pos != null && pos.isJsonObject() ? pos.getAsJsonObject() : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("ip", r.remote);
        o.addProperty("latitude", Store.str(p, "latitude"));
        o.addProperty("longitude", Store.str(p, "longitude"));
        return json(o);
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String coordinate(double v) {
        return String.format(Locale.ROOT, "%.6f", v);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Initial bearing from the first point to the second, as one of 8 French compass points. */
    private static String heading(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        String[] names = {"nord", "nord-est", "est", "sud-est", "sud", "sud-ouest", "ouest", "nord-ouest"};
        return names[(int) Math.round(((deg + 360) % 360) / 45) % 8];
    }

    /** 48.8566 -> 48°51'23.8"N */
    private static String dms(double v, String plus, String minus) {
        double a = Math.abs(v);
        int d = (int) a;
        int m = (int) ((a - d) * 60);
        double s = ((a - d) * 60 - m) * 60;
        return String.format(Locale.ROOT, "%d°%02d'%04.1f\"%s", d, m, s, v < 0 ? minus : plus);
    }

    // ---- crash reports -------------------------------------------------------------------------

    /** report_crash.php: stores the report's fields (form or JSON body) as crash/<date>-<n>.json. */
    private Reply reportCrash(Req r) throws IOException {
        JsonObject report = r.json.deepCopy();
        for (Map.Entry<String, String> f : r.fields.entrySet()) report.addProperty(f.getKey(), f.getValue());
        report.addProperty("received_on", Store.now());
        File f = store.crashFile();
        store.write(f, report);
        JsonObject o = new JsonObject();
        o.addProperty("id", f.getName());
        return json(o);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static int number(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.replaceAll("[a-zA-Z]", "")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    private static String mime(String ext) {
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "svg": return "image/svg+xml";
            case "mp4": return "video/mp4";
            case "json": return "application/json";
            default: return "application/octet-stream";
        }
    }
}
