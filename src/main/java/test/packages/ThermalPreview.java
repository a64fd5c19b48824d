/*
 * Shows a live camera preview and turns each preview frame into a recolored, rotated bitmap for
 * another view to draw. Each frame's bytes go to YuvUtils.shortDecodeThermal with the current
 * brightness and render mode. The result is copied into editedBitmap, rotated into finalBitmap and
 * passed to ThermalActivity.drawView, and it can also be handed to a BitmapSaver. The constructor
 * that takes a Camera must run first, because it sizes the buffers and registers the surface
 * callbacks. surfaceCreated caches cameraParams, which the zoom and flash methods then use.
 * renderMode, isFlashOn and isRunning are static, so every instance shares them.
 */
package test.packages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import aus.xray.cam.ThermalActivity;

import bitmap.utils.YuvUtils;

import java.io.IOException;
import java.util.List;

public class ThermalPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * These defaults are replaced by the camera's preview size in the Camera constructor and in
	 * surfaceCreated.
	 */
	protected int heightPreview = 480;
	protected int widthPreview = 320;
	private static final String TAG = "NightVision";
	private Camera.Parameters cameraParams;
	protected Bitmap finalBitmap;
	private Context ctx;
	public static boolean isRunning = true;
	public static int renderMode = 0;
	/**
	 * renderMode is taken modulo this value, so it cycles through 0 to 3.
	 */
	private static int renderModeLimit = 4;
	/**
	 * Passed to the decoder on every frame, so a new value applies from the next frame.
	 */
	private int imageBrightness = 80;
	public boolean busyProcessing = false;
	public static boolean	isFlashOn = false;
	/**
	 * A one-shot request: the preview callback clears it when it starts a save.
	 */
	public boolean saveCurrentFrame = false;
	private Bitmap editedBitmap;
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Holds one int per preview pixel and is passed to the decoder on every frame.
	 */
	private int[] pixels_preview;
	/**
	 * Its rotation is reset on every frame in the preview callback, so the 90 degrees set in the
	 * constructors lasts only until the first frame.
	 */
	Matrix matrix = new Matrix();
	public boolean isFlashOn() {
		return this.isFlashOn;
	}

	public ThermalPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.isFlashOn = false;
		this.ctx = context;
		matrix.postRotate(90);
		this.isRunning = true;
	}
	public ThermalPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.isFlashOn = false;
		this.ctx = context;
		matrix.postRotate(90);
		this.isRunning = true;
	}
	public ThermalPreview(Context context) {
		super(context);
		this.isFlashOn = false;
		this.ctx = context;
		this.saveCurrentFrame = false;
		this.matrix.postRotate(90);
		this.isRunning = true;

	}
	/**
	 * The preview callback is cleared before release so that no frame arrives for a released
	 * camera. After this call mCamera is null until onResume runs.
	 */
	public void onPause() {
		this.mCamera.setPreviewCallback(null);
		BitmapEditorWorker.isRunning = false;
		this.mCamera.release();
		this.mCamera = null;
	}
	public void onResume() {
		// Only the camera is reacquired here; cameraParams still holds the parameters read in the
		// last surfaceCreated.
		this.mCamera = ThermalActivity.getCameraInstance();
		this.mCamera.setPreviewCallback(this.previewCallback);
		try {
			this.mCamera.setPreviewDisplay(this.mHolder);
			this.mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "PreviewDisplay Error => "+e.getMessage());
		}
    }

	/**
	 * Only this constructor allocates pixels_preview and editedBitmap and registers the holder
	 * callback.
	 */
	public ThermalPreview(Context context, Camera camera, int originalBuildVersion) {
		super(context);
		this.isFlashOn = false;
		this.ctx = context;
		this.mCamera = camera;
		this.isRunning = true;
		this.matrix.postRotate(90);
		// Get the Size of picture
		Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
		// A camera that reports no preview size makes construction fail with a
		// NullPointerException.
		if (previewSize != null) {
			this.widthPreview = previewSize.width;
			this.heightPreview = previewSize.height;
		} else
			throw new NullPointerException();
		// For example, a 640x480 preview gives 307200 ints.
		this.pixels_preview = new int[this.widthPreview * this.heightPreview];
		this.editedBitmap = Bitmap.createBitmap(this.widthPreview,
				this.heightPreview, Bitmap.Config.ARGB_8888);
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		this.mHolder = getHolder();
		// Without this, surfaceCreated, surfaceChanged and surfaceDestroyed would never be called,
		// and neither the preview nor cameraParams would be set up.
		this.mHolder.addCallback(this);
		// deprecated setting, but required on Android versions prior to 3.0
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	public void setImageBrightness(int imageBrightness) {
		this.imageBrightness = imageBrightness;
	}

	/**
	 * Any exception is caught and printed, including the one raised when cameraParams is still
	 * null because surfaceCreated has not run.
	 */
	public void setZoomLevel(int zoomLevel) {
		try {
			this.cameraParams.setZoom(zoomLevel);
			this.mCamera.setParameters(this.cameraParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// With no surface there is nothing to draw to, so the preview is not restarted.
		if (this.mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
		// start preview with new settings
		this.mCamera.setPreviewCallback(this.previewCallback);
		try {
			this.mCamera.setPreviewDisplay(this.mHolder);
			this.mCamera.startPreview();
		} catch (Exception e) {
			Log.d("CameraView",
					"Error starting camera preview: " + e.getMessage());
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		try {
			this.mCamera.setPreviewDisplay(holder);
			this.mCamera.setPreviewCallback(this.previewCallback);
			this.mCamera.startPreview();
			// This copy is cached and reused later by setZoomLevel and toggleFlash.
			this.cameraParams = this.mCamera.getParameters();
			Camera.Size currentPreviewSize = this.cameraParams.getPreviewSize();
			if (currentPreviewSize != null) {
				this.widthPreview = currentPreviewSize.width;
				this.heightPreview = currentPreviewSize.height;
			}
			this.editedBitmap = Bitmap.createBitmap(this.widthPreview,
					this.heightPreview, Bitmap.Config.ARGB_8888);
			 Log.i(TAG,"Supported Exposure Modes:"+this.cameraParams.get("exposure-mode-values"));
			 Log.i(TAG,"Supported White Balance Modes:"+this.cameraParams.get("whitebalance-values"));
			 Log.i(TAG,"Supported Color Effects :"+this.cameraParams.getColorEffect());
			 Log.i(TAG,"Supported Anti Banding :"+this.cameraParams.getAntibanding());
			 Log.i(TAG,"Supported Scene Modes :"+this.cameraParams.getSupportedSceneModes());
			 Log.i(TAG,"Supported Picture Sizes  :"+this.cameraParams.getSupportedPictureSizes());
			 Log.i(TAG,"Supported White Balance :"+this.cameraParams.getSupportedWhiteBalance());
		} catch (IOException exception) {
			Log.d("CameraView",
					"Error setting camera preview: " + exception.getMessage());
			// A failed preview setup returns here, so the white balance and scene changes below
			// are skipped.
			return;
		}
		// Force a design for night shooting
		List<String> whiteBalanceModes = this.cameraParams
				.getSupportedWhiteBalance();
		// Each setting is applied only when the camera lists it as supported; otherwise the
		// current value stays.
		if (whiteBalanceModes != null)
			if (whiteBalanceModes
					.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
				this.cameraParams
						.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		// Settings for night shooting
		List<String> sceneModes = this.cameraParams
				.getSupportedSceneModes();
		if (sceneModes != null) {
			if (sceneModes.contains(Camera.Parameters.SCENE_MODE_NIGHT))
				this.cameraParams.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
		}

		// One setParameters call applies both the white balance and scene changes.
		this.mCamera.setParameters(this.cameraParams);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the worker flag is cleared here; the camera itself is released in onPause.
		BitmapEditorWorker.isRunning = false;
	}
	/**
	 * Cycles the flash based on the cached mode: torch goes to off, off goes to torch or falls
	 * back to on, and on goes to off. Any other mode, or a target mode that is not supported,
	 * leaves the mode unchanged, and isFlashOn changes only when the mode does.
	 */
	public void toggleFlash() throws RemoteException {
		if (this.cameraParams != null) {
			List<String> flashModes = this.cameraParams
					.getSupportedFlashModes();
			if (flashModes != null && flashModes.size() > 0) {
				String flashMode = this.cameraParams.getFlashMode();
				if (this.cameraParams.getFlashMode().equals(
						Camera.Parameters.FLASH_MODE_TORCH)) {
					if (flashModes
							.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						flashMode = Camera.Parameters.FLASH_MODE_OFF;
						this.isFlashOn = false;
					}
				} else if (this.cameraParams.getFlashMode().equals(
						Camera.Parameters.FLASH_MODE_OFF)) {
					if (flashModes
							.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						flashMode = Camera.Parameters.FLASH_MODE_TORCH;
						this.isFlashOn = true;
					} else {
						if (flashModes
								.contains(Camera.Parameters.FLASH_MODE_ON)) {
							flashMode = Camera.Parameters.FLASH_MODE_ON;
							this.isFlashOn = true;
						}
					}
				} else if (this.cameraParams.getFlashMode().equals(
						Camera.Parameters.FLASH_MODE_ON)) {
					if (flashModes
							.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						flashMode = Camera.Parameters.FLASH_MODE_OFF;
						this.isFlashOn = false;
					}
				}
				this.cameraParams.setFlashMode(flashMode);
				this.mCamera.setParameters(this.cameraParams);
			}
		}
	}
	/**
	 * Torch is preferred over on. If neither is supported the parameters are written back
	 * unchanged, and the preview is restarted either way.
	 */
	public static void FlashOn(Camera camera) {
        Camera.Parameters p = camera.getParameters();
        List<String> flashModes = p.getSupportedFlashModes();

        if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
        {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        else if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
        {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        camera.setParameters(p);
        camera.startPreview();
    }	
	
	/**
	 * Sets off only when the camera supports it, then writes the parameters back and restarts the
	 * preview.
	 */
	public static void FlashOff(Camera camera) {
        Camera.Parameters p = camera.getParameters();
        List<String> flashModes = p.getSupportedFlashModes();

        if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
        camera.startPreview();
    }
	/**
	 * Decides from isFlashOn rather than the camera's current mode. When turning on, it prefers on
	 * over torch, the reverse of FlashOn.
	 */
	public void toggleFlash(Camera cameraObject) {
        Camera.Parameters p = cameraObject.getParameters();

        List<String> flashModes = p.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON) && !this.isFlashOn)
        {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            isFlashOn = true;
        }
        else if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) && !this.isFlashOn)
        {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            isFlashOn = true;
        }
        else if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && this.isFlashOn)
        {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            this.isFlashOn = false;
        }
        cameraObject.setParameters(p);
        cameraObject.startPreview();
    }

	/**
	 * Picks the first requested mode that the camera supports. For example, with arguments
	 * continuous-picture then auto on a camera supporting only auto, auto is chosen. The change is
	 * only made on the parameters object, so the caller must pass it to setParameters.
	 */
	public static void setFocusModeParameter(Camera.Parameters cameraParams,
			String... requestedFocusModes) {
		List<String> modes = cameraParams.getSupportedFocusModes();

		if (modes == null)
			return;

		for (String fm : requestedFocusModes) {
			if (modes.contains(fm)) {
				cameraParams.setFocusMode(fm);
				return;
			}
		}
	}

	/**
	 * Advances the shared mode: 0 to 1 to 2 to 3, then back to 0.
	 */
	public static void toggleRenderMode(Context ctx) {
		ThermalPreview.renderMode = (ThermalPreview.renderMode + 1)
				% ThermalPreview.renderModeLimit;
		switch (ThermalPreview.renderMode) {
		default:
			break;
		}
	}

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {

			try {
				// An interrupt during this one-millisecond pause is ignored and the frame is still
				// processed.
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}

			// The returned array is used as ARGB pixels, one row per widthPreview entries.
			int[] processed = YuvUtils.shortDecodeThermal(
			
					ThermalPreview.this.pixels_preview, data,
					ThermalPreview.this.imageBrightness,
					ThermalPreview.renderMode);
			ThermalPreview.this.editedBitmap.setPixels(processed, 0,
					ThermalPreview.this.widthPreview, 0, 0,
					ThermalPreview.this.widthPreview,
					ThermalPreview.this.heightPreview);
			// setRotate replaces the 90 degree rotation set in the constructor rather than adding
			// to it, so camera id 1 gets 270 degrees, and the others 90 again after a switch back.
			if (ThermalActivity.cameraId == 1) {
				ThermalPreview.this.matrix.setRotate(270);
			} else {
				ThermalPreview.this.matrix.setRotate(90);
			}

			 try {
				 // The 90 or 270 degree rotation swaps width and height, so a 640x480 frame
				 // becomes a 480x640 bitmap. On OutOfMemoryError, finalBitmap keeps the previous
				 // frame's bitmap, or null before the first frame.
				 ThermalPreview.this.finalBitmap = Bitmap.createBitmap(ThermalPreview.this.editedBitmap,
							       0, 0, ThermalPreview.this.widthPreview,
							       ThermalPreview.this.heightPreview,
							       ThermalPreview.this.matrix, true);
			 } catch (OutOfMemoryError err) {
			 }
			 
			// The flag is cleared before the saver starts, so each request saves exactly one
			// frame.
			if (ThermalPreview.this.saveCurrentFrame) {
				ThermalPreview.this.saveCurrentFrame = false;
				BitmapSaver bitmapSaver = new BitmapSaver(ThermalPreview.this.ctx,
						ThermalPreview.this.finalBitmap);
				bitmapSaver.start();
			}
			// Runs for every frame, including one where bitmap creation failed and the previous
			// bitmap is handed over again.
			ThermalActivity.drawView
					.setBitmapToDraw(ThermalPreview.this.finalBitmap);

		}
	};
}
