/*
 * Shows a grid of users from request 308, minus those held in UserListStore, and opens
 * ProfileFragment for a tapped cell. The first load uses the cache only when the arguments ask for
 * it. Once a reply arrives, the arguments are replaced with is_cache_read set, so a rebuilt view
 * reloads from cache. The retry button clicks the activity's test tab.
 */
package pw.love.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.adapter.ThumbGridAdapter;
import store.UserListStore;
import app.chat.data.UserProfile2;

public class UserGridFragment extends ChatBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.lovechat_1022002_fgmt;
    }
    private GridView gridView;
    /**
     * Backs both the adapter and the click handler, so grid positions map straight to entries in
     * this list.
     */
    ArrayList<UserProfile2> users = new ArrayList<UserProfile2>();

    @Override
    protected void initViews(View view) {

        applyMenuVisibility(R.string.a1022000_lbl_head,true,true,false,false,false,false,false );

        gridView = view.findViewById(R.id.gridView);

        boolean isCacheRead = false;

        Bundle bundle = getArguments();
        if(bundle != null) {
            isCacheRead = bundle.getBoolean("is_cache_read", false);
        }


        view.findViewById(R.id.btnReTry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hands off to the activity's test tab instead of reloading here.
                mainActivity.tabTest.performClick();
            }
        });
        // isCacheRead stays false when there are no arguments or when the flag is absent.
        api.sendRequestCached(308, new Bundle(), isCacheRead);
    }

    @Override
    public void onResult(int type, int resultCode, String message, JSONObject result) {
        super.onResult(type,resultCode,message,result);
        if (type == 308) {
            try {
                Bundle subbundle = new Bundle();
                subbundle.putBoolean("is_cache_read", true);
                // Replacing the arguments drops any other keys they held; only is_cache_read
                // remains.
                setArguments(subbundle);
                loadUsers(result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CHAT", "[Exception] onWebApiSuccess.");
            }
        }
    }

    @Override
    public void onFailure(int type, int resultCode, String message) {
        super.onFailure(type,resultCode,message);
    }

    private void loadUsers(JSONObject result) {
        try {

            // A missing "list" or any missing field throws JSONException, so neither setAdapter
            // nor the click listener below is reached.
            JSONArray jsonArry = result.getJSONArray("list");
            users.clear();

            for (int index = 0; index < jsonArry.length(); index++) {
                // ブロック済みを除外
                if (!UserListStore.getInstance().contains(jsonArry.getJSONObject(index).getString("u_persons_id"))) {
                    UserProfile2 up = new UserProfile2();

                    up.personsId = jsonArry.getJSONObject(index).getString("u_persons_id");
                    up.name = jsonArry.getJSONObject(index).getString("name");
                    // The age is stored with a fixed suffix already appended, ready for display.
                    up.age = jsonArry.getJSONObject(index).getString("age") + "歳";
                    // The grid cell shows age and pref, so the area is kept there.
                    up.pref = jsonArry.getJSONObject(index).getString("area");
                    up.selfIntro = jsonArry.getJSONObject(index).getString("self_intro");
                    up.imageUrl = jsonArry.getJSONObject(index).getString("image_url");

                    users.add(up);
                }
            }

            // A new adapter and a new listener are set on every reply.
            gridView.setAdapter(new ThumbGridAdapter(mainActivity, R.layout.lovechat_litm_thum_test, users));
            AdapterView.OnItemClickListener itemSelectListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message_type", "1");
                    // Reads from the same users list the adapter shows, so pos matches the tapped
                    // cell. The profile is opened with message type "1" and that user's id.
                    bundle.putString("target_id", users.get(pos).personsId);
                    bundle.putBoolean("is_from_talk", false);


                    Fragment fragment = new ProfileFragment();
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, true);
                }
            };

            gridView.setOnItemClickListener(itemSelectListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
