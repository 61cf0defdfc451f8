/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server.
 */
package gateway;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's base data: i18n, setting, versions, menu, tags, countries, keyboards, ads, regions,
 * privacy and disable, answered from the catalogue.
 */
public class Base {

    private final Gateway gateway;
    private final Catalogue catalogue;

    Base(Gateway gateway, Catalogue catalogue) {
        this.gateway = gateway;
        this.catalogue = catalogue;
    }

    void register(Map<String, Gateway.Handler> services) {
        services.put("i18n", request -> Catalogue.listOf(catalogue.list("i18n")));
        services.put("setting", request -> Catalogue.copy(catalogue.object("setting")));
        services.put("versions", this::versions);
        services.put("menu", this::menu);
        services.put("tags", request -> Catalogue.listOf(catalogue.list("tags")));
        services.put("countries", request -> Catalogue.listOf(catalogue.list("countries")));
        services.put("keyboards", request -> Catalogue.listOf(catalogue.list("keyboards")));
        services.put("ads", request -> Catalogue.listOf(catalogue.list("ads")));
        services.put("regions", this::regions);
        services.put("privacy", this::privacy);
        services.put("disable", request -> Catalogue.copy(catalogue.object("disable")));
    }

    /** Versions of the current release, of the requested type when one is given. */
    private JSONObject versions(Request request) throws Gateway.Refusal, JSONException {
        Long type = request.number("type");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject version : catalogue.list("versions")) {
            if (type == null || version.optLong("type") == type) {
                list.add(gateway.released(version));
            }
        }
        return Catalogue.listOf(list);
    }

    /**
     * Menus by type and seq, of the requested type when one is given (the app strips it before
     * sending), each named in the request's language (the app shows name as it comes).
     */
    private JSONObject menu(Request request) throws Gateway.Refusal, JSONException {
        Long type = request.number("type");
        String lang = request.lang().split("[_-]")[0];
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject menu : catalogue.list("menu")) {
            if (type == null || menu.optLong("type") == type) {
                String name = menu.optString(lang + "_name");
                list.add(name.isEmpty() ? menu : Catalogue.copy(menu).put("name", name));
            }
        }
        list.sort(Comparator.comparingInt((JSONObject menu) -> menu.optInt("type")).thenComparingInt(menu -> menu.optInt("seq")));
        return Catalogue.listOf(list);
    }

    private JSONObject regions(Request request) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject region : catalogue.list("regions")) {
            list.add(Catalogue.copy(region, "menus"));
        }
        return Catalogue.listOf(list);
    }

    /**
     * The privacy policy for the file the app names, else for its language (def, e.g. "zh_CN"),
     * else English. When the app's md5 matches the file, the answer is empty: it has it already.
     */
    private JSONObject privacy(Request request) throws JSONException {
        List<String> files = catalogue.names("privacy");
        String fileName = request.text("name");
        if (!files.contains(fileName)) {
            String lang = request.text("def").isEmpty() ? request.lang() : request.text("def");
            fileName = "privacy." + lang.split("[_-]")[0] + ".xml";
        }
        if (!files.contains(fileName)) {
            fileName = "privacy.en.xml";
        }
        String content = catalogue.text("privacy", fileName);
        JSONObject data = new JSONObject();
        if (content != null && !md5(content).equals(request.text("md5"))) {
            data.put("fileName", fileName);
            data.put("fileContent", content);
        }
        return data;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
