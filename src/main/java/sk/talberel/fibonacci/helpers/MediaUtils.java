/*
 * Static helpers with no instance state: they decode base64 images for notifications, create
 * timestamped JPEG files under the DCIM camera folder and have the media scanner index them.
 * Others show the current flash-mode icon, check for an active network and hash a path into a
 * string key. flashMode, state and pendingPath are mutable static fields shared by every caller in
 * the process.
 */
package sk.talberel.fibonacci.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.talberel.fibonacci.R;

public class MediaUtils {

    /**
     * Computed once at class load from the external storage root, so it does not follow later
     * storage changes.
     */
    public static final String cameraDir = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

    static {
        hashKey(cameraDir);
    }

    public static int flashMode = 0;//0-Auto 1-On 2-Off
    public static String state = "0";
    public static String pendingPath = null;

    public static Bitmap decodeBase64Image(String base64Image) {

        if (base64Image == null || base64Image.equals("")) {
            return null;
        }

        // Malformed base64 makes Base64.decode throw IllegalArgumentException rather than return
        // null; bytes that are not an image make decodeByteArray return null.
        final byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);

        if (decodedBytes != null) {
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        return null;
    }

    public static File createImageFile() {
        // The prefix follows the yyyyMMdd_HHmmss pattern, and createTempFile appends generated
        // digits and ".jpeg", so two calls in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/Camera/");

        if (!file.exists()) {
            file.mkdirs();
        }

        File image = null;
        try {
            image = File
                    .createTempFile(timeStamp, ".jpeg", file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    public static String getStringRes(int id) {
        // Needs AndroidApp to have finished onCreate, since the context comes from its static
        // instance.
        return AndroidApp.getContext().getString(id);
    }

    public static void updateFlashIcon(Activity activity) {
        ImageView imageView = (ImageView) activity.findViewById(R.id.flashImgView);
        // Any value other than 0, 1 or 2 leaves the current icon unchanged.
        switch (MediaUtils.flashMode) {
            case 0:
                imageView.setImageResource(R.drawable.ic_flash_auto);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_flash_on);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_flash_off);
                break;
        }
    }

    public static void scanFile(Context context, String imageFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imageFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // True whenever an active network record exists, without checking that it is
                // connected; any exception yields false.
                return info != null;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static String hashKey(String cacheDir) {
        // Lowercasing makes the key case-insensitive; the result is a signed int in decimal, so it
        // may start with a minus sign.
        int h = cacheDir.toLowerCase().hashCode();
        return String.valueOf(h);
    }
}
