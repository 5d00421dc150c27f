package app.alert.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornenor.forexalarm.Setting;

public final class ExternalLinkWebViewClient extends WebViewClient {
    public Activity activity;
    /**
     * Static flag that lets the next URL load in the WebView. It is cleared once used and shared
     * by all instances.
     */
    public static boolean ignoreNextUrl = false;
    public ExternalLinkWebViewClient(final Activity activity) {
        this.activity = activity;
    }

    // Help pages and blank pages stay in the WebView; any other link is opened externally.
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            // The help lookup comes last, so a missing "help" still keeps blank pages and the
            // flagged URL in the WebView; only other URLs then open externally.
            if (ignoreNextUrl || url.indexOf("about:blank") >= 0 || (url.indexOf(Setting.indiData.getJSONObject("help").optString("d")) >= 0)) {
                ignoreNextUrl = false;
                return false;
            }
        }catch (Exception ex){

        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A failed launch is swallowed, but true is still returned, so the link loads nowhere.
            activity.startActivity(intent);
        } catch(Exception ex) {
        }
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        try{
            if (ignoreNextUrl || request.getUrl().toString().indexOf("about:blank") >= 0 || (request.getUrl().toString().indexOf(Setting.indiData.getJSONObject("help").optString("d")) >= 0)) {
                ignoreNextUrl = false;
                return false;
            }
        }catch (Exception ex){}
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            activity.startActivity(intent);
        } catch(Exception ex) {
        }
        return true;
    }
}
