/*
 * A network image view that measures itself square from the width spec. It draws its bitmap
 * centre-cropped to a square, scaled to the view's smaller side and painted through a shader into
 * the shape given by drawShape. A bitmap set with setLocalImageBitmap is re-applied on every
 * layout until a URL is set with setImageUrl. Subclasses can override drawShape to change the
 * outline.
 */
package pw.love.chat.cstm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class RectImageView extends NetworkImageView {
    private Paint paint;
    /**
     * Side of the drawn square, set on each draw. Until the first draw it is 0, which is also what
     * measureSize returns for an UNSPECIFIED spec.
     */
    private int size;

    private Bitmap localBitmap;
    /**
     * While true, every onLayout pushes localBitmap back into the view.
     */
    private boolean hasLocalBitmap;

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    // Crops the bitmap to a centered square
    private Bitmap makeSquare(Bitmap bmp) {
        if (bmp.getWidth() == bmp.getHeight()) {
            return bmp;
        }
        int newSize = Math.min(bmp.getWidth(), bmp.getHeight());

        Bitmap croppedBmp = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBmp);
        // For a 300x200 bitmap, newSize is 200 and left is -(100)/2 = -50. Drawing shifted 50 px
        // left keeps the middle 200 columns. Integer division drops half a pixel when the
        // difference is odd.
        float left = (bmp.getWidth() > newSize ? -(bmp.getWidth() - newSize) / 2 : 0);
        float top = (bmp.getHeight() > newSize ? -(bmp.getHeight() - newSize) / 2 : 0);
        canvas.drawBitmap(bmp, left, top, null);
        return croppedBmp;
    }

    private int measureSize(int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST is treated like EXACTLY, so wrap_content takes the full available width.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cleared first so the next layout does not overwrite the URL image with an earlier local
        // bitmap.
        hasLocalBitmap = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cast assumes the drawable is a BitmapDrawable; any other drawable type throws here.
        BitmapDrawable d = (BitmapDrawable) getDrawable();
        if (d == null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap b = d.getBitmap();
        if (b == null) {
            return;
        }
        b = makeSquare(b);

        // The side is the smaller of the view's own width and height, so the square always fits.
        size = getWidth();

        if (getHeight() < size) {
            size = getHeight();
        }
        // For a 200x150 view the side is 150, and the square crop is scaled to 150x150. The false
        // filter flag means no smoothing during scaling.
        Bitmap bitmap = Bitmap.createScaledBitmap(b, size, size, false);

        // CLAMP only matters outside the bitmap. Here the drawn shape matches the bitmap's size,
        // so the edges are never stretched.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        drawShape(canvas, paint, size);

    }

    /** Draws the square image through the paint's shader; CircleImageView draws a circle. */
    protected void drawShape(Canvas canvas, Paint paint, int size) {
        // Corners use a fixed 30 px radius on both axes. This float overload of drawRoundRect
        // needs API 21.
        canvas.drawRoundRect(0.0f, 0.0f, size, size, 30, 30, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (hasLocalBitmap) {
            setImageBitmap(localBitmap);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always square, sized from the width spec
        int measuredSize = measureSize(widthMeasureSpec);
        // The height spec is ignored, so the view is always as tall as it is wide.
        setMeasuredDimension(measuredSize, measuredSize);
    }

    public void setLocalImageBitmap(Bitmap bm) {
        if (bm != null) {
            hasLocalBitmap = true;
        }
        localBitmap = bm;
        // A null bitmap leaves the flag as it was. The layout request is what makes onLayout apply
        // the new bitmap.
        requestLayout();
    }
}
