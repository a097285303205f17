/*
 * Wraps org.json's map constructor to turn an attribute map into a JSONObject.
 */
package json;

import java.util.Map;

import org.json.JSONObject;

public final class JsonConverter {
    /**
     * Nested maps and collections become nested JSON objects and arrays.
     */
    public static final JSONObject toJsonObject(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
