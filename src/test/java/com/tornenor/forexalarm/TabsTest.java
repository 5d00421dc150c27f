/*
 * Drives the main screen's bottom navigation under Robolectric by writing the app's stored
 * settings first, launching through TestHost, and then reading views, adapters and the stored tab
 * index. One test walks the indicator, local and cloud tabs, checking which view and header each
 * shows, and restarts to see the indicator tab come back. Another puts rate tables on
 * AlarmReceiver's static fields and waits for a cloud row to show its price. A third scrolls
 * twenty indicator rows so holders are reused, and checks that each row's sound switch follows
 * only its own saved state.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tornenor.forexalarm.service.AlarmReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the local price, cloud price and indicator tabs switch view and header; the tab is kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * JUnit runs this even after a failed assertion, so screens left open by a failing test are
     * still closed.
     */
    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    @Test
    public void tabsSwitchViewAndHeaderAndTheTabIsKept() throws Exception {
        // Two conditions on one symbol (cond 1 at 1.05, cond 2 at 1.15) sit in one inner array;
        // the local tab later counts this group as one row.
        JSONArray group = new JSONArray()
                .put(new JSONObject().put("name", "EURUSD").put("cate", "Currencies").put("cond", 1).put("rate", 1.05).put("active", true).put("id", 1))
                .put(new JSONObject().put("name", "EURUSD").put("cate", "Currencies").put("cond", 2).put("rate", 1.15).put("active", true).put("id", 2));
        SharedPreferences prefs = TestHost.prefs();
        // list_alarm holds an array of groups; indiMess is the text the indicator tab's header
        // shows. Both are written before launch so the activity reads them at start.
        prefs.edit().putString("list_alarm", new JSONArray().put(group).toString())
                .putString("indiMess", "Indicator server notice").commit();

        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        View priceView = activity.findViewById(R.id.priceAlertView);
        View indiView = activity.findViewById(R.id.indiAlertView);
        TextView header = activity.findViewById(R.id.textMainNotice);
        RecyclerView list = activity.findViewById(R.id.alarmListView);
        TextView usage = activity.findViewById(R.id.price_usage);

        // The price view goes INVISIBLE, not GONE, so the asserts below compare against INVISIBLE.
        tabs.setSelectedItemId(R.id.indicator_alert);
        assertEquals(View.INVISIBLE, priceView.getVisibility());
        assertEquals(View.VISIBLE, indiView.getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Indicator server notice", header.getText().toString());
        // Per these asserts the stored index is 0 for local, 1 for cloud and 2 for indicator.
        assertEquals(2, prefs.getInt("lastNavIndex", -1));

        tabs.setSelectedItemId(R.id.local_price);
        assertEquals(View.VISIBLE, priceView.getVisibility());
        assertEquals(View.INVISIBLE, indiView.getVisibility());
        assertEquals(View.INVISIBLE, header.getVisibility());
        // The group built above counts as one item, and usage reads 1 out of an unlimited local
        // allowance.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alert Used: 1/Unlimited", usage.getText().toString());
        assertEquals(0, prefs.getInt("lastNavIndex", -1));

        // The cloud tab reuses the same price view and list; only the rows change. With no
        // price_alert stored it has 0 rows and usage 0/0.
        tabs.setSelectedItemId(R.id.cloud_price);
        assertEquals(View.VISIBLE, priceView.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Alert Used: 0/0", usage.getText().toString());
        assertEquals(1, prefs.getInt("lastNavIndex", -1));

        // Left on the indicator tab, with the notice gone from the config: the restart opens the indicator tab, no header.
        tabs.setSelectedItemId(R.id.indicator_alert);
        // An empty notice must hide the header even when the indicator tab opens.
        prefs.edit().putString("indiMess", "").commit();
        // The first screen is closed before relaunching, so the new screen rebuilds its tab from
        // lastNavIndex 2 alone.
        TestHost.closeAll();
        MainActivity restarted = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(R.id.indicator_alert, ((BottomNavigationView) restarted.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.indiAlertView).getVisibility());
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.priceAlertView).getVisibility());
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.textMainNotice).getVisibility());
    }

    /**
     * A cloud alert as stored under price_alert: data holds da with target 0.8 and ua with target
     * 1.0, each with act 1.
     */
    private static JSONObject cloudAlert(long id, String symbol) throws Exception {
        return new JSONObject().put("id", id).put("symbol", symbol).put("data", new JSONObject()
                .put("da", new JSONObject().put("target", 0.8).put("act", 1)).put("ua", new JSONObject().put("target", 1.0).put("act", 1)));
    }

    /** A cloud alert on a symbol no rate table lists (sorted first) leaves the rows below it refreshed. */
    @Test
    public void cloudRowsBelowASymbolWithoutRatesGetTheirPrice() throws Exception {
        // AUDBRL sorts before AUDCAD, so it takes row 0 and AUDCAD takes row 1.
        TestHost.prefs().edit().putString("price_alert", new JSONObject().put("1", cloudAlert(1, "AUDBRL")).put("2", cloudAlert(2, "AUDCAD")).toString()).commit();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        activity.bottomNav.setSelectedItemId(R.id.cloud_price);
        // The rate tables as the receiver's last price fetch left them.
        AlarmReceiver.spotRates = new JSONObject().put("AUDCAD", new JSONObject().put("rate", 0.91).put("time", System.currentTimeMillis()));
        // An empty second table means AUDBRL is found in neither table.
        AlarmReceiver.binanceRates = new JSONObject();
        // row() waits up to 50 frames of 20 ms for the holder to be bound.
        AlarmAdapter.AlarmViewHolder second = TestHost.row(activity.alarmRecycler, 1);
        assertEquals("AUDCAD", second.priceLabel.getText().toString());
        // The label is right at once; the price needs looper runs until it reads the 0.91 from
        // spotRates, or until 6 s pass.
        assertTrue("AUDCAD row refreshed", TestHost.waitFor(() -> second.priceText.getText().toString().equals("0.91"), 6000));
    }

    /** Scrolled rows of the indicator tab: a row reused for a symbol with no saved state shows no custom sound. */
    @Test
    public void indicatorRowsShowOnlyTheirOwnSound() throws Exception {
        // Twenty symbols, SYMA to SYMT, each with one H1 alert whose id is i + 1. That is enough
        // rows that scrolling reuses holders.
        JSONObject list = new JSONObject();
        for (int i = 0; i < 20; i++) {
            list.put("SYM" + (char) ('A' + i), new JSONObject().put("" + (i + 1), new JSONObject().put("id", i + 1).put("symbol", "SYM" + (char) ('A' + i)).put("tf", "H1")));
        }
        // Only SYMA has a saved state, with a custom sound URI; every other symbol has no entry.
        JSONObject state = new JSONObject().put("SYMA", new JSONObject().put("active", 1).put("sound", "content://media/internal/audio/media/42"));
        TestHost.prefs().edit().putString("indi_alarm_list", list.toString()).putString("indi_alarm_state", state.toString()).commit();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        activity.bottomNav.setSelectedItemId(R.id.indicator_alert);
        RecyclerView rows = activity.indiAlarmRecycler;
        // Row 0 is SYMA, so its switch is on before any scrolling.
        assertTrue(((IndiSymbolAdapter.SymbolViewHolder) TestHost.row(rows, 0)).customSoundSwitch.isChecked());
        // Scrolled through, the holders go round: each row shown has a custom sound only if it is SYMA's.
        for (int step = 0; step < 40; step++) {
            // Forty steps of 100 px scroll 4000 px down, so the holder that showed SYMA is bound
            // again to other symbols.
            rows.scrollBy(0, 100);
            TestHost.idle();
            for (int i = 0; i < rows.getChildCount(); i++) {
                IndiSymbolAdapter.SymbolViewHolder holder = (IndiSymbolAdapter.SymbolViewHolder) rows.getChildViewHolder(rows.getChildAt(i));
                // The symbol is the failure message, so a failure names the row whose switch kept
                // another row's state.
                assertEquals(holder.symbol, holder.symbol.equals("SYMA"), holder.customSoundSwitch.isChecked());
            }
        }
    }
}
