/*
 * Screen for registering an email address and password. initViews fills the inputs with the values
 * held in ProfileStore.ProfileDefaults. The register button checks the input and sends request
 * 905. onResult then writes the sent values back into ProfileDefaults and replaces this screen
 * with AccountSettingFragment. The savedEmail and savedPassword fields carry the sent values from
 * the click handler to the response handler.
 */
package pw.love.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import app.chat.data.ProfileStore;
import app.chat.settings.AccountSettingFragment;

import org.json.JSONObject;

/**
 * メール登録
 *
 */
public class EmailRegisterFragment extends ChatBaseFragment {
    /**
     * Holds the values last sent with request 905, or the stored defaults before any send;
     * onResult copies this pair into ProfileDefaults.
     */
    private String savedEmail;
    private String savedPassword;

    @Override
    public void onResult(final int requestCode, final int resultCode,
                         final String status, final JSONObject data) {
        super.onResult(requestCode, resultCode, status, data);
        // Only request code 905 is handled here; any other code goes only through the base class
        // handling above.
        switch (requestCode) {
            case 905: // Web API 「メールアドレス登録」のリクエストコード
                try {
                    ProfileStore.ProfileDefaults.email = this.savedEmail;
                    ProfileStore.ProfileDefaults.exchangePassword = this.savedPassword;
                    // The settings screen opens once the address is registered, so its row shows it.
                    replaceFragment(new AccountSettingFragment(), true);
                } catch ( Exception e ) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
        }
    }
    @Override
    public void onFailure(final int requestCode, final int resultCode,
                         final String status) {
        super.onFailure(requestCode, resultCode, status);
    }

    @Override
    public int getLayoutId() { return R.layout.lovechat_p2100702_fgmt; }
    /**
     * 画面情報を初期化します。
     */
    @Override
    public void initViews(View view) {
        applyMenuVisibility(R.string.a100702_lbl_title, true, false,
                false, true, false, false, false);

        // 保存済みのメールアドレスとパスワードを取得します
        this.savedEmail = ProfileStore.ProfileDefaults.email;
        this.savedPassword = ProfileStore.ProfileDefaults.exchangePassword;

        final EditText emailInput = view.findViewById(R.id.edMail);
        final EditText passInput = view.findViewById(R.id.edPass1);
        final EditText confirmInput = view.findViewById(R.id.edPass2);
        emailInput.setText(this.savedEmail);
        passInput.setText(this.savedPassword);
        // The confirm field is prefilled with the same stored password, so an unchanged stored
        // pair passes the match check below.
        confirmInput.setText(this.savedPassword);

        view.findViewById(R.id.btnRegist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString();
                String password = passInput.getText().toString();
                String retype = confirmInput.getText().toString();
                // Emptiness and the retyped password are checked before sending. The retype value
                // is never sent.
                if ( email.isEmpty() || password.isEmpty() || retype.isEmpty() ) {
                    showMessage("メールアドレスおよびパスワードを入力してください");
                    return;
                }
                if ( !password.equals(retype) ) {
                    showMessage("パスワードが一致しません");
                    return;
                }
                Bundle params = new Bundle();
                params.putString("email", email);
                params.putString("exchange_password", password);
                api.sendRequest(905, params);
                // Set from the typed values so that a later 905 response stores what was sent
                // rather than what initViews loaded.
                savedEmail = email;
                savedPassword = password;
            }
        });
    }
}
