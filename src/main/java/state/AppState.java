package state;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tornenor.forexalarm.Setting;
import com.tornenor.forexalarm.service.AlarmReceiver;

/**
 * App-wide state: whether a screen of the app is in the foreground, and the server keys that
 * remote config delivers (Setting.loadPreferences and MainActivity's config fetch fill them).
 */
public final class AppState {

    public static boolean isForeground;
    public static boolean isAppOpened;

    public static String nhKey = "NONE";
    public static String bkKey = "NONE";
    public static String masterKey = "NONE";
    public static String athKey = "NONE";
    public static String miKey = "NONE";

    /**
     * Fills AlarmReceiver's server fields from the keys as they stand: nhKey is the price server
     * (serverUrl), masterKey the API base (apiBase), athKey the API key (apiKey) and bkKey the
     * backup rates feed (defaultUrl). A key of 10 characters or fewer counts as unset and leaves
     * its field as it is.
     */
    public static void init(Context context) {
        if (nhKey.length() > 10) AlarmReceiver.serverUrl = nhKey;
        if (masterKey.length() > 10) AlarmReceiver.apiBase = masterKey;
        if (athKey.length() > 10) AlarmReceiver.apiKey = athKey;
        if (bkKey.length() > 10) AlarmReceiver.defaultUrl = bkKey;
    }

    /**
     * Schedules the next periodic AlarmReceiver run, Setting.interval from now, replacing any
     * earlier one. Exact when the app may schedule exact alarms, inexact otherwise.
     */
    public static void prepare(Context context) {
        try {
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long triggerAt = System.currentTimeMillis() + Setting.interval;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } catch (Exception e) {
        }
    }
}
