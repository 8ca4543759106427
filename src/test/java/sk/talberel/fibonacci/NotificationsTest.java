/*
 * Tests the notifications posted from pushes and from the daily reminder alarm. push delivers a
 * message to MyFcmListenerService and returns the single notification it posted. The tests check
 * which intent each notification opens, and that malformed data posts nothing. The reminder test
 * checks alarm scheduling, rescheduling when it fires, the posted text, and how
 * "localPushFrequency" moves or cancels the alarm.
 */
package sk.talberel.fibonacci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.List;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import sk.talberel.fibonacci.gcm.MyFcmListenerService;
import sk.talberel.fibonacci.services.AlarmReceiver;

public class NotificationsTest extends AppTest {

    // a 1x1 PNG
    private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** Delivers a push and returns the one notification that it posted, or null. */
    private Notification push(String type, String message, String data) {
        // Clearing first guarantees that get(0) is this push's notification.
        notificationManager().cancelAll();
        Intent intent = new Intent()
                .putExtra("from", "sender").putExtra("type", type).putExtra("message", message).putExtra("data", data);
        // Play services, which hands Firebase its messages, is the host's part here.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(intent.getExtras()));
        // Returns null when the push posted nothing, for example when its data is malformed.
        return notifications().isEmpty() ? null : notifications().get(0);
    }

    private static Intent opens(Notification notification) {
        // Reads the intent wrapped in the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushOpensUrlOrApp() {
        // Type "1" with a url opens it as ACTION_VIEW and takes the notification title from the
        // data.
        Notification url = push("1", "Read", "{\"url\":\"https://example.org/a\",\"title\":\"Link\"}");
        assertEquals(Intent.ACTION_VIEW, opens(url).getAction());
        assertEquals(Uri.parse("https://example.org/a"), opens(url).getData());
        assertEquals("Link", url.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read", url.extras.getString(Notification.EXTRA_TEXT));

        // Type "2" opens MainActivity without a message extra; with no title in the data, the app
        // name is used.
        Notification app = push("2", "Open", "{}");
        assertEquals(MainActivity.class.getName(), opens(app).getComponent().getClassName());
        assertFalse(opens(app).hasExtra("message"));
        assertEquals("title falls back to the app name",
                this.app.getString(R.string.app_name), app.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushOfOtherTypeOpensItsMessageInApp() {
        // Any other type opens MainActivity with the title and message as extras for its dialog.
        Notification inApp = push("x", "Hi there", "{\"title\":\"Greeting\",\"large_icon_base64\":\"" + ICON + "\"}");
        assertEquals(MainActivity.class.getName(), opens(inApp).getComponent().getClassName());
        assertEquals("Greeting", opens(inApp).getStringExtra("title"));
        assertEquals("Hi there", opens(inApp).getStringExtra("message"));
        assertNotNull(inApp.getLargeIcon());

        Notification later = push("x", "Later", "{}");
        assertEquals("Later", opens(later).getStringExtra("message"));
        // The second push leaves the first notification's intent extras unchanged.
        assertEquals("Hi there", opens(inApp).getStringExtra("message"));
    }

    @Test
    public void malformedDataPostsNothing() {
        // Invalid JSON posts nothing, and neither does type "1" without a url.
        assertNull(push("2", "Open", "{not json"));
        assertNull(push("1", "No url", "{}"));
    }

    @Test
    public void reminderIsScheduledAndPostsThePushData() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmReceiver.scheduleAlarm();
        // Scheduling twice still leaves one alarm, so each call replaces the previous one.
        AlarmReceiver.scheduleAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 9);
        expected.set(Calendar.MINUTE, 40);
        // With no frequency set, the alarm is due at 09:40 two days from today, within one second.
        assertEquals(expected.getTimeInMillis() + 2 * DateUtils.DAY_IN_MILLIS, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);

        // Firing runs the receiver, and idling lets its main-thread work post the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the alarm schedules the next one.
        assertEquals("rescheduled", 1, alarms.getScheduledAlarms().size());
        assertEquals(1, notifications().size());
        assertEquals("Frame something in golden proportions today.", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(notifications().get(0)).getComponent().getClassName());
        // The test expects "first" to be true after the reminder has run.
        assertTrue(prefs.getBoolean("first", false));

        // A frequency of 30 moves the alarm to 09:40, 30 days from today.
        prefs.putInt("localPushFrequency", 30);
        AlarmReceiver.scheduleAlarm();
        assertEquals(expected.getTimeInMillis() + 30 * DateUtils.DAY_IN_MILLIS, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);

        // A frequency of 0 cancels the alarm.
        prefs.putInt("localPushFrequency", 0);
        AlarmReceiver.scheduleAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
