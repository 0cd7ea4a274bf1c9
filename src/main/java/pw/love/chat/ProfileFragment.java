/*
 * Shows one other user's profile, chosen by the "target_id" argument, and lets the viewer favorite
 * or unfavorite, limit, report or block that user, or open a chat room with them. initViews wires
 * the views, then either binds a UserProfile already held in ChatCache or sends request 302 to
 * fetch one. onResult receives each API reply by request type, updates ChatCache, FavoriteDatabase
 * and the other stores, and then rebinds the views or leaves the screen. The favorite, limit,
 * report and block actions send their requests only after a yes/no confirmation, so the store
 * changes for them happen in onResult rather than in the click handlers. The static targetId is
 * the shared key that every handler and callback reads.
 */
package pw.love.chat;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.android.volley.toolbox.ImageLoader;

import org.json.JSONObject;

import store.ChatHistoryStore;
import store.FavoriteDatabase;
import store.UserListStore;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;
import pw.love.chat.cstm.CustomTextView;
import app.ui.ProfileMenuDialog;
import app.chat.data.UserProfile;
import app.chat.data.ProfileStore;

/**
 * mainActivity, api, showYesNoDialog, showMessage, replaceFragment and applyMenuVisibility are
 * used below without being declared in this class.
 */
public class ProfileFragment extends ChatBaseFragment {

    private TextView ageView;
    private TextView areaView;
    private TextView nameView;
    private CustomTextView selfIntroView;
    private TextView oneThingView;
    private Button likeButton;
    private TextView heightView;
    private TextView figureTypeView;
    private TextView incomeView;

    /**
     * The avatar shows the large image; tapping one of the four sub images swaps its picture with
     * the avatar's.
     */
    CircleImageView avatarImage;
    CircleImageView subImage1;
    CircleImageView subImage2;
    CircleImageView subImage3;
    CircleImageView subImage4;
    private TextView birthdayView;

    /**
     * Because it is static, one value is shared by all instances and read by every listener and
     * reply. It starts as "0" and is overwritten in initViews whenever arguments exist; a bundle
     * that lacks "target_id" sets it to null.
     */
    public static String targetId = "0";
    /**
     * Passed to ChatRoomFragment as "unread"; this class only reads it.
     */
    boolean unread = true;

