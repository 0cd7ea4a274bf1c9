/*
 * Builds a checklist from ten fixed statements. The user can move on to UserGridFragment only when
 * at least one box is ticked; otherwise an alert message is shown. The check boxes are created in
 * code, not in the layout, and the ticked choices are not passed to the next screen.
 */
package pw.love.chat;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

public class InterestCheckFragment extends ChatBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.lovechat_1022001_fgmt;
    }
    LinearLayout checkContainer;

    /**
     * Each entry becomes one check box, in list order. Adding or removing entries changes the
     * checklist, with no other code to update.
     */
    List<String> choices = Arrays.asList(
            "恋人が出来ると夢中になってしまう方だ",
            "メイクやファッションなどが好き",
            "一人で家にいるのが苦手だ",
            "誰とでも仲良くなりやすい方だ",
            "わりといろいろな人と仲良くしたいほうだ",
            "集団になると割と発言をする方だと思う",
            "話してより聞き手になる方が好きだ",
            "尊敬したり感心することが多い方だと思う",
            "ついまとめ役になりがちだ",
            "価値観の合う人と一緒に居たいと感じる"

    );

    @Override
    protected void initViews(View view) {

        applyMenuVisibility(R.string.a1022000_lbl_head,true,true,false,true,false,false,false );

        checkContainer = view.findViewById(R.id.llCheak);
        final int checkBoxTintColorResId = R.color.test_chkbox;
        ColorStateList colors = ColorStateList.valueOf(ContextCompat.getColor(mainActivity, checkBoxTintColorResId));

        for(String choice : choices){
            CheckBox checkBox = new CheckBox(mainActivity);
            checkBox.setButtonTintList(colors);
            checkBox.setText(choice);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every box gets the same weight, so any free space in the container is split evenly
            // among them.
            layoutParams.weight = 1;
            checkContainer.addView(checkBox, layoutParams);
        }

        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean isChecked = false;
                // ORs the state of every child, so one ticked box is enough. The cast requires the
                // container to hold nothing but CheckBoxes.
                for (int index = 0; index < checkContainer.getChildCount(); index++) {
                    isChecked = isChecked | ((CheckBox)checkContainer.getChildAt(index)).isChecked();
                }
                if (isChecked) {
                    Fragment fragment = new UserGridFragment();
                    replaceFragment(fragment, true);
                } else {
                    // 選択なし通知
                    showMessage(getString(R.string.a1022000_chk_alert));
                }
            }
        });
    }
}
