/*
 * Robolectric tests that drive ThermalActivity through shadow cameras. Setup registers two
 * cameras, resets the static camera id and render mode, presets the back camera's maximum zoom,
 * builds the activity and fires the surface callbacks by hand so the preview starts. Helpers read
 * the preview's camera and the drawn bitmap by reflection, and feed one NV21 frame through the
 * preview callback. Tests that save or run a worker poll the main looper until a toast appears.
 */
package aus.xray.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.SeekBar;

import belbenor.thermalcam.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import test.packages.BitmapEditorWorker;
import test.packages.BitmapEditorWorker2;
import test.packages.ThermalPreview;

@RunWith(RobolectricTestRunner.class)
public class ThermalActivityTest {
    /**
     * Brightness 80 gives pp=240, which is in the first band: red 255, green 0xF0.
     */
    private static final int NORMAL_80 = 0xFFFFF000;  // thermal ramp of 0 + brightness 80
    private ActivityController<ThermalActivity> controller;
    private ThermalActivity activity;
    private ThermalPreview preview;
    private Camera.Parameters backCamera;

    @Before
    public void openThermalScreen() {
        // Two cameras make the camera count 2, so the switch button cycles between ids 0 and 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Both are static and some tests change them, so each test starts again from camera 0 and
        // mode 0.
        ThermalActivity.cameraId = 0;
        ThermalPreview.renderMode = 0;
        // Robolectric keeps one Parameters object for each camera id: what is set here the app reads
        backCamera = Camera.open(0).getParameters();
        // zoomBarReachesTheCamera checks that this value becomes the zoom bar's maximum.
        backCamera.set("max-zoom", 10);
        controller = Robolectric.buildActivity(ThermalActivity.class).setup();
        activity = controller.get();
        preview = (ThermalPreview) ((ViewGroup) activity.findViewById(R.id.preview_frame)).getChildAt(0);
        // Robolectric never creates a real surface, so each registered callback is called here as
        // the system would call it once the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    /**
     * Read fresh on every call because switch and resume put a new camera into this field.
     */
    private Camera camera() {
        return ReflectionHelpers.getField(preview, "mCamera");
    }

    private static Bitmap drawn() {
        return ReflectionHelpers.getField(ThermalActivity.drawView, "bitmapToDraw");
    }

    /** Delivers a 640x480 NV21 frame, black but for its first pixel, and returns what is drawn. */
    private Bitmap frame() {
        // 640*480 luminance bytes followed by half as many chroma bytes, 460800 in all; only the
        // first pixel is bright.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        nv21[0] = (byte) 200;
        shadowOf(camera()).invokePreviewCallback(nv21);
        return drawn();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static File pictureFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Thermal Camera");
    }

    private static File[] pictures() {
        File[] files = pictureFolder().listFiles();
        return files == null ? new File[0] : files;
    }

    private static void awaitToast(String start) throws InterruptedException {
        // Waits up to 500 rounds of 10 ms while running the main looper; String.valueOf turns a
        // missing toast into "null", so startsWith never sees null.
        for (int i = 0; i < 500 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    @Test
    public void frameIsDrawnInThermalColoursTurnedByNinety() {
        Bitmap shown = frame();
        // The back camera's frame is turned by 90, so 640x480 is drawn 480 wide and 640 tall and
        // the source's first pixel lands at the top-right (479,0).
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());
        assertEquals(0xFF0000FF, shown.getPixel(479, 0));  // 200 + 80 capped at 255: the hot end
        assertEquals(NORMAL_80, shown.getPixel(0, 0));
    }

    @Test
    public void modeButtonCyclesTheColours() {
        click(R.id.btn_mode);
        // 3*175=525 falls in the third band, 525-510=15, giving green 240 and blue 15. Three more
        // clicks pass modes 2 and 3 and come back to mode 0.
        assertEquals(0xFF00F00F, frame().getPixel(0, 0));  // inverted thermal of 175
        click(R.id.btn_mode);
        click(R.id.btn_mode);
        click(R.id.btn_mode);
        assertEquals(NORMAL_80, frame().getPixel(0, 0));
    }

    @Test
    public void brightnessBarChangesTheColours() {
        ((SeekBar) activity.findViewById(R.id.seek_brightness)).setProgress(0);
        // With brightness 0 a black pixel maps to pp=0, pure red.
        assertEquals(0xFFFF0000, frame().getPixel(0, 0));
    }

    @Test
    public void zoomBarReachesTheCamera() {
        SeekBar zoom = activity.findViewById(R.id.seek_zoom);
        assertEquals(10, zoom.getMax());
        zoom.setProgress(4);
        assertEquals(4, camera().getParameters().getZoom());
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() {
        // backCamera is the same Parameters object the app reads, so the supported modes set here
        // reach the preview.
        shadowOf(backCamera).setSupportedFlashModes("off", "torch");
        backCamera.setFlashMode("off");
        click(R.id.btn_flash);
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertTrue(ThermalPreview.isFlashOn);
        click(R.id.btn_flash);
        assertEquals("off", camera().getParameters().getFlashMode());
        assertFalse(ThermalPreview.isFlashOn);
        // Without flash modes the three calls must not throw, and the flag must end false.
        backCamera.remove("flash-mode-values");  // a camera without flash
        ThermalPreview.FlashOn(camera());
        preview.toggleFlash(camera());
        ThermalPreview.FlashOff(camera());
        assertFalse(ThermalPreview.isFlashOn);
    }

    @Test
    public void saveButtonWritesTheNextFrameAsPicture() throws Exception {
        // Counts are compared so the check doesn't assume an empty folder.
        int before = pictures().length;
        click(R.id.btn_save);
        frame();
        awaitToast("Picture saved to ");
        File[] files = pictures();
        assertEquals(before + 1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The saved picture has the same turned size as the drawn one.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
    }

    @Test
    public void failedSaveIsToldNotThrown() throws Exception {
        pictureFolder().getParentFile().mkdirs();
        // A plain file where the folder should be makes opening the output file fail, so the save
        // must end in the failure toast and not in an exception.
        assertTrue(pictureFolder().createNewFile());  // a file where the folder should be
        click(R.id.btn_save);
        frame();
        awaitToast("Could not save the picture");
    }

    @Test
    public void switchOpensTheOtherCameraAndTurnsItsFramesBy270() {
        Camera back = camera();
        click(R.id.btn_switch);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera's frame is turned by 270, so the first pixel lands at the bottom-left
        // (0,639); back on camera 0 it returns to (479,0).
        assertEquals(0xFF0000FF, frame().getPixel(0, 639));
        click(R.id.btn_switch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0xFF0000FF, frame().getPixel(479, 0));
    }

    @Test
    public void pauseReleasesTheCameraAndResumeOpensItAgain() {
        Camera first = camera();
        controller.pause();
        // Pausing must release the camera; resuming must open a new one and start its preview, and
        // frames must still be drawn.
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        assertNotSame(first, camera());
        assertFalse(shadowOf(camera()).isReleased());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(0xFF0000FF, frame().getPixel(479, 0));
    }

    @Test
    public void nightVisionWorker2DrawsGreenPictureAndSavesIt() throws Exception {
        int before = pictures().length;
        BitmapEditorWorker2 worker = new BitmapEditorWorker2(activity, 4, 2);
        // Eight luminance bytes for the 4x2 frame, then four chroma bytes.
        worker.data = new byte[] {0, 100, 100, 100, 100, 100, 100, 100, 9, 9, 9, 9};
        worker.nonGreenColorOffset = 0.5;
        worker.greenColorOffset = 1.5;
        BitmapEditorWorker2.saveCurrentFrame = true;
        worker.dataAvailable = true;
        ThermalActivity.cameraId = 1;
        worker.start();
        awaitToast("Picture saved to ");
        // Turned by 270, the 2-wide, 4-tall picture puts the first pixel at (0,3).
        assertEquals(0xFF86FF86, drawn().getPixel(0, 3));  // the front camera's frame turned by 270
        ThermalActivity.cameraId = 0;
        // After switching back to camera 0, waits until a frame turned by 90 has put the first
        // pixel at (1,0).
        for (int i = 0; i < 500 && drawn().getPixel(1, 0) != 0xFF86FF86; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clearing the static flag ends the worker's loop, so get can return within the timeout.
        BitmapEditorWorker2.isRunning = false;
        worker.get(5, TimeUnit.SECONDS);
        Bitmap shown = drawn();
        assertEquals(2, shown.getWidth());
        assertEquals(0xFF86FF86, shown.getPixel(1, 0));  // 0 read as 128: 64 + 70, 192 + 70 capped at 255
        assertEquals(0xFF78DC78, shown.getPixel(0, 0));  // 100: 50 + 70, 150 + 70
        assertEquals(before + 1, pictures().length);
    }

    @Test
    public void nightVisionWorkerDrawsGreenPictureAndSavesIt() throws Exception {
        int before = pictures().length;
        BitmapEditorWorker worker = new BitmapEditorWorker(activity, 4, 2);
        worker.data = new byte[] {0, 100, 100, 100, 100, 100, 100, 100, 9, 9, 9, 9};  // NV21
        worker.nonGreenColorOffset = 0.5;
        worker.greenColorOffset = 1.5;
        worker.imageBrightness = 70;
        worker.saveCurrentFrame = true;
        worker.dataAvailable = true;
        worker.start();
        // Waiting for the worker first means its save has begun before the toast is polled.
        worker.get(5, TimeUnit.SECONDS);
        awaitToast("Picture saved to ");
        Bitmap shown = drawn();
        assertEquals(0xFF86FF86, shown.getPixel(1, 0));
        assertEquals(0xFF78DC78, shown.getPixel(0, 0));
        assertEquals(before + 1, pictures().length);
        BitmapEditorWorker.cameraId = 1;
        BitmapEditorWorker front = new BitmapEditorWorker(activity, 4, 2);
        front.data = new byte[12];
        front.start();
        front.get(5, TimeUnit.SECONDS);
        BitmapEditorWorker.cameraId = 0;
        shadowOf(Looper.getMainLooper()).idle();
        // The second worker's offsets were never set, so 128 scaled by zero plus zero brightness
        // gives black.
        assertEquals(0xFF000000, drawn().getPixel(0, 0));  // 0 read as 128, with no offsets or brightness
    }
}
