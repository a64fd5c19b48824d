/*
 * Turns one buffer of luminance bytes into a green-tinted ARGB frame on a background thread and
 * hands it to ThermalActivity's DrawView. The caller fills data, brightness and the two colour
 * offsets, then calls start. doInBackground converts at most one frame per task, rotates it 90
 * degrees and publishes it. onProgressUpdate draws it on the UI thread and saves it through
 * BitmapSaver when saveCurrentFrame is set. Static ctx, renderMode, cameraId and isRunning are
 * shared by every instance.
 */
package test.packages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import aus.xray.cam.ThermalActivity;

public class BitmapEditorWorker extends AsyncTask<Void, Void, Void>
{

    private int iterator;
    private Bitmap editedBitmap;
    private int iteratorLimit;
    private int widthPreview;
    private int heightPreview;
    public static Context ctx;
    public static int renderMode = 0;
    private Bitmap finalBitmap;
    public static boolean isRunning;
    private int[] pixels_preview;
    public static int cameraId = 0;
    private Matrix matrix;
    public byte[] data;
    public boolean dataAvailable = false;
    public boolean saveCurrentFrame = false;
    public boolean workingOnData = false;
    public int imageBrightness;
    public double nonGreenColorOffset;
    public double greenColorOffset;


    private int p = 0;
    private int nongreen;
    private int green;
    /**
     * Number of modes toggleRenderMode cycles through, 0 to 3.
     */
    private static int renderModeLimit = 4;

    @SuppressLint("NewApi")
    public void start()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // From Honeycomb the default executor is serial; the thread pool lets this task run
            // alongside other AsyncTasks.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            execute();
        }
    }

    public BitmapEditorWorker(Context ctx, int widthPreview, int heightPreview)
    {
        this.saveCurrentFrame = false;
        this.dataAvailable = false;
        this.workingOnData = false;
        BitmapEditorWorker.ctx = ctx;
        this.widthPreview = widthPreview;
        this.heightPreview = heightPreview;
        // One int per preview pixel, so a 640x480 preview gives 307200 entries; the pixel array
        // and bitmap are allocated once and reused for each frame.
        this.iteratorLimit = widthPreview * heightPreview;
        this.pixels_preview = new int[iteratorLimit];
        this.editedBitmap = Bitmap.createBitmap(widthPreview, heightPreview, Bitmap.Config.ARGB_8888);
        this.matrix = new Matrix();
        this.matrix.postRotate(90);
        isRunning = true;
    }

    /**
     * Builds an opaque pixel from luminance p, where 0 becomes 128; red and blue are 255 when the
     * scaled non-green value reaches 255 and otherwise copy green. With offsets 1.0 and 1.5 and
     * brightness 10, p=0 gives nongreen 138 and green 202, so the result is 0xFFCACACA.
     */
    private int nightSpectrum(int p)
    {
        if (p == 0)
        {
            p = 128;
        }
        nongreen = (int) (p * nonGreenColorOffset) + imageBrightness;
        green = (int) (p * greenColorOffset) + imageBrightness;
        if (nongreen>=255)
        {
            nongreen = 255;
        }
        else
        {
            nongreen = green;
        }

        if (green>=255)
        {
            green = 255;
        }
        return (255 << 24) | (nongreen << 16) | (green << 8) | nongreen;
    }

    public static void toggleRenderMode()
    {
        // Cycles 0, 1, 2, 3 and back to 0, then toasts the mode name using the ctx set by a
        // constructor.
        renderMode = (renderMode + 1) % renderModeLimit;
        String tmpString = "";
        switch (renderMode)
        {
            case 0:
                tmpString = "Normal";
                break;
            case 1:
                tmpString = "Inverted normal";
                break;
            case 2:
                tmpString = "Full spectrum";
                break;
            case 3:
                tmpString = "Inverted full spectrum";
                break;
        }
        Toast.makeText(BitmapEditorWorker.ctx, tmpString, Toast.LENGTH_SHORT).show();
    }

    int j;
    @Override
    protected Void doInBackground(Void... arg)
    {
        if (isRunning)
        {
            try
            {
                // Pauses once for 1 ms if no data is flagged; conversion proceeds afterwards
                // either way.
                if (!dataAvailable)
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
                byte[] data_old  = null;
                // Camera 0 restarts at pixel 0, while camera 1 keeps the current iterator; any
                // other id leaves data_old null, so the loop throws, the catch logs it and no
                // frame is published.
                switch(cameraId)
                {
                    case 0:
                        iterator = 0;
                        data_old = data;
                        break;
                    case 1:
                        data_old = data;
                        break;
                }

                // Maps each luminance byte to a green-tinted night-vision pixel
                while (iterator < iteratorLimit)
                {
                    // Masking turns the signed byte into 0 to 255, e.g. byte -56 becomes 200; only
                    // the first widthPreview*heightPreview bytes are read, and a shorter buffer
                    // throws and drops the frame.
                    p = data_old[iterator] & 0xff;
                    if (p == 0)
                    {
                        p = 128;
                    }
                    nongreen = (int) (p * nonGreenColorOffset) + imageBrightness;
                    green = (int) (p * greenColorOffset) + imageBrightness;
                    // Each channel is capped at 255 so its shift stays in its own byte lane.
                    if (nongreen >= 255)
                    {
                        nongreen = 255;
                    }

                    if (green >= 255)
                    {
                        green = 255;
                    }
                    // Example: p=100, offsets 0.5 and 2.0 and brightness 20 give nongreen 70 and
                    // green 220, packed as 0xFF46DC46.
                    pixels_preview[iterator] = (255 << 24) | (nongreen << 16) | (green << 8) | (nongreen);
                    iterator++;
                    switch (cameraId)
                    {
                        case 0:
                            break;
                        case 1:
                            break;
                    }
                }

                workingOnData = false;
                this.editedBitmap.setPixels(pixels_preview, 0, widthPreview, 0, 0, widthPreview, heightPreview);
                // Rotating 90 degrees swaps dimensions, so a 640x480 preview becomes a 480x640
                // bitmap; a new bitmap is created for each frame.
                finalBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, widthPreview, heightPreview, matrix, true);
                // publishProgress triggers onProgressUpdate on the UI thread, which reads
                // finalBitmap.
                publishProgress();
                workingOnData = false;
            }
            catch(Exception e)
            {
                Log.e("Error", ""+e.getMessage());
                workingOnData = false;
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
            // Clearing the flag first means one request saves exactly one frame.
            saveCurrentFrame = false;
            BitmapSaver bitmapSaver = new BitmapSaver(ctx, finalBitmap);
            bitmapSaver.start();
        }
    }
}
