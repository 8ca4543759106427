/*
 * Turns a push payload into a system notification. onMessageReceived pulls "type", "message" and
 * "data" from the message map and passes them to showNotification, which AlarmReceiver also calls
 * for locally scheduled pushes. showNotification parses data as a JSON object to read an optional
 * title, a URL and a large icon, and picks the tap action from type. It posts the notification at
 * once, or after a background fetch when an icon must be downloaded. Every failure is swallowed,
 * so a bad payload just produces no notification.
 */
package sk.talberel.fibonacci.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import sk.talberel.fibonacci.MainActivity;
import sk.talberel.fibonacci.R;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.MediaUtils;

public class MyFcmListenerService extends FirebaseMessagingService {

	public static void showNotification(int type, String message, String data, Context context) {
        try {
            JSONObject jsonData = new JSONObject(data);

            String title;

            // The app name is the fallback title; a "title" key in the JSON replaces it, and a
            // missing key leaves the fallback in place.
            title = AndroidApp.getContext().getString(R.string.app_name);

            try {
                title = jsonData.getString("title");
            } catch (Throwable ignored) {
            }

            PendingIntent pendingIntent;
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Type 1 opens the pushed URL, type 2 opens the app, anything else opens the app with the message.
            switch (type) {
                case 2:
                    final Intent notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A random request code keeps each one-shot PendingIntent distinct, so a new
                    // notification does not reuse one still waiting in the shade.
                    pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    break;
                case 1:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // A missing "url" key throws here, and the outer catch turns that into no
                    // notification at all.
                    browserIntent.setData(Uri.parse(jsonData.getString("url")));
                    // Fixed request code 0 with FLAG_UPDATE_CURRENT means a matching existing
                    // PendingIntent is reused and its extras updated, instead of a new one being
                    // made.
                    pendingIntent = PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                default:
                    Intent inappIntent = new Intent(context, MainActivity.class);
                    inappIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The title and message travel as extras so MainActivity can show them after
                    // the tap.
                    inappIntent.putExtra("title", title);
                    inappIntent.putExtra("message", message);
                    pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), inappIntent, PendingIntent.FLAG_ONE_SHOT);
                    break;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(title).setContentText(message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final Random randomGenerator = new Random();

            try {
                // The base64 icon wins over the URL when both keys exist, and it is decoded
                // synchronously on the calling thread.
                if (jsonData.has("large_icon_base64")) {
                    builder.setLargeIcon(MediaUtils.decodeBase64Image(jsonData.getString("large_icon_base64")));
                } else if (jsonData.has("large_icon_url")) {
                    // The icon download runs off the calling thread, so posting moves into
                    // onPostExecute. The method returns early below so the notification is not
                    // posted twice.
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Bitmap doInBackground(String... arg0) {
                            String url = arg0[0];
                            Bitmap bitmap = null;
                            try {
                                URL newurl = new URL(url);
                                InputStream stream = (InputStream) newurl.getContent();
                                bitmap = BitmapFactory.decodeStream(stream);
                                stream.close();
                                // If the stream does not decode, bitmap is null and
                                // createScaledBitmap throws. The catch below then sets bitmap to
                                // null, so the notification is still posted without a large icon.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                            } catch (Exception e) {
                                try {
                                    Log.e("Download image error", e.getMessage());
                                } catch (NullPointerException nullE) {
                                    Log.e("Download image error", "");
                                }
                                bitmap = null;
                            }

                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(final Bitmap bitmap) {
                            if (bitmap != null) {
                                builder.setLargeIcon(bitmap);
                            }
                            // The notification is posted even without an icon. The id is random in
                            // 0 to 9999, so notifications normally stack rather than replace each
                            // other, though two can share an id.
                            notificationManager.notify(randomGenerator.nextInt(10000), builder.build());
                        }
                    }.execute(jsonData.getString("large_icon_url"));
                    return;
                }
            } catch (Throwable e) {
            }

            notificationManager.notify(randomGenerator.nextInt(10000), builder.build());
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        Log.d("MyFirebaseMsgService", "From: " + from);
        Log.d("MyFirebaseMsgService", "Data: " + data);

        int type;
        try {
            // A missing or non-numeric "type" falls back to 0, which takes the default in-app
            // branch.
            type = Integer.parseInt(data.get("type"));
        } catch (Throwable e) {
            type = 0;
        }

        String message = data.get("message");
        Log.d("MyFirebaseMsgService", "From: " + data.get("type"));
        // The "data" value must be a JSON object string; otherwise parsing in showNotification
        // fails and nothing is shown.
        String pushData = data.get("data");
        Log.d("MyFirebaseMsgService", "Message: " + message);

        showNotification(type, message, pushData, this);
    }
}
