package pw.love.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.ui.ConfirmDialog;

/**
 * Exists only to host a ConfirmDialog and finishes once the dialog reports dismissal.
 */
public class PopUpDialogActivity extends FragmentActivity implements ConfirmDialog.DismissListener {

    @Override
    public void onDismissed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras are passed to the dialog unchanged. A recreated activity gets its dialog
        // back from the fragment manager.
        if (savedInstanceState == null) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(intent.getStringExtra("result_message"), intent.getStringExtra("info_type"));
            dialog.show(getSupportFragmentManager(), null);
        }
    }
}
