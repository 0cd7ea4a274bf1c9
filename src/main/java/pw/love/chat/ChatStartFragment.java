/*
 * Start screen: it sets the header and menu state and, when the start button is tapped, replaces
 * itself with InterestCheckFragment. It sends no requests, so its onResult and onFailure overrides
 * only pass the call on to the base class.
 */
package pw.love.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class ChatStartFragment extends ChatBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.lovechat_1022000_fgmt;
    }

    @Override
    protected void initViews(View view) {

        applyMenuVisibility(R.string.a1022000_lbl_head,true,true,false,false,false,false,false );

        view.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new fragment gets no arguments; nothing from this screen is carried over.
                Fragment fragment = new InterestCheckFragment();
                replaceFragment(fragment, true);
            }
        });
    }

    @Override
    public void onResult(int requestId, int resultCode, String message, JSONObject result) {
        super.onResult(requestId,resultCode,message,result);

    }

    @Override
    public void onFailure(int type, int resultCode, String message) {
        super.onFailure(type,resultCode,message);
    }
}
