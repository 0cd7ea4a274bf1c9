/*
 * Screen that takes an email and a password and, when the button is pressed, sends them as request
 * 906; when the 906 result comes back it shows a success message, and every other result and all
 * failures are left to the base fragment.
 */
package pw.love.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public class DataInheritFragment extends ChatBaseFragment {

    @Override
    public void onResult(int id, int code, String message, JSONObject result) {

        // The base class handles every result first; the switch below only adds the success
        // message for 906.
        super.onResult(id,code,message,result);

        switch (id) {
            case 906:

                try {
                    this.showMessage("データの引き継ぎに成功しました");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }

                break;
        }

    }

    @Override
    public void onFailure(int responseCode, int apiCode, String errorText) {
        super.onFailure(responseCode, apiCode, errorText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_p2100701_fgmt;
    }

    @Override
    public void initViews(View v) {

        this.applyMenuVisibility(R.string.a100701_lbl_title, true, false, false, true, false, false, false);

        EditText emailEdit = v.findViewById(R.id.edMail);
        EditText passEdit = v.findViewById(R.id.edPass);
        View btnInherit = v.findViewById(R.id.btnRegist);

        // The listener reads both fields at click time, so the values typed last are the ones
        // sent.
        btnInherit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = emailEdit.getText().toString();
                String password = passEdit.getText().toString();

                // An empty email sends nothing and gives no feedback, while an empty password is
                // still sent as exchange_password.
                if (email.length() > 0) {

                    Bundle args = new Bundle();
                    args.putString("email", email);
                    args.putString("exchange_password", password);

                    api.send(906, args);

                }

            }
        });

    }

}
