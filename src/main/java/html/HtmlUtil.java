package html;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * The app's one-argument HTML helper: legacy-mode Html.fromHtml on every API level.
 */
public final class HtmlUtil {

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
