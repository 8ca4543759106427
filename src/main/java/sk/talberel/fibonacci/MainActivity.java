/*
 * Runs the camera screen on the old android.hardware.Camera API. onResume opens the camera once
 * every permission is granted, and onPause releases it. The preview starts only when both the
 * camera and the SurfaceHolder exist, so openCamera and surfaceCreated may arrive in either order.
 * Gestures on the preview zoom, switch cameras or autofocus, and the flash button cycles
 * MediaUtils.flashMode, which drives both the icon and the camera. On creation the screen may also
 * show the boot interstitial, the swipe hint and a pushed message from the intent extras.
 */
package sk.talberel.fibonacci;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import sk.talberel.fibonacci.dialogs.SwipeDialog;
import sk.talberel.fibonacci.g.GestureTouchListener;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.MediaUtils;
import sk.talberel.fibonacci.helpers.Prefs;

/**
 * Camera screen: the preview with flash, shutter and gestures. Shows the boot interstitial when
 * started with "show_interstitial_ad", a pushed "message" in a dialog, and the swipe hint until
 * it is turned off.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String LOG_TAG = "MainActivity.class";
    /**
     * Checked in onRequestPermissionsResult, where results with any other code are ignored.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * Both are always requested together, so if either one is missing the whole array is asked for
     * again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // Indexed by MediaUtils.flashMode: 0-Auto 1-On 2-Off
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};

    /**
     * Non-null only between openCamera and releaseCamera. It stays null when permissions are
     * missing or Camera.open throws, so every user of it checks for null first.
     */
    private Camera camera;
    /**
     * Only ever 0 or 1, flipped by switchCamera. It survives onPause, so onResume reopens the same
     * camera.
     */
    private int cameraId = 0;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; startPreview does nothing while it is
     * null.
     */
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SurfaceView preview = (SurfaceView) findViewById(R.id.preview);
        preview.getHolder().addCallback(this);
        preview.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onPinch(float from, float to) {
                // Only the direction counts: each pinch event moves the zoom one step. For
                // example, 30 to 50 gives +1, while 50 to 30, or equal values, give -1.
                zoom(to > from ? 1 : -1);
            }

            @Override
            public void onSwipe(float x, float y) {
                // The swipe vector is ignored; any recognised swipe toggles the camera.
                switchCamera();
            }

            @Override
            public void onTouchDown(MotionEvent event) {
                // A touch before the camera is open, or after a failed open, does nothing.
                if (camera != null) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            Log.d(LOG_TAG, "onAutoFocus: " + success);
                        }
                    });
                }
            }
        });

        findViewById(R.id.flashImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 auto, then 1 on, then 2 off, then back to 0. The field is static, so
                // the mode persists across activity instances.
                MediaUtils.flashMode = (MediaUtils.flashMode + 1) % 3;
                MediaUtils.updateFlashIcon(MainActivity.this);
                // If the camera does not support the new mode, the icon still changes but the
                // camera keeps its previous flash mode.
                applyFlashMode();
            }
        });
        findViewById(R.id.shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // Sets the icon for the current mode at startup, for example auto for 0.
        MediaUtils.updateFlashIcon(this);

        Intent intent = getIntent();
        // The ad is shown only if it has already loaded; otherwise it is skipped without waiting.
        if (intent.getBooleanExtra("show_interstitial_ad", false)) {
            InterstitialAd interstitialAd = ((AndroidApp) getApplication()).getInterstitialAd();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

        // The hint appears on every creation until the "swipe_dialog" preference becomes true.
        if (!Prefs.getInstance().getBoolean("swipe_dialog", false)) {
            new SwipeDialog(this) {
                @Override
                public void onClosed() {
                    Log.d(LOG_TAG, "swipe dialog closed");
                }
            }.show();
        }

        // The presence of "message" alone decides; the title is read as is and may be absent.
        if (intent.hasExtra("message")) {
            new AlertDialog.Builder(this)
                    .setTitle(intent.getStringExtra("title"))
                    .setMessage(intent.getStringExtra("message"))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One missing permission is enough to request all of them. The early return leaves opening
        // the camera to onRequestPermissionsResult.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
                return;
            }
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results can be empty when the request is interrupted; in that case the camera is not
        // opened.
        if (requestCode != PERMISSIONS_REQUEST || grantResults.length == 0) return;
        for (int result : grantResults) {
            // Every requested permission, storage included, must be granted before the camera is
            // opened.
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause; onResume reopens it with the same cameraId.
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // This guard lets both onResume and the permission result call here without opening the
        // camera twice.
        if (camera != null) return;
        try {
            // Camera.open throws a RuntimeException when the camera is unavailable; the failure is
            // logged and the field stays null.
            camera = Camera.open(cameraId);
            // Every newly opened camera, including after a switch, gets the current flash mode
            // before its preview starts.
            applyFlashMode();
            startPreview();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "openCamera failed", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // The preview starts once both the camera and the surface are there.
        if (camera == null || surfaceHolder == null) return;
        try {
            // setPreviewDisplay throws an IOException when the surface cannot be used; the preview
            // then stays off.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(LOG_TAG, "startPreview failed", e);
        }
    }

    private void applyFlashMode() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        // This is null on cameras without a flash, and the null check skips the change there.
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(FLASH_MODES[MediaUtils.flashMode])) {
            parameters.setFlashMode(FLASH_MODES[MediaUtils.flashMode]);
            camera.setParameters(parameters);
        }
    }

    private void zoom(int step) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) return;
        // Clamps the zoom to the range 0 to getMaxZoom. For example, with a maximum of 1, zoom 1
        // plus 1 stays 1, and zoom 0 minus 1 stays 0.
        int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    private void switchCamera() {
        // With a single camera, a swipe does nothing.
        if (Camera.getNumberOfCameras() < 2) return;
        releaseCamera();
        // Flips 0 to 1 and back, so only camera ids 0 and 1 are ever opened.
        cameraId = 1 - cameraId;
        openCamera();
    }

    private void takePicture() {
        if (camera == null) return;
        // Only the JPEG callback is supplied; no shutter or raw callbacks are used.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // createImageFile may return null; the photo is then dropped, but the preview is
                // still restarted.
                File file = MediaUtils.createImageFile();
                if (file != null) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                        // Runs only after a successful write, so a file that failed to save is
                        // never handed to the media scanner.
                        MediaUtils.scanFile(MainActivity.this, file.getPath());
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "saving the photo failed", e);
                    }
                }
                // The preview stops once a picture is taken, so it is restarted here whether or
                // not saving worked.
                camera.startPreview();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored so that an openCamera call arriving later can attach the preview to this surface.
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // The camera stays open without a display; a later surfaceCreated restarts the preview.
        if (camera != null) camera.stopPreview();
    }
}
