/*
 * Runs the thermal camera screen. On creation it opens the camera picked by the static cameraId,
 * wraps it in a ThermalPreview set beneath the frame's other views, and stores the draw view in a
 * static field. Four buttons and two seek bars all report to this activity, which passes mode,
 * flash, save, camera switch, zoom and brightness on to the preview. onPause releases the camera
 * through the preview and sets a flag, so onResume reopens it only after a pause and not on the
 * first resume that follows onCreate.
 */
package aus.xray.cam;

import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import belbenor.thermalcam.R;

import hr.melnoro.DrawView;

import test.packages.ThermalPreview;

public class ThermalActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Reassigned by every onCreate, so it holds the draw view of the most recently created
     * instance.
     */
    public static DrawView drawView;
    /**
     * Static so that it outlives the activity; the switch button cycles it modulo the number of
     * cameras, and getCameraInstance opens whichever id it holds.
     */
    public static int cameraId = 0;

    private ThermalPreview preview;
    /**
     * Starts false because onCreate has already opened the camera, and a reopen on the first
     * onResume would open it a second time.
     */
    private boolean cameraReleased = false;

    public static Camera getCameraInstance() {
        return Camera.open(cameraId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermal);
        drawView = findViewById(R.id.draw_view);
        Camera camera = getCameraInstance();
        preview = new ThermalPreview(this, camera, Build.VERSION.SDK_INT);
        ((FrameLayout) findViewById(R.id.preview_frame)).addView(preview, 0);

        for (int id : new int[] {R.id.btn_mode, R.id.btn_flash, R.id.btn_save, R.id.btn_switch}) {
            findViewById(id).setOnClickListener(this);
        }
        ((SeekBar) findViewById(R.id.seek_brightness)).setOnSeekBarChangeListener(this);
        SeekBar zoomBar = findViewById(R.id.seek_zoom);
        // The bar's range is 0 up to the camera's maximum zoom index, so its progress can be
        // passed on as a zoom index unchanged; with a maximum of 10, progress 4 means zoom 4.
        zoomBar.setMax(camera.getParameters().getMaxZoom());
        zoomBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        preview.onPause();
        cameraReleased = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraReleased) {
            preview.onResume();
            cameraReleased = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_mode:
                ThermalPreview.toggleRenderMode(this);
                break;
            case R.id.btn_flash:
                try {
                    preview.toggleFlash();
                } catch (RemoteException e) {
                    Log.e("ThermalActivity", "Flash error", e);
                }
                break;
            case R.id.btn_save:
                // This only sets a flag; the save happens when the next frame reaches the preview.
                preview.saveCurrentFrame = true;
                break;
            case R.id.btn_switch:
                preview.onPause();
                // With two cameras the id goes 0, 1, 0. It changes between pause and resume, so
                // the resume opens the newly chosen camera.
                cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
                preview.onResume();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every bar other than zoom is treated as brightness; the brightness bar is the only other
        // one with this listener.
        if (seekBar.getId() == R.id.seek_zoom) {
            preview.setZoomLevel(progress);
        } else {
            preview.setImageBrightness(progress);
        }
    }

    /**
     * Empty because each change is already applied as it happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
