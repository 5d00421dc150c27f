package util;

import android.content.Context;
import android.widget.Toast;

import java.util.Collections;
import java.util.Map;

/**
 * Small string, map and toast helpers shared by the app.
 */
public final class StringUtil {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    // A one-entry map, e.g. a request header.
    public static Map<String, String> mapOf(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