    @Override
    public void onResult(int type, int code, String message, JSONObject obj) {
        super.onResult(type, code,message, obj);

        try {
            switch (type) {
                // Reply to the fetch sent at the end of initViews: the parsed profile is cached
                // under targetId before bindProfile, because bindProfile reads it back from
                // ChatCache.
                case 302: {
                    UserProfile profile = new UserProfile(obj);
                    ChatCache.getInstance().register(targetId, profile);
                    bindProfile();
                    break;
                }
                case 305:{
                    // Limit reply: stores "rest_pt" and marks the cached profile with
                    // targetLimitFlag "1". A later limit tap then only shows the released message
                    // instead of asking again.
                    ProfileStore.ProfileDefaults.pt = obj.getString("rest_pt");
                    UserProfile profile = ChatCache.getInstance().get(targetId);
                    profile.targetLimitFlag = "1";
                    ChatCache.getInstance().register(targetId, profile);
                    break;
                }
                // Favorite-added reply: the profile goes into FavoriteDatabase, which the like
                // button checks, and the cached copy gets flag "1", which the menu dialog receives
                // with the profile.
                case 303: {
                    UserProfile profile = ChatCache.getInstance().get(targetId);
                    FavoriteDatabase.getInstance().insert(profile);
                    if(profile != null) {
                        profile.targetFavoriteFlag = "1";
                        ChatCache.getInstance().register(targetId, profile);
                    }
                    break;
                }

                // Favorite-removed reply, mirroring 303: the entry is dropped from
                // FavoriteDatabase and the cached flag is set to "0", so both checks agree again.
                case 304: {
                    FavoriteDatabase.getInstance().remove(targetId);
                    UserProfile profile = ChatCache.getInstance().get(targetId);
                    if(profile != null) {
                        profile.targetFavoriteFlag = "0";
                        ChatCache.getInstance().register(targetId, profile);
                    }
                    break;
                }

                // Block reply: updates the user list from the reply and removes the target's chat
                // history and favorite entry. It then pops the back stack, leaving this screen.
                case 502:{
                    // 履歴削除
                    UserListStore.getInstance().update(obj);
                    ChatHistoryStore.getInstance().remove(targetId);
                    FavoriteDatabase.getInstance().remove(targetId);
                    getParentFragmentManager().popBackStack();
                    break;
                }
            }
        } catch (Exception e) {
            // わからんエラーが発生
            e.printStackTrace();
            Log.e("CHAT","[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFailure(int requestId, int errorId, String msg) {
        super.onFailure(requestId, errorId, msg);
    }

    @Override public int getLayoutId() {
        return R.layout.lovechat_1040000_fgmt;
    }

    /**
     * Order matters here: targetId is read first, the views are found and wired next, and only
     * then is the profile bound or fetched, because binding writes into those views.
     */
    @Override
    public void initViews(View view) {
        applyMenuVisibility(R.string.app_name, true,false, true, true,false,false,false);

        Bundle arguments = getArguments();
        if(arguments != null){
            targetId = arguments.getString("target_id");
        }

        // The menu button belongs to the activity's toolbar, so it is looked up through
        // mainActivity rather than this fragment's view.
        this.mainActivity.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile profile = ChatCache.getInstance().get(targetId);
                // The menu shows the profile's flags, so it opens once the profile is there.
                if (profile == null) {
                    return;
                }
                DialogFragment dialog = ProfileMenuDialog.newInstance(profile, false);
                // The listener is registered on each tap under key "data", with this fragment as
                // lifecycle owner. A new registration for the same key replaces the old one, so
                // repeated taps do not stack handlers.
                getParentFragmentManager().setFragmentResultListener("data", ProfileFragment.this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(
                            String requestKey,
                            Bundle result
                    ) {
                        // The dialog's result carries the tapped control's id as the int
                        // "view_id".
                        handleMenuAction(result.getInt("view_id"));
                    }
                });
                dialog.show(getParentFragmentManager(), null);
            }
        });

        // 各種初期化
        avatarImage = view.findViewById(R.id.imgAvatar);
        // The avatar gets no click listener, unlike the sub images below; the shared listener's
        // imgAvatar branch returns without doing anything in any case.
        avatarImage.setDefaultImageResId(R.drawable.img_nophoto);
        avatarImage.setErrorImageResId(R.drawable.img_nophoto);

        subImage1 = view.findViewById(R.id.imgSub1);
        subImage1.setDefaultImageResId(R.drawable.img_nophoto);
        subImage1.setErrorImageResId(R.drawable.img_nophoto);
        // All four sub images share one listener, which tells them apart by view id.
        subImage1.setOnClickListener(subImageClickListener);
        subImage2 = view.findViewById(R.id.imgSub2);
        subImage2.setDefaultImageResId(R.drawable.img_nophoto);
        subImage2.setErrorImageResId(R.drawable.img_nophoto);
        subImage2.setOnClickListener(subImageClickListener);
        subImage3 = view.findViewById(R.id.imgSub3);
        subImage3.setDefaultImageResId(R.drawable.img_nophoto);
        subImage3.setErrorImageResId(R.drawable.img_nophoto);
        subImage3.setOnClickListener(subImageClickListener);
        subImage4 = view.findViewById(R.id.imgSub4);
        subImage4.setDefaultImageResId(R.drawable.img_nophoto);
        subImage4.setErrorImageResId(R.drawable.img_nophoto);
        subImage4.setOnClickListener(subImageClickListener);

        nameView = view.findViewById(R.id.tvName);
        ageView = view.findViewById(R.id.tvAge);
        areaView = view.findViewById(R.id.tvArea);
        selfIntroView = view.findViewById(R.id.tvSelfIntro);
        // ScrollingMovementMethod lets the text scroll inside its own bounds; the touch listener
        // below stops the parent from taking the drag.
        selfIntroView.setMovementMethod(ScrollingMovementMethod.getInstance());
        selfIntroView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // long texts scroll inside the view instead of the parent
                if(selfIntroView.getText().length() > 100) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }

                // Returning false leaves the event to the TextView's own handling, so the movement
                // method still scrolls it.
                return false;
            }
        });
        oneThingView = view.findViewById(R.id.tvOnething);
        heightView = view.findViewById(R.id.profile_height);
        figureTypeView = view.findViewById(R.id.profile_figuretype);
        incomeView = view.findViewById(R.id.profile_income);
        birthdayView = view.findViewById(R.id.profile_birthday);

        likeButton = view.findViewById(R.id.btnLike);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // いいね
                boolean checkFav = FavoriteDatabase.getInstance().contains(targetId);
                String favMsg = ProfileFragment.this.mainActivity.getString(
                        checkFav? R.string.dialog_message_favoritedelete : R.string.dialog_message_favorite);
                showYesNoDialog(favMsg, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkFav) {// 解除
                            Bundle bdl = new Bundle();
                            bdl.putString("target_u_persons_id", targetId);
                            api.sendRequestWithBundle(304, bdl);
                        } else {
                            // 登録
                            Bundle bdl = new Bundle();
                            bdl.putString("target_u_persons_id", targetId);
                            api.sendRequestWithBundle(303, bdl);
                        }
                    }
                });
            }
        });

        View talkButton = view.findViewById(R.id.btnTalk);
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments for the chat room: message_type "1", the current targetId, the
                // is_from_profile marker and the unread flag.
                Bundle bundle = new Bundle();
                bundle.putString("message_type", "1");
                bundle.putString("target_id", targetId);
                bundle.putBoolean("is_from_profile", true);
                bundle.putBoolean("unread", unread);
                Fragment fragment = new ChatRoomFragment();
                fragment.setArguments(bundle);

                replaceFragment(fragment, true);
            }
        });

        // On a cache hit the views are filled at once with no request; otherwise binding waits for
        // the 302 reply in onResult.
        if(ChatCache.getInstance().contains(targetId)){
            bindProfile();
        }else{
            // プロフィールを取得
            Bundle bundle = new Bundle();
            bundle.putString("target_u_persons_id", targetId);
            api.sendRequestWithBundle(302, bundle);
        }
    }

    /**
     * Each branch checks one id. The ids are distinct, so at most one branch runs per result.
     */
    private void handleMenuAction(int viewId) {
        if (viewId == R.id.btn_limit) {
            UserProfile profile = ChatCache.getInstance().get(targetId);
            // The cached profile is present here because the menu opens only after its null check
            // passes.
            if (profile.targetLimitFlag.equals("1")) {
                showMessage(getString(R.string.dialog_limit_released));
                return;
            }
            String limitMsg = getString(R.string.dialog_message_limit);
            showYesNoDialog(limitMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bdl = new Bundle();
                    bdl.putString("target_u_persons_id", targetId);
                    api.sendRequestWithBundle(305, bdl);
                }
            });
        }
        // Same confirm-then-request logic as the like button: the stored state chooses the message
        // and whether 304 or 303 is sent.
        if (viewId == R.id.btn_favorite) { // いいね欄
            boolean favorite = FavoriteDatabase.getInstance().contains(targetId);
            String favMsg = mainActivity.getString(
                    favorite ? R.string.dialog_message_favoritedelete : R.string.dialog_message_favorite);
            showYesNoDialog(favMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (favorite) {// 解除
                        Bundle bdl = new Bundle();
                        bdl.putString("target_u_persons_id", targetId);
                        api.sendRequestWithBundle(304, bdl);
                    } else {
                        // 登録
                        Bundle bdl = new Bundle();
                        bdl.putString("target_u_persons_id", targetId);
                        api.sendRequestWithBundle(303, bdl);
                    }
                }
            });
        }
        // Report sends 903 after confirmation; onResult has no 903 branch, so its reply reaches
        // only super.onResult.
        if (viewId == R.id.btn_report) {
            String reportMsg = mainActivity.getString(R.string.dialog_message_report);
            showYesNoDialog(reportMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bdl = new Bundle();
                    bdl.putString("target_u_persons_id", targetId);
                    api.sendRequestWithBundle(903, bdl);
                }
            });
        }
        // Block uses the keys "message_type" "5" and "target_id" rather than
        // "target_u_persons_id", and its reply is handled by case 502.
        if (viewId == R.id.btn_block) {
            String blockMsg = mainActivity.getString(R.string.dialog_message_block);
            showYesNoDialog(blockMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bdl = new Bundle();
                    bdl.putString("message_type", "5");
                    bdl.putString("target_id", targetId);
                    api.sendRequestWithBundle(502, bdl);
                }
            });
        }
    }

    /**
     * Fills every view from the cached profile. Any exception is printed, and the views not yet
     * set keep their previous content. Each image load gets a new ImageLoader built over the
     * shared ChatApplication request queue and image cache.
     */
    private void bindProfile() {
        try {
            UserProfile profile = ChatCache.getInstance().get(targetId);
            avatarImage.setImageUrl(profile.imageUrl, new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
            // Only as many sub images as there are list entries are loaded, up to four; for
            // example, with two entries only subImage1 and subImage2 get URLs, and slots 3 and 4
            // keep their default image.
            if(profile.subImages.size() > 0)
                subImage1.setImageUrl(profile.subImages.get(0).url, new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
            if(profile.subImages.size() > 1)
                subImage2.setImageUrl(profile.subImages.get(1).url, new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
            if(profile.subImages.size() > 2)
                subImage3.setImageUrl(profile.subImages.get(2).url, new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
            if(profile.subImages.size() > 3)
                subImage4.setImageUrl(profile.subImages.get(3).url, new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
            // The activity's toolbar title also shows the name.
            TextView toolBarLogo = this.mainActivity.findViewById(R.id.tvLogo);
            toolBarLogo.setText(profile.name);
            nameView.setText(profile.name);
            // Suffixes are appended to the raw values: an age of "25" shows as "25歳", and a height
            // of "170" below shows as "170cm".
            ageView.setText(String.format("%s歳",profile.age));
            areaView.setText(profile.pref);
            oneThingView.setText(profile.longSelfIntroduction);
            // Only an exact empty string hides the view; any other value makes it visible.
            if("".equals(profile.longSelfIntroduction)) {
                oneThingView.setVisibility(View.GONE);
            } else {
                oneThingView.setText(profile.longSelfIntroduction);
                oneThingView.setVisibility(View.VISIBLE);
            }
            if("".equals(profile.selfIntro)) {
                selfIntroView.setVisibility(View.GONE);
            } else {
                selfIntroView.setText(profile.selfIntro);
                selfIntroView.setVisibility(View.VISIBLE);
            }
            heightView.setText(String.format("%scm",profile.height));
            figureTypeView.setText(profile.figureType);
            incomeView.setText(profile.income);
            // Left unchanged when the birthday is null; otherwise the "yyyy-MM-dd" value is
            // reformatted to month and day.
            if (profile.birthday != null) // 誕生日表記欄
                birthdayView.setText(ProfileStore.formatMonthDay(profile.birthday, "yyyy-MM-dd", "%2d月%2d日"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the bitmap now shown in the avatar with the tapped sub image's bitmap, locally and
     * without reloading, so tapping the same slot twice swaps them back. Each size check matches
     * the bindProfile condition, so a slot that never got a URL does nothing: with two sub images,
     * a tap on imgSub3 returns because 2 <= 2.
     */
    View.OnClickListener subImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserProfile profile = ChatCache.getInstance().get(targetId);
            Bitmap bitmap1;
            Bitmap bitmap2;
            int id = v.getId();
            if (id == R.id.imgAvatar) {
                return;
            } else if (id == R.id.imgSub1) {
                if(profile.subImages.size() <= 0) return;
                bitmap1 = ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
                bitmap2 = ((BitmapDrawable) subImage1.getDrawable()).getBitmap();
                avatarImage.setLocalImageBitmap(bitmap2);
                subImage1.setLocalImageBitmap(bitmap1);
            } else if (id == R.id.imgSub2) {
                if(profile.subImages.size() <= 1) return;
                bitmap1 = ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
                bitmap2 = ((BitmapDrawable) subImage2.getDrawable()).getBitmap();
                avatarImage.setLocalImageBitmap(bitmap2);
                subImage2.setLocalImageBitmap(bitmap1);
            } else if (id == R.id.imgSub3) {
                if(profile.subImages.size() <= 2) return;
                bitmap1 = ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
                bitmap2 = ((BitmapDrawable) subImage3.getDrawable()).getBitmap();
                avatarImage.setLocalImageBitmap(bitmap2);
                subImage3.setLocalImageBitmap(bitmap1);
            } else if (id == R.id.imgSub4) {
                if(profile.subImages.size() <= 3) return;
                bitmap1 = ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
                bitmap2 = ((BitmapDrawable) subImage4.getDrawable()).getBitmap();
                avatarImage.setLocalImageBitmap(bitmap2);
                subImage4.setLocalImageBitmap(bitmap1);
            }
        }
    };
}
