/*
 * Parses a JSON array text into a list of App objects; the TypeToken keeps the element type.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {
    public static List<App> transForApp(String data) {
        return new Gson().fromJson(data, new TypeToken<List<App>>() {
        }.getType());
    }
}
