/*
 * Makes a row layout usable as a Checkable item by forwarding isChecked, setChecked and toggle to
 * its child radio button with id radio_button. That child is found in onFinishInflate, so these
 * methods work only after inflation has finished.
 */
package pw.love.chat.cstm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import pw.love.chat.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private RadioButton radioButton;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        radioButton = findViewById(R.id.radio_button);
    }

    @Override
    public void setChecked(final boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }
}
