/*
 * Withdrawal screen. initViews asks the server for the withdrawal reasons with request 104.
 * loadReasons turns the returned list into radio buttons. After a yes/no confirmation, the resign
 * button sends the checked reason's id as request 904. When 904 succeeds, an alert is shown, and
 * dismissing it pops this fragment off the back stack.
 */
package pw.love.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResignFragment extends ChatBaseFragment {
    /**
     * Maps each RadioButton's view id to the reason id from the server. loadReasons replaces it on
     * every load; until the first, it is empty and a confirmation sends no reason.
     */
    SparseArray<String> reasonIds = new SparseArray<String>();
    private RadioGroup reasonGroup;
    @Override
    public void onResult(final int requestCode, final int resultCode,
                         final String status, final JSONObject data) {
        super.onResult(requestCode, resultCode, status, data);
        try {
            // Request codes other than 104 and 904 get only the base class handling above.
            switch (requestCode) {
                case 104:
                    loadReasons(data);
                    break;
                case 904: // Web API 「退会申請」のリクエストコード
                    showAlert("退会申請を受け付けました", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getParentFragmentManager().popBackStack();
                        }
                    });
                    break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }
    @Override
    public void onFailure(final int requestCode, final int resultCode,
                          final String status) {
        super.onFailure(requestCode, resultCode, status);
    }

    @Override
    public int getLayoutId() { return R.layout.lovechat_fgmt; }

    @Override
    public void initViews(View view) {
        applyMenuVisibility(R.string.a101206_title, true, false,
                false, true, false, false, false);
        this.reasonGroup = view.findViewById(R.id.radioGroup);
        view.findViewById(R.id.btnResign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYesNoDialog(mainActivity.getString(R.string.dialog_message_resign), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With nothing checked, the group returns -1, which has no entry in
                        // reasonIds, so the reason id sent is null.
                        int checkedId = reasonGroup.getCheckedRadioButtonId();
                        String reasonId = reasonIds.get(checkedId);
                        Bundle params = new Bundle();
                        params.putString("m_withdrawal_reasons_id", reasonId);
                        api.sendRequest(904, params);
                    }
                });
            }
        });
        // 退会理由読み込みます
        this.api.sendRequest(104);
    }
    private void loadReasons(final JSONObject response) {
        try {
            // A fresh map on each load, so ids of the buttons removed below do not linger.
            this.reasonIds = new SparseArray<String>();
            JSONArray data = response.getJSONArray("list");
            reasonGroup.removeAllViews();
            for ( int i = 0; i < data.length(); i++ ) {
                JSONObject reason = data.getJSONObject(i);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                RadioButton button = new RadioButton(mainActivity);
                button.setText(reason.getString("name"));
                // A new RadioButton gets an id only when it is added: RadioGroup assigns a
                // generated id to a child that has none, so the check and the map entry must come
                // after addView.
                this.reasonGroup.addView(button, params);
                // For example, a list of three reasons gives three buttons with the first one
                // checked, and that button's id maps to the first entry's "id" string.
                if ( i == 0 ) {
                    // 最初のラジオボタンが選択されている状態にします
                    this.reasonGroup.check(button.getId());
                }
                // 退会理由IDを保存します
                reasonIds.append(button.getId(), reason.getString("id"));
            }
        } catch (JSONException e) {
            // On a parse error the loop stops, and the buttons and map entries added up to that
            // point stay.
            e.printStackTrace();
        }
    }

}
