package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the local price, cloud price and indicator tabs switch view and header; the tab is kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    @Test
    public void tabsSwitchViewAndHeaderAndTheTabIsKept() throws Exception {
        JSONArray group = new JSONArray()
                .put(new JSONObject().put("name", "EURUSD").put("cate", "Currencies").put("cond", 1).put("rate", 1.05).put("active", true).put("id", 1))
                .put(new JSONObject().put("name", "EURUSD").put("cate", "Currencies").put("cond", 2).put("rate", 1.15).put("active", true).put("id", 2));
        SharedPreferences prefs = TestHost.prefs();
        prefs.edit().putString("list_alarm", new JSONArray().put(group).toString())
                .putString("indiMess", "Indicator server notice").commit();

        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        View priceView = activity.findViewById(R.id.priceAlertView);
        View indiView = activity.findViewById(R.id.indiAlertView);
        TextView header = activity.findViewById(R.id.textMainNotice);
        RecyclerView list = activity.findViewById(R.id.alarmListView);
        TextView usage = activity.findViewById(R.id.price_usage);

        tabs.setSelectedItemId(R.id.indicator_alert);
        assertEquals(View.INVISIBLE, priceView.getVisibility());
        assertEquals(View.VISIBLE, indiView.getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Indicator server notice", header.getText().toString());
        assertEquals(2, prefs.getInt("lastNavIndex", -1));

        tabs.setSelectedItemId(R.id.local_price);
        assertEquals(View.VISIBLE, priceView.getVisibility());
        assertEquals(View.INVISIBLE, indiView.getVisibility());
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alert Used: 1/Unlimited", usage.getText().toString());
        assertEquals(0, prefs.getInt("lastNavIndex", -1));

        tabs.setSelectedItemId(R.id.cloud_price);
        assertEquals(View.VISIBLE, priceView.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Alert Used: 0/0", usage.getText().toString());
        assertEquals(1, prefs.getInt("lastNavIndex", -1));

        // Left on the indicator tab, with the notice gone from the config: the restart opens the indicator tab, no header.
        tabs.setSelectedItemId(R.id.indicator_alert);
        prefs.edit().putString("indiMess", "").commit();
        TestHost.closeAll();
        MainActivity restarted = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(R.id.indicator_alert, ((BottomNavigationView) restarted.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.indiAlertView).getVisibility());
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.priceAlertView).getVisibility());
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.textMainNotice).getVisibility());
    }
}
