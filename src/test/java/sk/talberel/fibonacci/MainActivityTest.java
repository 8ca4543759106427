/*
 * Starts MainActivity under Robolectric and checks its camera behaviour through ShadowCamera. The
 * tests cover the permission request, preview start, the flash cycle, saving a photo with a media
 * scan, the pinch, swipe and tap gestures, and the swipe hint preference. The private camera field
 * is read by reflection, and pinch builds the two-pointer events that GestureTouchListenerTest
 * also uses.
 */
package sk.talberel.fibonacci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sk.talberel.fibonacci.dialogs.SwipeDialog;
import sk.talberel.fibonacci.helpers.MediaUtils;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        // Because AppTest grants the permissions, the camera is already open when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Camera camera(MainActivity activity) {
        // Returns null while no camera is open.
        return ReflectionHelpers.getField(activity, "camera");
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Two fingers on a line, spread apart by the given distance. */
    static MotionEvent pinch(float spread) {
        // The second pointer needs its own id, 1; the first keeps the default id 0.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both fingers lie at y 0 and the first at x 0, so the distance between them equals
        // spread.
        coords[1].x = spread;
        // An ACTION_MOVE carrying two pointers is what the listener treats as a pinch.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void asksForPermissionsThenShowsThePreview() {
        // Only the camera is denied, yet the request asks for the whole array, starting with
        // CAMERA.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start();
        assertNull(camera(activity));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Code 1 matches PERMISSIONS_REQUEST, and both permissions are granted, so the camera
        // opens.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        SurfaceView preview = activity.findViewById(R.id.preview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not call surfaceCreated itself, so the test calls every registered
        // callback with it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertSame(holder, shadowOf(camera(activity)).getPreviewDisplay());
    }

    @Test
    public void flashCyclesIconAndCameraMode() {
        MainActivity activity = start();
        Camera camera = camera(activity);
        Camera.Parameters parameters = camera.getParameters();
        // Listing all three modes lets applyFlashMode accept each mode the clicks select.
        shadowOf(parameters).setSupportedFlashModes("auto", "on", "off");
        camera.setParameters(parameters);
        ImageView flash = activity.findViewById(R.id.flashImgView);
        // flashMode starts at 0, which shows the auto icon.
        assertEquals(R.drawable.ic_flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());

        int[] icons = {R.drawable.ic_flash_on, R.drawable.ic_flash_off, R.drawable.ic_flash_auto};
        String[] modes = {"on", "off", "auto"};
        // Three clicks go to on, then off, then back to auto, checking the index, the icon and the
        // camera each time.
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            assertEquals((i + 1) % 3, MediaUtils.flashMode);
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], camera.getParameters().getFlashMode());
        }
    }

    @Test
    public void shutterSavesThePhotoAndScansIt() {
        MainActivity activity = start();
        activity.findViewById(R.id.shutter).performClick();

        File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // The test expects exactly one saved .jpeg under DCIM/Camera.
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpeg"));
        // The first broadcast is the media scan for that file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photos[0]), scan.getData());
        // The preview is running again after the picture callback.
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void gesturesZoomSwitchAndFocus() {
        // Registering two cameras makes getNumberOfCameras return 2, which switchCamera needs.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        MainActivity activity = start();
        View preview = activity.findViewById(R.id.preview);
        Camera back = camera(activity);
        Camera.Parameters parameters = back.getParameters();
        parameters.set("zoom-supported", "true");
        // A maximum zoom of 1 makes the clamping visible.
        parameters.set("max-zoom", "1");
        back.setParameters(parameters);

        // Spread 100 sets the baseline, 200 zooms to 1, and 300 would reach 2 but stays at 1; the
        // drop back to 100 then returns the zoom to 0.
        preview.dispatchTouchEvent(pinch(100));
        preview.dispatchTouchEvent(pinch(200));
        preview.dispatchTouchEvent(pinch(300));
        assertEquals("within the zoom range", 1, back.getParameters().getZoom());
        preview.dispatchTouchEvent(pinch(100));
        assertEquals(0, back.getParameters().getZoom());
        // Lifting ends the pinch, so the next touch starts a fresh gesture.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));

        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
        // A 290-pixel horizontal move counts as a swipe, which releases camera 0 and opens camera
        // 1.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 10));
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotSame(back, camera(activity));
    }

    @Test
    public void swipeHintUntilTurnedOff() {
        start();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof SwipeDialog && hint.isShowing());

        // Checking the box stores "swipe_dialog" as true.
        hint.findViewById(R.id.checkBox).performClick();
        assertTrue(prefs.getBoolean("swipe_dialog", false));
        hint.findViewById(R.id.close).performClick();
        assertFalse(hint.isShowing());

        // Clearing the recorded dialogs makes it visible that the second start shows none.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
