package info.androidhive.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for FontAwesome for Android's FontTextView, which no registry here serves. The icon
 * font is not available, so the fa_* strings are plain words and this is a TextView in the
 * default font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
