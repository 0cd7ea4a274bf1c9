/*
 * Shows a pull-to-refresh list of users fetched with request 300 (type "1"), leaving out any user
 * already held in UserListStore, and opens ProfileFragment for a tapped row. initViews sends the
 * first request and the refresh gesture repeats it. onResult turns the 300 response into ChatUser
 * items and sets a new adapter. A 502 result updates UserListStore and then issues request 301.
 * The refresh spinner is stopped on every result and every failure.
 */
package pw.love.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.adapter.FriendAdapter;
import app.chat.data.ChatUser;
import store.UserListStore;
import pw.love.chat.cstm.MultiControllListView2;

public class HistoryListFragment extends ChatBaseFragment {

    /**
     * Sent as the "type" parameter of request 300, as the string "1".
     */
    private final int pageType = 1;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Filled in onPause with the index of the first visible row and that row's top offset in
     * pixels.
     */
    int firstVisiblePosition, firstVisibleTop;
    /**
     * Shared by the adapter and the click listener, so a tap at position n opens the profile of
     * items.get(n).
     */
    List<ChatUser> items = new ArrayList<>();
    private MultiControllListView2 listView;

    // 指定のリストをMultiControllListView2に登録
    private void loadHistory(JSONObject response) {

        try {

            JSONArray jsonArray = response.getJSONArray("list");
            // Clearing first keeps a refresh from appending a second copy of the same users.
            items.clear();

            for (int i = 0; i < jsonArray.length(); i++) {

                // リストに登録済みのユーザは表示しない
                if (!UserListStore.getInstance().contains(
                        jsonArray.getJSONObject(i).getString("u_persons_id"))
                ) {
                    ChatUser user = new ChatUser();
                    user.personsId
                            = jsonArray.getJSONObject(i).getString("u_persons_id");
                    user.name
                            = jsonArray.getJSONObject(i).getString("name");
                    user.area
                            = jsonArray.getJSONObject(i).getString("area");
                    // Age is kept as display text, e.g. "25" becomes "25歳".
                    user.age
                            = jsonArray.getJSONObject(i).getString("age")
                            + "歳";
                    user.selfIntro
                            = jsonArray.getJSONObject(i).getString("self_intro");
                    user.imageUrl
                            = jsonArray.getJSONObject(i).getString("image_url");
                    user.sex
                            = jsonArray.getJSONObject(i).getString("sex");
                    items.add(user);
                }
            }

            // A new adapter is set on each load rather than notifying the previous one.
            listView.setAdapter(
                    new FriendAdapter(mainActivity, R.layout.lovechat_litm_history2, items)
            );

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Bundle args = new Bundle();
                    args.putString("target_id", items.get(position).personsId );
                    Fragment fragment = new ProfileFragment();
                    fragment.setArguments(args);
                    replaceFragment(fragment, true);
                }
            });

        } catch (JSONException e) {
            // If any entry lacks one of the keys read above, the rest of the loop, the adapter and
            // the click listener are all skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int id, int code, String results, JSONObject result) {

        super.onResult(id,code,results,result);

        try {

            // Stopped before the switch, so the spinner ends even when handling the result throws.
            this.swipeRefresh.setRefreshing(false);

            switch (id) {

                case 300:
                    this.loadHistory(result);
                    break;

                case 502:
                    UserListStore.getInstance().update(result);
                    // Once the store is refreshed, request 301 is issued; its result is not
                    // handled in this switch.
                    this.api.request(301,true);
                    break;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFailure(int responseCode, int apiCode, String errorText) {
        super.onFailure(responseCode, apiCode, errorText);
        this.swipeRefresh.setRefreshing(false);
    }

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Bundle args = new Bundle();
            args.putString("type", String.valueOf( pageType ));
            api.requestWithParams(300, args, false);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_1060100_fgmt;
    }

    @Override
    public void initViews(View v) {

        this.swipeRefresh = v.findViewById(R.id.Refresh);
        this.swipeRefresh.setOnRefreshListener(this.refreshListener);
        this.swipeRefresh.setColorSchemeResources(
                R.color.gray,
                R.color.gray,
                R.color.gray,
                R.color.gray
        );

        // listView is only assigned at the end of this method, so it has to be set by the time the
        // 300 result reaches loadHistory.
        Bundle args = new Bundle();
        args.putString("type", String.valueOf(this.pageType));
        api.requestWithParams(300, args, false);

        this.applyMenuVisibility(R.string.a060100_lbl_title, true, false, false, true, false, false, false);

        this.listView = v.findViewById(R.id.listView);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 現在の表示位置を保存
        firstVisiblePosition = listView.getFirstVisiblePosition();

        // 一覧の一番上のアイテムのY座標を取得
        if (listView.getChildCount() > 0){
            // The top of the first child can be negative when that row is partly scrolled off;
            // with no children, the previous value is kept.
            firstVisibleTop = listView.getChildAt(0).getTop();
        }
    }

}
