/*
 * Stand-in for the app's back office (not available here): its data store. Plain JSON files in one
 * folder, read and written by BackOffice:
 *   users.json            credentials: [{"id":<LOGIN id>,"login","password","email"}]
 *   settings.json         {"position":{"latitude","longitude"}} (answer of get_latlngip.php)
 *   config/<name>.json    the config tables, same files and shape as the phone's config/ folder:
 *                         <T>_form.json, smartphone_data.json, param_smartphone_data.json,
 *                         sync_command_data.json (sync commands), driver_data.json (table list)
 *   rows/<T>.json         rows of each mysql table: [{"id",...,"updated_on","deleted_on"}]
 *   files/<T>/<id>.<ext>  files of the <T>_file rows (pictos, photos)
 *   crash/<date>-<n>.json crash reports received
 */
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Store {
    static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();

    final File dir;

    Store(File dir) {
        this.dir = dir;
    }

    // ---- files -------------------------------------------------------------------------------

    static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    JsonElement read(File f) throws IOException {
        if (!f.isFile()) return null;
        return parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    void write(File f, JsonElement e) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (PRETTY.toJson(e) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** A file of table T (files/T/name); null when a name is not a single path component. */
    File file(String table, String name) {
        if (!single(table) || !single(name)) return null;
        return new File(dir, "files/" + table + "/" + name);
    }

    private static boolean single(String s) {
        return !s.isEmpty() && !s.contains("/") && !s.contains("\\") && !s.equals(".") && !s.equals("..");
    }

    // ---- config tables (same shape as the phone's config/ files) -----------------------------

    /** config/name.json as an array, null when absent. */
    JsonArray config(String name) throws IOException {
        File f = new File(dir, "config/" + name + ".json");
        JsonElement e = single(name + ".json") ? read(f) : null;
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** The nodes of a config table: children of its first element. */
    static List<JsonObject> children(JsonArray config) {
        List<JsonObject> list = new ArrayList<>();
        if (config == null || config.size() == 0 || !config.get(0).isJsonObject()) return list;
        JsonElement c = config.get(0).getAsJsonObject().get("children");
        if (c != null && c.isJsonArray()) {
            for (JsonElement e : c.getAsJsonArray()) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject data(JsonObject node) {
        JsonElement d = node.get("data");
        return d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    /**
     * The columns of table T as the phone creates them from T_form.json: each field's name, or
     * name_<lg> for every language of the param row when the field is traduit. Empty when the
     * store has no form for T.
     */
    List<String> columns(String table) throws IOException {
        List<String> cols = new ArrayList<>();
        List<String> lgs = languages();
        for (JsonObject field : children(config(table + "_form"))) {
            String name = str(data(field), "name");
            if (name.isEmpty()) continue;
            if (str(data(field), "traduit").equals("true")) {
                for (String lg : lgs) add(cols, name + "_" + lg);
            } else {
                add(cols, name);
            }
        }
        return cols;
    }

    private static void add(List<String> list, String s) {
        if (!list.contains(s)) list.add(s);
    }

    /** fr and en (what the phone creates) plus the lg list of param_smartphone row bjGe8z6. */
    private List<String> languages() throws IOException {
        List<String> lgs = new ArrayList<>();
        lgs.add("fr");
        lgs.add("en");
        for (JsonObject node : children(config("param_smartphone_data"))) {
            if (!str(node.getAsJsonObject("attr"), "id").equals("bjGe8z6")) continue;
            JsonElement lg = data(node).get("lg");
            if (lg != null && lg.isJsonArray()) for (JsonElement e : lg.getAsJsonArray()) add(lgs, e.getAsString());
        }
        return lgs;
    }

    // ---- rows of the mysql tables --------------------------------------------------------------

    File rowsFile(String table) {
        return single(table + ".json") ? new File(dir, "rows/" + table + ".json") : null;
    }

    /** rows/T.json, empty when absent. */
    List<JsonObject> rows(String table) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        File f = rowsFile(table);
        JsonElement e = f == null ? null : read(f);
        if (e != null && e.isJsonArray()) {
            for (JsonElement r : e.getAsJsonArray()) if (r.isJsonObject()) list.add(r.getAsJsonObject());
        }
        return list;
    }

    JsonObject row(String table, String id) throws IOException {
        for (JsonObject r : rows(table)) if (str(r, "id").equals(id)) return r;
        return null;
    }

    /** Replaces the rows of the same id, appends the others, and writes rows/T.json. */
    void upsert(String table, List<JsonObject> received) throws IOException {
        List<JsonObject> rows = rows(table);
        for (JsonObject r : received) {
            int i = 0;
            while (i < rows.size() && !str(rows.get(i), "id").equals(str(r, "id"))) i++;
            if (i < rows.size()) rows.set(i, r); else rows.add(r);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(r);
        write(rowsFile(table), out);
    }

    /** Names of the tables that have rows (rows/*.json). */
    List<String> tables() {
        List<String> names = new ArrayList<>();
        File[] files = new File(dir, "rows").listFiles();
        if (files != null) {
            for (File f : files) if (f.getName().endsWith(".json")) names.add(f.getName().replaceAll("\\.json$", ""));
        }
        return names;
    }

    // ---- users and settings --------------------------------------------------------------------

    /** The users.json entry whose key equals value (value not empty), or null. */
    JsonObject user(String key, String value) throws IOException {
        JsonElement e = read(new File(dir, "users.json"));
        if (value.isEmpty() || e == null || !e.isJsonArray()) return null;
        for (JsonElement u : e.getAsJsonArray()) {
            if (u.isJsonObject() && str(u.getAsJsonObject(), key).equals(value)) return u.getAsJsonObject();
        }
        return null;
    }

    JsonObject settings() throws IOException {
        JsonElement e = read(new File(dir, "settings.json"));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A new file crash/<date>-<n>.json. */
    File crashFile() {
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File f;
        int n = 0;
        do {
            f = new File(dir, "crash/" + stamp + "-" + (n++) + ".json");
        } while (f.exists());
        return f;
    }

    // ---- values --------------------------------------------------------------------------------

    /** The member as text: "" when absent or null, JSON text when an object or array. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : COMPACT.toJson(e);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
