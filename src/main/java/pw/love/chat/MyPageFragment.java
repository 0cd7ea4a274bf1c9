/*
 * Builds the my-page menu: an avatar from the stored profile image URL, and rows that open
 * history, settings, help, the image comment screen and the card swipe screen. The favourite and
 * info rows instead set the static MainActivity.MenuTypeListener.menuType field and click the talk
 * tab, leaving that value for whatever the tab opens. Opening the page requests the master list
 * (102). The edit button requests the profile (201); its reply is parsed into ProfileStore before
 * RegistFragment opens with is_regist false.
 */
package pw.love.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;

import org.json.JSONObject;

import app.chat.data.ProfileStore;
import app.chat.settings.AccountSettingFragment;
import app.chat.settings.HelpMenuFragment;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;

public class MyPageFragment extends ChatBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.lovechat_1020000_fgmt;
    }

    @Override
    protected void initViews(View view){
        applyMenuVisibility(1,true,true,false,false,false,false,false);
        avatarView =view.findViewById(R.id.imgAvatar);
        // The placeholder is also the error image, so a missing or failing URL shows the same
        // no-photo picture.
        avatarView.setDefaultImageResId(R.drawable.img_nophoto);
        avatarView.setErrorImageResId(R.drawable.img_nophoto);

        // A new ImageLoader is built for each view, but it runs over the application-wide request
        // queue and image cache, so cached images are shared across screens.
        avatarView.setImageUrl(
                ProfileStore.ProfileDefaults.imageUrl,
                new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));

        view.findViewById(R.id.btnProfEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is handled under case 201 in onResult, which opens the edit screen
                // only after parsing succeeds.
                api.sendRequestWithLoadingFlag(201, false, true);
            }
        });

        view.findViewById(R.id.llFootPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new HistoryListFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
            }
        });

        view.findViewById(R.id.llFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static menu type must be set before the click, because performClick runs the
                // tab's click handler synchronously.
                MainActivity.MenuTypeListener.menuType = "1";
                MainActivity.tabTalk.performClick();
            }
        });

        view.findViewById(R.id.llSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new AccountSettingFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
            }
        });

        view.findViewById(R.id.llInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same route as the favourite row, but with menu type "2".
                MainActivity.MenuTypeListener.menuType = "2";
                MainActivity.tabTalk.performClick();
            }
        });

        view.findViewById(R.id.llHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new HelpMenuFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
            }
        });

        view.findViewById(R.id.llInquery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = new ImageCommentFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
            }
        });

        view.findViewById(R.id.imgCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = new CardSwipeFragment();
                replaceFragment(fragment, true);
            }
        });

        // Loads the master list every time the page opens; the reply is parsed in case 102.
        api.sendRequestNoBundle(102, true);
    }


    CircleImageView avatarView;


    @Override
    public void onResult(int type, int resultCode, String message, JSONObject result) {
        // super.onResult is not called here, so only the four types below are handled and every
        // other type is ignored.
        switch (type) {
            case 101:
                try {
                    // A successful parse of the pref list chains a 102 request, so parsing of the
                    // master list follows it.
                    ProfileStore.parsePrefList(result);
                    api.sendRequestNoBundle(102, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            case 102:
                try {
                    ProfileStore.parseMasterList(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            case 202:
                try {
                    ProfileStore.parseProfile(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            case 201:
                try {
                    ProfileStore.parseProfile(result);
                    // A parse failure skips the screen change, because the exception is thrown
                    // before RegistFragment is created.
                    Fragment fragment = new RegistFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_regist", false);
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int type, int resultCode, String message) {
        super.onFailure(type,resultCode,message);
        // Failures are logged in addition to the base class handling; the screen does not change.
        Log.e("CHAT", "onWebApiError.");
    }

}
