/*
 * Wraps one shared Gson instance: fromJson logs and returns null on malformed JSON, and toJson
 * returns null for a null object.
 */
package sdk.stats;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public abstract class JsonUtils {

    public static Gson gson = new Gson();

    public static Object fromJson(String json, Class clazz) {

        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.logError(e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {

        if (object == null) {
            return null;
        }

        try {
            return gson.toJson(object);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
