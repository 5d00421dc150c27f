package com.tornenor.forexalarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tornenor.forexalarm.service.AlarmReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * The app's start (README): launches the main screen under Robolectric against the stub server,
 * lets it fetch its remote config and register the user, prints what the screen shows and saves
 * a screenshot to target/start.png. Run it with: mvn -B test -Dtest=Start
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

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = TestHost.launch(intent);
        // The main screen's timer fetches the remote config about ten seconds after the start;
        // the user is then registered with the server.
        boolean ready = TestHost.waitFor(() -> Setting.newUserId > 0, 40000);
        TestHost.waitFor(() -> false, 2000);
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
