/*
 * Builds a profile action menu with profile, favorite, limit, report, block and close buttons. Any
 * tap reports which button was pressed to the parent fragment manager and closes the dialog.
 * newInstance copies the user's favorite and limit flags and the show-profile switch into the
 * arguments, and onCreateDialog reads them to set the two toggles and the profile button's
 * visibility. The receiver decides what each button id means.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.chat.data.UserProfile;
import pw.love.chat.R;

public class ProfileMenuDialog extends DialogFragment{

    /**
     * The user's two flags and show_prof go into the fragment's arguments, which survive
     * recreation.
     */
    public static ProfileMenuDialog newInstance(UserProfile u, boolean show_prof){
        ProfileMenuDialog dlg = new ProfileMenuDialog();
        Bundle args = new Bundle();
        args.putString("target_favorite_flag", u.targetFavoriteFlag);
        args.putString("target_limit_flag", u.targetLimitFlag);
        args.putBoolean("show_profile", show_prof);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Bundle args = requireArguments();
        Dialog dlog = new Dialog(getActivity());
        // Must come before setContentView, or requesting the feature fails.
        dlog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.lovechat_fgmt_dialog);

        // The same listener serves every button. The result under "data" carries only the view id
        // and not a toggle's new checked state, so the receiver has to work out the change from
        // the id and its own data.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle result = new Bundle();
                result.putInt("view_id", view.getId());
                getParentFragmentManager().setFragmentResult("data", result);
                dismiss();
            }
        };

        dlog.findViewById(R.id.btnClose).setOnClickListener(listener);

        Button btn_prof = dlog.findViewById(R.id.btn_prof);
        btn_prof.setOnClickListener(listener);
        // When show_profile is false the profile button is removed from the layout entirely, not
        // just hidden.
        btn_prof.setVisibility(args.getBoolean("show_profile") ? View.VISIBLE : View.GONE);

        ToggleButton btn_favorite = dlog.findViewById(R.id.btn_favorite);
        // The flags are strings, and only "1" starts the toggle checked.
        btn_favorite.setChecked(args.getString("target_favorite_flag").equals("1"));
        btn_favorite.setOnClickListener(listener);

        ToggleButton btn_limit = dlog.findViewById(R.id.btn_limit);
        btn_limit.setChecked(args.getString("target_limit_flag").equals("1"));
        btn_limit.setOnClickListener(listener);

        Button btn_report = dlog.findViewById(R.id.btn_report);
        btn_report.setOnClickListener(listener);

        Button btn_block = dlog.findViewById(R.id.btn_block);
        btn_block.setOnClickListener(listener);

        WindowManager.LayoutParams params = dlog.getWindow().getAttributes();
        // Only the width is set, at 80% of the screen (1080 px gives 864), so the height follows
        // the content.
        params.width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);
        params.gravity = Gravity.CENTER;
        dlog.getWindow().setAttributes(params);
        dlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dlog;
    }

}
