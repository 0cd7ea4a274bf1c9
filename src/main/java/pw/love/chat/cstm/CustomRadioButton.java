/*
 * Draws a radio button that, when checked, becomes a rounded block in the primary colour with its
 * label punched out as transparent holes, and otherwise draws normally. Each checked draw builds a
 * background bitmap and a text bitmap at the view's current size. It then combines them off-screen
 * with DST_OUT and paints the result onto the view's canvas.
 */
package pw.love.chat.cstm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import pw.love.chat.R;

public class CustomRadioButton extends AppCompatRadioButton {
    private String position = "left";
    private float cornerRadius;
    private int color;

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read from the attribute named "position" with no namespace.
        position = attrs.getAttributeValue(null, "position");
        cornerRadius = getResources().getDimension(R.dimen.radio_corner_radius);
        color = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    private Bitmap createBackgroundBitmap() {
        // Sized to the view's current bounds. Bitmap.createBitmap throws if the width or height is
        // zero, so this relies on being called from a laid-out view.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float radius = cornerRadius;
        // The eight values are x/y radius pairs for the four corners. The null inset makes the
        // shape a solid rounded rectangle rather than a ring.
        ShapeDrawable shapeDrawable = new ShapeDrawable(
                new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        shapeDrawable.setBounds(0, 0, getWidth(), getHeight());

        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(color);

        shapeDrawable.draw(canvas);

        return bitmap;
    }

    private Bitmap createTextBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Canvas canvas = new Canvas(bitmap);

        // With CENTER alignment the x coordinate is the middle of the text. Using the TextView's
        // own baseline puts the cut-out glyphs where the normal label would sit. The paint keeps
        // its default opaque colour, which is what makes the mask cut fully.
        canvas.drawText(getText().toString(), getWidth() / 2.0f, getBaseline(), textPaint);

        return bitmap;
    }

    // Cuts the text shape out of the filled background
    private void maskBitmap(Bitmap src, Bitmap mask, Canvas canvas) {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        rectPaint.setFilterBitmap(false);
        tempCanvas.drawBitmap(src, 0, 0, rectPaint);
        // DST_OUT keeps the background only where the text bitmap is transparent. Every opaque
        // glyph pixel clears the matching background pixel, leaving the label as see-through
        // holes.
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        tempCanvas.drawBitmap(mask, 0, 0, rectPaint);
        rectPaint.setXfermode(null);
        canvas.drawBitmap(result, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A checked button allocates three full-size bitmaps on every draw. An unchecked one uses
        // the stock radio button drawing.
        if (isChecked()) {
            Bitmap rect = createBackgroundBitmap();
            Bitmap text = createTextBitmap();

            maskBitmap(rect, text, canvas);
        } else {
            super.onDraw(canvas);
        }
    }
}
