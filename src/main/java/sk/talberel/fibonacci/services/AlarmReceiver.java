/*
 * Drives a local reminder. scheduleAlarm sets a one-shot wake-up alarm aimed at this receiver, and
 * onReceive re-arms it, then shows a notification built from stored JSON through
 * MyFcmListenerService.showNotification. The interval in days comes from the "localPushFrequency"
 * preference. The payload comes from "localPushData" or, failing that, a string resource.
 */
package sk.talberel.fibonacci.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.json.JSONObject;

import sk.talberel.fibonacci.R;
import sk.talberel.fibonacci.gcm.MyFcmListenerService;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.MediaUtils;
import sk.talberel.fibonacci.helpers.Prefs;

public class AlarmReceiver extends BroadcastReceiver {

    public static void scheduleAlarm() {
        try {
            final Context context = AndroidApp.getContext();

            //broadcast alarm
            final Intent intent = new Intent(context, AlarmReceiver.class);
            // The same receiver intent and request code 0 give the same PendingIntent each time,
            // so the cancel below removes any alarm from an earlier call before a new one is set.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);
            /* Set the alarm to start at approximately at the specified time */
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Today at 09:40 (seconds kept from now) plus freq days. Example: freq 2 gives
            // 2 * INTERVAL_DAY = 172,800,000 ms, which is two days after today's 09:40.
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 40);
            // The default is 2 days; 0 or less leaves no alarm at all, because the previous one
            // was already cancelled.
            final int freq = Prefs.getInstance().getInt("localPushFrequency", 2);
            if (freq > 0)
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + freq * AlarmManager.INTERVAL_DAY, pendingIntent);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Re-arming first keeps the chain going even if building the notification throws
            // below.
            scheduleAlarm();

            // The stored payload must hold "message" and "type", with type parseable as an
            // integer; otherwise nothing is shown and "first" is not set.
            final String data = Prefs.getInstance().getString("localPushData", MediaUtils.getStringRes(R.string.push_data));
            JSONObject jsonData = new JSONObject(data);
            final String message = jsonData.getString("message");
            MyFcmListenerService.showNotification(Integer.parseInt(jsonData.getString("type")), message, data, AndroidApp.getContext());

            // Reached once the payload parses, whether or not showNotification posted anything,
            // since it swallows its own failures.
            Prefs.getInstance().putBoolean("first", true);

        } catch (Throwable ignored) {
        }
    }
}
