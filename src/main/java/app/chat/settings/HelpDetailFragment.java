/*
 * Shows one help document as a title and body text. initViews reads the doc_type and help_title
 * arguments and sends request 901 with doc_type as "type". onResult passes the reply to
 * showHelpDetail. That method picks an entry from the reply's "list" array: type 1 takes the entry
 * whose title equals help_title, types 2 to 4 take the first entry, and any other type shows blank
 * text.
 */
package app.chat.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.love.chat.ChatBaseFragment;
import pw.love.chat.R;

public class HelpDetailFragment extends ChatBaseFragment {
    private int docType;
    private String helpTitle;
    private TextView titleView, sentenceView;

    @Override
    public void onResult(int requestCode, int resultCode, String resultReason, JSONObject response) {
        super.onResult(requestCode, resultCode, resultReason, response);
        switch (requestCode) {
            case 901:
                try {
                    showHelpDetail(response);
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
    public int getLayoutId() {
        return R.layout.lovechat_p2101202_fgmt;
    }

    @Override
    public void initViews(View view) {
        Bundle bundle = getArguments();
        // getArguments must return a Bundle here. A missing doc_type reads as 0, which falls to
        // the default case and shows blanks.
        docType = bundle.getInt("doc_type");
        // Defaults to "" and is used only when doc_type is 1.
        helpTitle = bundle.getString("help_title","");

        applyMenuVisibility(R.string.a101201_lbl_title,true,false,false,true,false,false,false);

        titleView = view.findViewById(R.id.tvTitle);
        sentenceView = view.findViewById(R.id.tvSentence);

        Bundle params = new Bundle();
        params.putString("type", String.valueOf(docType));
        // The reply comes back through onResult with request code 901.
        api.sendRequestWithBundle(901, params);
    }

    public void showHelpDetail(JSONObject response) {
        String title = "";
        String message = "";

        try {
            JSONArray list = response.getJSONArray("list");

            switch (docType) {
                case 1:
                    // Stops at the first entry whose title equals helpTitle. With no match, title
                    // and message stay "".
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject menu = list.getJSONObject(i);
                        if (menu.getString("title").equals(helpTitle)) {
                            title = menu.getString("title");
                            message = menu.getString("message");
                            break;
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    // An empty list throws JSONException here. It is caught below, and the views
                    // keep their previous text.
                    title = list.getJSONObject(0).getString("title");
                    message = list.getJSONObject(0).getString("message");
                    break;
                default:
                    break;
            }
            // Both views are updated only when every JSON read above succeeded.
            titleView.setText(title);
            sentenceView.setText(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
