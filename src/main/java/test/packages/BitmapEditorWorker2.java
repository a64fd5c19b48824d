/*
 * Runs a continuous background loop that waits for dataAvailable while the shared isRunning flag
 * stays true. Each pass converts data to ARGB pixels through YuvUtils.decodeGreyscale, rotates the
 * frame and publishes it to ThermalActivity's DrawView. Brightness and the colour offsets are read
 * on every frame, so changing them takes effect on the next one. onProgressUpdate runs on the UI
 * thread, draws finalBitmap and saves that frame with BitmapSaver when the static saveCurrentFrame
 * flag is set.
 */
package test.packages;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import aus.xray.cam.ThermalActivity;

import bitmap.utils.YuvUtils;

public class BitmapEditorWorker2 extends AsyncTask<Void, Void, Void>
{

    private Bitmap editedBitmap;
    private int widthPreview;
    private int heightPreview;
    public Context context;
    private Bitmap finalBitmap;
    public static boolean isRunning;
    private int[] pixels_preview;
    public static int cameraId = 0;
    private Matrix matrix;
    public byte[] data;
    public boolean dataAvailable = false;
    /**
     * Static, so a save can be requested without a worker reference; it is cleared when consumed.
     */
    public static boolean saveCurrentFrame = false;
    public boolean workingOnData = false;
    /**
     * Defaults are brightness 70 and non-green offset 30; the green offset stays 0.0 until set.
     */
    public int imageBrightness = 70;
    public double nonGreenColorOffset = 30d;
    public double greenColorOffset;

    public BitmapEditorWorker2(Context context, int widthPreview, int heightPreview)
    {
        saveCurrentFrame = false;
        this.dataAvailable = false;
        this.workingOnData = false;
        this.context = context;
        this.widthPreview = widthPreview;
        this.heightPreview = heightPreview;
        this.pixels_preview = new int[widthPreview*heightPreview];
        this.editedBitmap = Bitmap.createBitmap(widthPreview, heightPreview, Bitmap.Config.ARGB_8888);
        this.matrix = new Matrix();
        this.matrix.postRotate(90);
        // isRunning is static, so constructing any worker re-enables the loop for every instance.
        isRunning = true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            execute();
        }
    }

    @Override
    protected Void doInBackground(Void... arg)
    {
        while (isRunning)
        {
            try
            {
                // Polls every 1 ms until data is flagged; an interrupt is logged and the frame is
                // processed anyway.
                while (!dataAvailable)
                {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e)
            {
                Log.e("EditorWorker", "Error while waiting for data =" + e.getMessage());
            }
            try
            {
                workingOnData = true;
                // The decoded array replaces the one from the constructor; setPixels needs it to
                // hold at least widthPreview*heightPreview entries.
                this.pixels_preview = YuvUtils.decodeGreyscale(data, widthPreview, heightPreview, imageBrightness, nonGreenColorOffset, greenColorOffset);
                this.editedBitmap.setPixels(pixels_preview, 0, widthPreview, 0, 0, widthPreview, heightPreview);

                // setRotate replaces the previous angle instead of accumulating as postRotate
                // would: 270 degrees for camera id 1, 90 otherwise.
                if (ThermalActivity.cameraId==1)
                {
                    matrix.setRotate(270);
                }
                else
                {
                    matrix.setRotate(90);
                }

                // Either angle swaps width and height, so a 640x480 frame is drawn as 480x640.
                finalBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, widthPreview, heightPreview, matrix, true);
                publishProgress();
                workingOnData = false;
            }
            catch(Exception e)
            {
                // A failed frame is logged and skipped, and the loop carries on with the next one.
                Log.e("Error", ""+e.getMessage());
            }
            finally
            {
                workingOnData = false;
            }
        }
        return null;
    }


    @Override
    protected void onProgressUpdate(Void... aVoid)
    {
        super.onProgressUpdate(aVoid);
        ThermalActivity.drawView.setBitmapToDraw(finalBitmap);
        if (saveCurrentFrame)
        {
            saveCurrentFrame = false;
            if (context == null)
            {
                Toast.makeText(context.getApplicationContext(), "Context is Null", Toast.LENGTH_LONG).show();
            }
            BitmapSaver bitmapSaver = new BitmapSaver(context, finalBitmap);
            bitmapSaver.start();
            Log.v("BitmapSaver", "Calls from BitmapWorker2");
        }
    }
}
