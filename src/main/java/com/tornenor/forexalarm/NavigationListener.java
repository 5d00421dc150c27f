package com.tornenor.forexalarm;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import html.HtmlUtil;

/**
 * Bottom navigation of MainActivity. The menu index is the tab: 0 local price alarms,
 * TAB_CLOUD (1) cloud price alerts, TAB_INDICATOR (2) indicator alerts. Shows the tab's view and
 * header, reloads its list and stores the index in Setting.lastNavIndex, as onResume does for the
 * start tab.
 */
public final class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        MainActivity activity = MainActivity.instance;
        Menu menu = activity.bottomNav.getMenu();
        int index = 0;
        while (index < menu.size() - 1 && menu.getItem(index).getItemId() != item.getItemId()) {
            index++;
        }
        if (index == MainActivity.TAB_INDICATOR) {
            activity.emptyLayout.setVisibility(View.INVISIBLE);
            activity.adLayout.setVisibility(View.VISIBLE);
            if (Setting.indiMess.length() > 5) {
                activity.headerText.setVisibility(View.VISIBLE);
                activity.headerText.setTextSize(12);
                activity.headerText.setText(HtmlUtil.fromHtml(Setting.indiMess));
            } else {
                activity.headerText.setVisibility(View.INVISIBLE);
                activity.headerText.setTextSize(0);
            }
        } else {
            activity.emptyLayout.setVisibility(View.VISIBLE);
            activity.adLayout.setVisibility(View.INVISIBLE);
            activity.headerText.setVisibility(View.INVISIBLE);
            activity.headerText.setTextSize(0);
        }
        Setting.lastNavIndex = index;
        activity.saveLastNavIndex();
        if (index == 0) {
            activity.reloadAlertList();
        } else if (index == MainActivity.TAB_CLOUD) {
            activity.refreshPriceAlerts();
        } else {
            activity.refreshIndicatorAlerts(0);
        }
        // true lets the item be shown as selected.
        return true;
    }
}
