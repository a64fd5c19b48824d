/*
 * Custom SurfaceView that paints the most recently supplied bitmap, stretched to fill the view, on
 * each onDraw.
 */
package hr.melnoro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class DrawView extends SurfaceView
{
    private Bitmap bitmapToDraw;
    private Paint paint = new Paint();
    /**
     * Rects are reused across frames; only right and bottom change, so both always start at the
     * origin.
     */
    private Rect src = new Rect(0, 0, 1, 1);
    private Rect dst = new Rect(0, 0, 1, 1);

    public DrawView(Context context)
    {
        super(context);
        // SurfaceView skips onDraw by default; clearing will-not-draw lets the bitmap be painted,
        // and every constructor does this.
        setWillNotDraw(false);
    }

    public DrawView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmapToDraw != null)
        {
            src.right = bitmapToDraw.getWidth();
            src.bottom = bitmapToDraw.getHeight();
            dst.right = getWidth();
            dst.bottom = getHeight();
            // The whole bitmap is scaled into the whole view, ignoring aspect ratio: a 480x640
            // bitmap on a 1080x1920 view scales by 2.25 and 3.
            canvas.drawBitmap(bitmapToDraw, src, dst, paint);
        }
    }

    public void setBitmapToDraw(Bitmap bitmapToDraw)
    {
        this.bitmapToDraw = bitmapToDraw;
        // invalidate schedules onDraw so the new frame appears.
        invalidate();
    }
}
