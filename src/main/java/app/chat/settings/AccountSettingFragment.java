/*
 * Shows the account-settings screen as two form rows, and opens another screen when a row is
 * clicked: row 1 opens the email registration screen and row 2 opens the data inheritance screen.
 * initViews builds both rows, fills row 1 with the stored email or a fixed placeholder label, and
 * saves the stored email and exchange password. onResult then handles API results. Codes 201 and
 * 202 reparse the profile. Code 905 writes the saved values back into ProfileStore.ProfileDefaults
 * and redraws row 1. menuItems is filled only in initViews, so a 905 result must arrive after it.
 */
package app.chat.settings;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import org.json.JSONObject;

import app.chat.data.ProfileStore;
import app.ui.FormField;
import pw.love.chat.ChatBaseFragment;
import pw.love.chat.DataInheritFragment;
import pw.love.chat.EmailRegisterFragment;
import pw.love.chat.R;

public class AccountSettingFragment extends ChatBaseFragment implements FormField.FieldListener {

    /**
     * Rows are keyed by field id: 1 is the mail row and 2 is the transfer row. If 905 arrives
     * before initViews, get(1) returns null and the resulting exception is caught and logged.
     */
    SparseArray<FormField> menuItems = new SparseArray<>();
    /**
     * Holds the value that ProfileStore.ProfileDefaults had when initViews ran.
     */
    private String savedMail;
    private String savedExchangePassword;

    @Override
    public void applyFieldValue(FormField item) {
    }

    @Override
    public void onResult(int requestCode, int resultCode, String resultReason, JSONObject response) {
        super.onResult(requestCode, resultCode, resultReason, response);
        switch (requestCode) {
            // Codes 201 and 202 both replace the stored profile through ProfileStore.parseProfile.
            // A parse failure is only logged, and the old profile data stays in place.
            case 201:
            case 202:
                try {
                    ProfileStore.parseProfile(response);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            case 905:
                try {
                    // Restores the values saved in initViews, then shows the email on row 1. Both
                    // setTextValue arguments get the email here, while initViews passes an empty
                    // second argument.
                    ProfileStore.ProfileDefaults.email =savedMail;
                    ProfileStore.ProfileDefaults.exchangePassword=savedExchangePassword;
                    FormField obj = menuItems.get(1);
                    obj.setTextValue(ProfileStore.ProfileDefaults.email, ProfileStore.ProfileDefaults.email);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int resultCode, String resultReason) {
        super.onFailure(requestCode, resultCode, resultReason);
    }

    @Override
    public void onFieldClick(FormField item) {
        ChatBaseFragment chatFragment;
        // The clicked row's field id picks the next screen: 1 gives EmailRegisterFragment and 2
        // gives DataInheritFragment. Any other id leaves chatFragment null, so nothing is
        // replaced.
        switch (item.getFieldId()) {
            case 1:
                chatFragment = new EmailRegisterFragment();
                break;
            case 2:
                chatFragment = new DataInheritFragment();
                break;
            default:
                chatFragment = null;
                break;
        }
        if (chatFragment != null) {
            this.replaceFragment(chatFragment, true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_2100100_fgmt;
    }

    @Override
    public void initViews(View view) {

        applyMenuVisibility(R.string.a100100_lbl_title,true,false,false,true,false,false,false);

        // The held values are the stored ones, which a 905 result copies back.
        savedMail = ProfileStore.ProfileDefaults.email;
        savedExchangePassword = ProfileStore.ProfileDefaults.exchangePassword;

        FormField obj = new FormField(this.getActivity(), this, 1, view.findViewById(R.id.tvMailSetting));
        // An empty stored email shows the fixed placeholder label instead of a blank row.
        obj.setTextValue(ProfileStore.ProfileDefaults.email.isEmpty() ? "未登録" : ProfileStore.ProfileDefaults.email, "");
        menuItems.put(1, obj);

        // The second row gets no text value. It only needs to react to clicks.
        obj = new FormField(this.getActivity(), this, 2, view.findViewById(R.id.tvMobileChange));
        menuItems.put(2,obj);

    }

}
