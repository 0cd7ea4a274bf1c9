package pw.love.chat.cstm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A NetworkImageView drawn as a circle; the round twin of RectImageView.
 */
public class CircleImageView extends RectImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint, int size) {
        int circleCenter = size / 2;
        // The square bitmap is clipped to the circle inscribed in it.
        canvas.drawCircle(circleCenter, circleCenter, circleCenter, paint);
    }
}
