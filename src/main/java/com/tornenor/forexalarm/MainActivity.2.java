package com.tornenor.forexalarm;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.alert.ui.ExactAlarmDialogFragment;
import base.BaseActivity;
import billing.BillingListener;
import callout.CalloutInfo;
import tutorial.TutorialManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;

import org.json.JSONArray;

public class MainActivity extends BaseActivity implements BillingListener, TutorialManager.TutorialListener {

    /**
     * In the shown code this holds the time the exact-alarm notice was last shown. Its starting
     * value of 0 lets the first check pass.
     */
    public static long lastBackPressTime = 0;

    public static JSONArray alarmList;

    public boolean alarmNoticeArmed = false;

    public ArrayList<CalloutInfo> cachedAlarms = new ArrayList<>();

    public TextView headerText;

    public BottomNavigationView bottomNav;

    public RecyclerView alarmRecycler;

    public RecyclerView indiAlarmRecycler;

    public static int STATE_ACTIVE = 1;

    public static int STATE_PAUSED = 2;

    /**
     * Each call shows at most one tip and advances only the counter for that tip, so repeated
     * calls walk the sequence. Any exception is caught and dropped. A failed tip leaves its
     * counter unchanged, because every increment comes after its showTutorialTip call.
     */
    public final void showNextTip(){
        try {
            // Nothing to do while the list is non-empty.
            if (cachedAlarms.size() > 0) return;

            // Stages 0 to 3 point at screen elements whatever tab is selected, taking the counter
            // from 0 to 4.
            if (Setting.tutoPriceTab == 0) {
                // Highlight the Local Price Alert tab.
                View target = bottomNav.findViewById(R.id.local_price);
                showTutorialTip(target, "Tap to manage Local Price Alert", 't', 0);
                Setting.tutoPriceTab++;
            } else if (Setting.tutoPriceTab == 1) {
                // Highlight the Cloud Price Alert tab.
                View target = bottomNav.findViewById(R.id.cloud_price);
                showTutorialTip(target, "Tap to manage Cloud Price Alert\nRecommended to use \"Cloud Price Alert\" instead of\n\"Local Price Alert\" to save internet data, battery\nand receive more timely Notification", 't', 0);
                Setting.tutoPriceTab++;
            } else if (Setting.tutoPriceTab == 2) {
                // Highlight the Indicator Alert tab.
                View target = bottomNav.findViewById(R.id.indicator_alert);
                showTutorialTip(target, "Tap to manage Indicator Alert", 't', 0);
                Setting.tutoPriceTab++;
            } else if (Setting.tutoPriceTab == 3) {
                // Point to the add button.
                View target = findViewById(R.id.action_add);
                showTutorialTip(target, "Tap to add new Alert", 'b', 30);
                Setting.tutoPriceTab++;
            } else {
                // On the first tab, walk through the parts of an alert row.
                int selectedItemId = bottomNav.getSelectedItemId();
                int destinationId = bottomNav.getMenu().getItem(0).getItemId();
                if (selectedItemId == destinationId) {
                    if (alarmList.length() > 0 && Setting.tutoPriceTab >= 4 && Setting.tutoPriceTab <= 7) {
                        AlarmAdapter.AlarmViewHolder holder = null;
                        // In this method this flag is set only here. An instance that never
                        // reaches a row-tip stage never shows the exact-alarm notice.
                        this.alarmNoticeArmed = true;
                        // When scrolled, use the first holder whose predecessor is also bound
                        if (alarmList.length() == 1 || alarmRecycler.computeVerticalScrollOffset() == 0) {
                            // With one row or no scroll, position 0 is the row on screen.
                            holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.F(0);
                        } else {
                            // Stops at count-1 so that n+1 stays in range. If no two neighbouring
                            // positions are both bound, holder stays null, no tip is shown and the
                            // counter does not move.
                            int n = 0;
                            for (; n < alarmRecycler.getAdapter().getItemCount()-1; n++) {
                                RecyclerView.ViewHolder h  = this.alarmRecycler.F(n);
                                RecyclerView.ViewHolder h2 = this.alarmRecycler.F(n + 1);
                                if (h != null && h2 != null) { holder = (AlarmAdapter.AlarmViewHolder) h2; break;}
                            }
                        }

                        if (holder != null) {
                            // The same tutoPriceTab counter drives the tab tips above and the row
                            // tips on both alert tabs. Progress made on one tab carries over to
                            // the other.
                            switch (Setting.tutoPriceTab) {
                                case 4:
                                    showTutorialTip(holder.itemView, "Tap inside this to update Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 5:
                                    showTutorialTip(holder.deleteButton, "Tap to delete Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 6:
                                    showTutorialTip(holder.enabledSwitch, "Tap to Disable/Enable Under target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 7:
                                    showTutorialTip(holder.secondEnabledSwitch, "Tap to Disable/Enable Over target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                            }
                        }
                    } else if (alarmList.length() > 0 && Setting.tutoPriceTab > 7 && alarmNoticeArmed
                            && System.currentTimeMillis() - lastBackPressTime > 600000) {
                        // canScheduleExactAlarms exists only from API 31, so older versions skip
                        // the notice.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            if (!alarmManager.canScheduleExactAlarms()) {
                                // Recording the time here holds back the next notice for 10
                                // minutes. The field is static, so the wait also covers activity
                                // instances created later in the same process.
                                lastBackPressTime = System.currentTimeMillis();
                                ExactAlarmDialogFragment dialog = new ExactAlarmDialogFragment();
                                dialog.i0();
                                dialog.k0(q(), "Exact Alarm Notice");
                            }
                        }
                    }
                } else if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(STATE_ACTIVE).getItemId()) {
                    // Rows are counted from Setting.subInfo, but holders still come from
                    // alarmRecycler.
                    if (Setting.subInfo.length() > 0 && Setting.tutoPriceTab >= 4 && Setting.tutoPriceTab <= 8) {
                        AlarmAdapter.AlarmViewHolder holder = null;
                        // When scrolled, use the first holder whose predecessor is also bound
                        if (Setting.subInfo.length() == 1 || alarmRecycler.computeVerticalScrollOffset() == 0) {
                            holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.F(0);
                        } else {
                            int n = 0;
                            for (; n < alarmRecycler.getAdapter().getItemCount()-1; n++) {
                                RecyclerView.ViewHolder h  = this.alarmRecycler.F(n);
                                RecyclerView.ViewHolder h2 = this.alarmRecycler.F(n + 1);
                                if (h != null && h2 != null) { holder = (AlarmAdapter.AlarmViewHolder) h2; break;}
                            }
                        }
                        if (holder != null) {
                            switch (Setting.tutoPriceTab) {
                                case 4:
                                    showTutorialTip(holder.itemView, "Tap inside this to update Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 5:
                                    showTutorialTip(holder.deleteButton, "Tap to delete Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 6:
                                    showTutorialTip(holder.enabledSwitch, "Tap to Disable/Enable Under target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 7:
                                    showTutorialTip(holder.secondEnabledSwitch, "Tap to Disable/Enable Over target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                // Only this tab has a ninth stage, so the counter can reach 9
                                // here. On the first tab, values above 7 lead to the exact-alarm
                                // branch instead.
                                case 8:
                                    showTutorialTip(holder.historyButton, "Tap to view Alert history", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                            }
                        }
                    }
                } else if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(STATE_PAUSED).getItemId()){
                    // The indicator tab keeps its own counter: 0 and 1 point at screen buttons, 2
                    // to 4 at a row's parts, and from 5 on nothing more is shown.
                    if (Setting.tutoIndiSymbolTab == 0){
                        View target = findViewById(R.id.indicator_list);
                        showTutorialTip(target, "Tap to see the list of indicators you have created", 'b', 0);
                        Setting.tutoIndiSymbolTab++;
                    } else if (Setting.tutoIndiSymbolTab == 1){
                        View target = findViewById(R.id.join_mail_btn);
                        showTutorialTip(target, "Tap to register receive alert via Email", 'b', 0);
                        Setting.tutoIndiSymbolTab++;
                    } else if (Setting.freeStopTime.length() > 0 && Setting.tutoIndiSymbolTab >= 2 && Setting.tutoIndiSymbolTab <= 4) {
                        IndiSymbolAdapter.SymbolViewHolder holder = null;
                        // When scrolled, use the first holder whose predecessor is also bound
                        if (Setting.freeStopTime.length() == 1 || indiAlarmRecycler.computeVerticalScrollOffset() == 0) {
                            holder = (IndiSymbolAdapter.SymbolViewHolder) indiAlarmRecycler.F(0);
                        } else {
                            int n = 0;
                            for (; n < indiAlarmRecycler.getAdapter().getItemCount()-1; n++) {
                                RecyclerView.ViewHolder h  = this.indiAlarmRecycler.F(n);
                                RecyclerView.ViewHolder h2 = this.indiAlarmRecycler.F(n + 1);
                                if (h != null && h2 != null) { holder = (IndiSymbolAdapter.SymbolViewHolder) h2; break;}
                            }
                        }
                        if (holder != null) {
                            switch (Setting.tutoIndiSymbolTab) {
                                case 2:
                                    showTutorialTip(holder.itemView, "Tap inside this to see a list of created Alerts", 'b', 0);
                                    Setting.tutoIndiSymbolTab++;
                                    break;
                                case 3:
                                    showTutorialTip(holder.onOffSwitch, "- On: Receive notifications for all active alerts\n     created for this pair\n- Off: Pause notifications for all active alerts\n     created for this pair", 'b', 0);
                                    Setting.tutoIndiSymbolTab++;
                                    break;
                                case 4:
                                    showTutorialTip(holder.customSoundSwitch, "Turn on to set default custom sound for all\nalert create in next time for this pair", 'b', 0);
                                    Setting.tutoIndiSymbolTab++;
                                    break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
    }
}
