/*
 * Encodes a bitmap as a JPEG at quality 90 in a background task. The file goes into a folder named
 * after the app under the public Pictures folder. doInBackground returns the file, or null on any
 * failure, and onPostExecute uses that result on the main thread to choose which toast to show.
 */
package test.packages;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import belbenor.thermalcam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a frame as a JPEG file in the app's folder under the public Pictures folder, off the UI
 * thread, and tells the user where it went.
 */
public class BitmapSaver extends AsyncTask<Void, Void, File>
{
    private static final String TAG = "BitmapSaver";
    private Context context;
    private Bitmap bitmap;

    public BitmapSaver(Context context, Bitmap bitmap)
    {
        this.context = context;
        this.bitmap = bitmap;
    }

    public void start()
    {
        // The thread-pool executor lets several saves run side by side instead of queueing on the
        // default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected File doInBackground(Void... arg)
    {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // Millisecond precision keeps two saves made within the same second from sharing a name.
        File file = new File(folder, "thermal_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        // The result is ignored. If the folder can't be made, for example because a file sits in
        // its place, the FileOutputStream constructor throws an IOException, which the catch below
        // handles.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // A false return from compress means nothing usable was written, so the method falls
            // through to return null.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
            {
                return file;
            }
            Log.e(TAG, "Could not encode " + file);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Could not write " + file, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file)
    {
        Toast.makeText(context, file != null ? "Picture saved to " + file : "Could not save the picture",
                Toast.LENGTH_LONG).show();
    }
}
