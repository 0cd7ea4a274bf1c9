/*
 * Shows the registration agreement screen: a consent message whose two terms phrases open help
 * documents, an agree checkbox and a register button. initViews binds the message through
 * bindExplainText, which passes buildClickableText a map from each phrase to a document type, and
 * each clickable span opens HelpDetailFragment with that type. The checkbox listener keeps the
 * button background and the static ProfileStore.agreeChecked in step with the checkbox, and the
 * register button moves on to RegistFragment only while the box is checked.
 */
package pw.love.chat;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.chat.data.ProfileStore;
import app.chat.settings.HelpDetailFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterAgreementFragment extends ChatBaseFragment {

    Button registButton ;
    CheckBox agreeCheckBox;

    /**
     * Phrase 1 maps to document type 2 and phrase 2 to type 3, and HelpDetailFragment receives
     * these values as its doc_type argument when the phrase is tapped.
     */
    private void bindExplainText(View view){
        String agreeMessage = getString(R.string.message_agree_confirm);
        // 특정문구에 이벤트를 적용하기 위해 구분자 정보를 전달한다.
        Map<String,Integer> spanStringMap = new HashMap<>();
        spanStringMap.put(getString(R.string.a000100_menu_1), 2);
        spanStringMap.put(getString(R.string.a000100_menu_2), 3);
        SpannableString spannableString = buildClickableText(agreeMessage,spanStringMap);
        TextView explainText = view.findViewById(R.id.tvExplain);
        explainText.setText(spannableString);
        // 중요 이 객체를 만들어 주어야 합니다. 그렇지 않으면 color 속성에만 color 적용되고 이벤트를 받지 못합니다.
        explainText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 특정 문자열에 대해 이벤트를 붙일수 있도록 지원함. 기존 문자열에서 찾은 특정문자에 클릭 이벤트와 새로운 색상이 적용됩니다.
     * @param text text
     * @param spanStringMap spanStringMap
     * @return spannableString
     */
    private SpannableString buildClickableText(String text, Map<String,Integer> spanStringMap){
        SpannableString spannableString = new SpannableString(text);
        // 각 문구마다 해당 문서 종류를 여는 클릭 이벤트를 건다
        Iterator iterator = spanStringMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int spanStart = 0;
            int spanEnd = 0;
            // Each key is compiled as a regular expression and only its first match is marked, so
            // a phrase that appears twice is clickable only where it first appears.
            Pattern pattern = Pattern.compile((String)entry.getKey());
            Matcher matcher = pattern.matcher(text);
            // Without a match both offsets stay 0, so the span covers an empty range and no text
            // becomes clickable for that entry.
            if (matcher.find()) {
                spanStart = matcher.start();
                spanEnd = matcher.end();
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The entry is read when the phrase is tapped rather than when the span is
                    // built; for phrase 2 this yields 3, which is stored under doc_type.
                    int docType = (Integer)entry.getValue();
                    Bundle bundle = new Bundle();
                    bundle.putInt("doc_type",docType);
                    HelpDetailFragment helpDetailFragment = new HelpDetailFragment();
                    helpDetailFragment.setArguments(bundle);
                    replaceFragment(helpDetailFragment,true);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The superclass sets the default link look first, so the colour set after it
                    // replaces the link colour.
                    super.updateDrawState(ds);
                    // 클릭 가능한 문구를 강조 색상으로 표시함.
                    int mainColor = ContextCompat.getColor(mainActivity, R.color.test_chkbox);
                    ds.setColor(mainColor);
                }
            };
            spannableString.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lovechat_1000001_fgmt;
    }


    @Override
    protected void initViews(View view) {
        applyMenuVisibility(R.string.app_name_regist, false,false, false, false,
                false, false,  false );
        bindExplainText(view);
        registButton = view.findViewById(R.id.btnRegist);
        // The listener reads agreeCheckBox, which is assigned further down; this works because a
        // click can only arrive after initViews has finished.
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays enabled whatever its background shows, so with the box
                // unchecked a tap does nothing.
                if(agreeCheckBox.isChecked()) {
                    Fragment registerFragment = new RegistFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_regist", true);
                    registerFragment.setArguments(bundle);
                    replaceFragment(registerFragment, true);
                }
            }
        });
        // The initial button drawable follows ProfileStore.agreeChecked, which the checkbox listener
        // sets to the last agree state.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                ProfileStore.agreeChecked? R.drawable.common_main_button :R.drawable.disable_button,null);

        registButton.setBackground(drawable);

        agreeCheckBox = view.findViewById(R.id.chkAgree);
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(mainActivity, R.color.test_chkbox));
        agreeCheckBox.setButtonTintList(colorStateList);
        // A click listener runs after the checkbox has toggled, so isChecked already gives the new
        // state here.
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                        agreeCheckBox.isChecked()? R.drawable.common_main_button :R.drawable.disable_button,null);

                // Saving the state in the static field lets the next build of this screen start
                // with the matching button background.
                ProfileStore.agreeChecked = agreeCheckBox.isChecked();
                registButton.setBackground(drawable);
            }
        });

    }
}
