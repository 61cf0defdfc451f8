/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server.
 */
package gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The form fields of one gateway.do request, with readers that refuse malformed numbers. */
public class Request {

    public final Map<String, String> params;

    Request(Map<String, String> params) {
        this.params = params;
    }

    /** The field's value, trimmed; "" when absent. */
    public String text(String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    /** The field as a number; null when absent or blank. */
    public Long number(String key) throws Gateway.Refusal {
        String value = text(key);
        if (value.isEmpty() || "null".equals(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Gateway.Refusal(400, "Invalid " + key + ": " + value);
        }
    }

    /** The field as a comma-separated list of numbers; empty when absent. */
    public List<Long> numbers(String key) throws Gateway.Refusal {
        List<Long> list = new ArrayList<>();
        for (String part : text(key).split(",")) {
            if (!part.trim().isEmpty()) {
                try {
                    list.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    throw new Gateway.Refusal(400, "Invalid " + key + ": " + text(key));
                }
            }
        }
        return list;
    }

    /** The app's language, e.g. "en_US"; "" when absent. */
    public String lang() {
        return text("lang");
    }
}
