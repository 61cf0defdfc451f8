/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's catalogue: every *.json file of the data directory, read once at start, plus the
 * text files under it (srt/, privacy/) read when asked for. Answers copy from it and never change it.
 */
public class Catalogue {

    private final File dir;
    private final Map<String, JSONObject> files = new HashMap<>();

    Catalogue(File dir) throws IOException {
        this.dir = dir;
        File[] jsons = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (jsons == null || jsons.length == 0) {
            throw new IOException("No catalogue in " + dir.getAbsolutePath());
        }
        for (File file : jsons) {
            try {
                files.put(file.getName().substring(0, file.getName().length() - 5),
                        new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException("Bad JSON in " + file.getName() + ": " + e.getMessage(), e);
            }
        }
    }

    /** The whole object of &lt;name&gt;.json (not a copy). */
    public JSONObject object(String name) {
        JSONObject object = files.get(name);
        if (object == null) {
            throw new IllegalStateException("Catalogue file missing: " + name + ".json");
        }
        return object;
    }

    /** The objects under "list" of &lt;name&gt;.json (not copies). */
    public List<JSONObject> list(String name) {
        JSONArray array = object(name).optJSONArray("list");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    /** The first object of the list whose key has the given number; null when there is none. */
    public JSONObject find(String name, String key, long value) {
        for (JSONObject item : list(name)) {
            if (item.has(key) && item.optLong(key) == value) {
                return item;
            }
        }
        return null;
    }

    /** A text file under the data directory (UTF-8); null when missing or outside it. */
    public String text(String folder, String fileName) {
        if (fileName == null || !fileName.matches("[A-Za-z0-9_.-]+") || fileName.startsWith(".")) {
            return null;
        }
        File file = new File(new File(dir, folder), fileName);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The names of the files in a folder of the data directory. */
    public List<String> names(String folder) {
        String[] names = new File(dir, folder).list();
        List<String> list = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                list.add(name);
            }
        }
        list.sort(null);
        return list;
    }

    /** A copy of an object without the given keys. */
    public static JSONObject copy(JSONObject source, String... without) throws JSONException {
        JSONObject copy = new JSONObject(source.toString());
        for (String key : without) {
            copy.remove(key);
        }
        return copy;
    }

    /** {"list": [...]} of the given objects. */
    public static JSONObject listOf(List<JSONObject> items) throws JSONException {
        return new JSONObject().put("list", new JSONArray(items));
    }

    /**
     * The text for a language from lines of "lang: text" (as the app's I18nSelector reads them):
     * the exact key, then the key of the language alone ("en" for "en_US"), then any key of that
     * language, then the default.
     */
    public static String best(String lines, String def, String lang) {
        Map<String, String> texts = new HashMap<>();
        for (String line : (lines == null ? "" : lines).split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && colon < line.length() - 1 && !line.substring(colon + 1).trim().isEmpty()) {
                texts.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        if (lang == null || lang.isEmpty()) {
            return def;
        }
        if (texts.containsKey(lang)) {
            return texts.get(lang);
        }
        String base = lang.split("[_-]")[0];
        if (texts.containsKey(base)) {
            return texts.get(base);
        }
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            if (entry.getKey().startsWith(base + "_") || entry.getKey().startsWith(base + "-")) {
                return entry.getValue();
            }
        }
        return def;
    }
}
