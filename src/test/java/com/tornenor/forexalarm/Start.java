package com.tornenor.forexalarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tornenor.forexalarm.service.AlarmReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * The app's start (README): launches the main screen under Robolectric against the stub server,
 * which already knows this device and its alerts, lets it fetch its remote config and sync the
 * user and the lists, prints what the screen shows and saves a screenshot to target/start.png.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Map<String, Double> forex = new LinkedHashMap<>();
        forex.put("EURUSD", 1.0842);
        forex.put("XAUUSD", 2031.55);
        Map<String, Double> binance = new LinkedHashMap<>();
        binance.put("BTCUSDT", 43120.5);
        AppServer.setPrices(forex, binance);
        // The server already knows this device: its user has a cloud price alert and an indicator alert.
        String device = TestHost.setDevice("5e1f0a2b3c4d5e6f");
        int user = TestHost.post("reg_u", new JSONObject().put("t", 0).put("u", new JSONObject().put("device_id", device)
                .put("firtLaunch", System.currentTimeMillis() - 86400000L))).getInt("id");
        TestHost.post("reg_price", new JSONObject().put("t", 0).put("u", user).put("d", device).put("l", new JSONObject()
                .put("symbol", "EURUSD").put("alert_mode", 1).put("sound_up", "").put("sound_down", "").put("cate", 1)
                .put("data", new JSONObject().put("da", new JSONObject().put("target", 1.07).put("act", 1).put("note", "buy zone"))
                        .put("ua", new JSONObject().put("target", 1.1).put("act", 1).put("note", "")))));
        TestHost.post("reg", new JSONObject().put("t", 0).put("u", user).put("d", device).put("l", new JSONObject()
                .put("symbol", "XAUUSD").put("tf", "H1").put("state", 1).put("data", new JSONArray()).put("note", "")
                .put("sound", "").put("active", 1).put("num", 0).put("eval", 0)));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = TestHost.launch(intent);
        // The main screen's timer fetches the remote config about ten seconds after the start;
        // the user is then registered with the server.
        boolean ready = TestHost.waitFor(() -> Setting.newUserId > 0, 40000);
        RecyclerView list = activity.findViewById(R.id.alarmListView);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        TestHost.waitFor(() -> false, 1000);
        System.out.println("server: " + AlarmReceiver.apiBase + (ready ? ", user " + Setting.newUserId : ", no user yet"));

        View root = activity.getWindow().getDecorView();
        print(root, "");
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            System.out.println("tab: " + tabs.getMenu().getItem(i).getTitle() + (tabs.getMenu().getItem(i).isChecked() ? " (selected)" : ""));
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Prints each visible text of the screen, indented by its depth, with its view id. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
