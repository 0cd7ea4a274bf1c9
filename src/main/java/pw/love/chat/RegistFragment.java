/*
 * Builds the profile registration and edit screen. It loads values from the static
 * ProfileStore.ProfileDefaults into a list of FormField rows and five round image views, writes
 * user edits back into those same static fields, and uploads them as request 202. Edits arrive
 * three ways: FormField calls applyFieldValue, dialog picks come back as a fragment result under
 * the key "data", and the area picker is opened from onFieldClick. Picked images pass through a
 * crop activity; the cropped bitmap is stored in a ProfileImageCache slot chosen by
 * CorpImageViewActivity.pickMode, and submitRegistration reads those slots when it uploads.
 */
package pw.love.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentResultListener;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import common.AdjustEventTokens;
import app.chat.data.MasterParam;
import app.chat.data.ProfileStore;
import app.chat.data.RegionOption;
import app.chat.settings.AreaSelectDialog;
import app.chat.settings.ProfileImageCache;
import app.ui.FormField;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;

/**
 * Runs in two modes chosen by the "is_regist" argument: first registration, or editing an existing
 * profile. Edit mode is the default when the argument is absent.
 */
public class RegistFragment extends ChatBaseFragment implements FormField.FieldListener {
    /**
     * Main profile image; its local bitmap lives in ProfileImageCache.bitmapSlot5 and its server
     * image in ProfileImageCache.mainImageUrl.
     */
    private CircleImageView avatarView;
    /**
     * The four sub image views map to sub image index 0 to 3 and to bitmapSlot1 to bitmapSlot4, in
     * that order, in every method below.
     */
    private CircleImageView sub1View;
    private CircleImageView sub2View;
    private CircleImageView sub3View;
    private CircleImageView sub4View;
    /**
     * In registration mode the sex field can be edited, submitting asks for confirmation, and
     * success fires the completion event and calls onRegistCompleted.
     */
    private boolean isRegistration = false;
    public  byte[] photoBytes = null;
    /**
     * Holds every FormField built in initViews; the fragment result listener searches it by field
     * id, so each id must be unique in the list.
     */
    List<FormField> fieldList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return    R.layout.lovechat_1000100_fgmt;

    }

    /**
     * Views are wired once here. Static defaults are read only at this point, so a later change to
     * ProfileDefaults shows up only when a field is set again.
     */
    @Override
    protected void initViews(final View view) {
        applyMenuVisibility(R.string.app_name_regist, true, false, false, true, false, false, false);
        // With no arguments the fragment stays in edit mode (isRegistration false).
        Bundle args = this.getArguments();
        if (args != null) {
            isRegistration = args.getBoolean("is_regist");
        }

        this.avatarView = view.findViewById(R.id.imgAvatar);
        // The avatar loads from the server URL through the shared request queue and image cache;
        // the no-photo drawable covers both a missing URL and a failed load.
        this.avatarView.setImageUrl(ProfileStore.ProfileDefaults.imageUrl,
                        new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
        this.avatarView.setOnClickListener(imageClickListener);
        this.avatarView.setDefaultImageResId(R.drawable.img_nophoto);
        this.avatarView.setErrorImageResId(R.drawable.img_nophoto);
        View button = view.findViewById(R.id.btnAvatar);
        button.setOnClickListener(imageClickListener);

        // Handles the image picker's result. It runs only on RESULT_OK with data, and then
        // forwards the picked content URI to the crop activity through an explicit class name; a
        // cancel or an empty result does nothing, so no slot changes.
        this.pickImageLauncher =  registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent resultData = result.getData();
                            if (resultData != null) {
                                Intent cropIntent = new Intent();
                                cropIntent.setClassName("pw.love.chat", "pw.love.chat.CorpImageViewActivity");
                                cropIntent.setData(resultData.getData());
                                cropIntent.putExtra("pic_select", 1);
                                // The crop result comes back through cropLauncher, which reads
                                // pickMode to decide which slot and view get the bitmap.
                                cropLauncher.launch(cropIntent);
                            }
                        }
                    }
                }
        );

        this.sub1View = view.findViewById(R.id.imgSub1);
        // Each sub image starts from the cached server path for its index; an empty path falls
        // back to the no-photo drawable.
        this.sub1View.setImageUrl(ProfileImageCache.getInstance().getSubImagePath(0),
                new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
        this.sub1View.setOnClickListener(imageClickListener);
        this.sub1View.setDefaultImageResId(R.drawable.img_nophoto);
        this.sub1View.setErrorImageResId(R.drawable.img_nophoto);

        this.sub2View = view.findViewById(R.id.imgSub2);
        this.sub2View.setImageUrl(ProfileImageCache.getInstance().getSubImagePath(1),
                new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
        this.sub2View.setOnClickListener(imageClickListener);
        this.sub2View.setDefaultImageResId(R.drawable.img_nophoto);
        this.sub2View.setErrorImageResId(R.drawable.img_nophoto);

        this.sub3View = view.findViewById(R.id.imgSub3);
        this.sub3View.setImageUrl(ProfileImageCache.getInstance().getSubImagePath(2),
                new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
        this.sub3View.setOnClickListener(imageClickListener);
        this.sub3View.setDefaultImageResId(R.drawable.img_nophoto);
        this.sub3View.setErrorImageResId(R.drawable.img_nophoto);

        this.sub4View = view.findViewById(R.id.imgSub4);
        this.sub4View.setImageUrl(ProfileImageCache.getInstance().getSubImagePath(3),
                new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
        this.sub4View.setOnClickListener(imageClickListener);
        this.sub4View.setDefaultImageResId(R.drawable.img_nophoto);
        this.sub4View.setErrorImageResId(R.drawable.img_nophoto);

        // The third FormField argument is the field id that applyFieldValue and the result
        // listener switch on. List order is not id order: the area field (3) is added before the
        // birthday field (2).
        FormField field = null;
        // 名前
        field = new FormField(mainActivity, this, 0, view.findViewById(R.id.regist_name));
        field.setDisplayMode(FormField.DisplayMode.KEYBORD);
        field.setTextValue(ProfileStore.ProfileDefaults.name, ProfileStore.ProfileDefaults.name);
        fieldList.add(field);

        // 性別
        final MasterParam sexParam = ProfileStore.findMasterParam("sex");
        field = new FormField(mainActivity, this, 1, view.findViewById(R.id.regist_sex));
        field.setDisplayMode(FormField.DisplayMode.DIALOG);
        field.setTextValue(sexParam.name, ProfileStore.ProfileDefaults.sexId);
        field.setItems(sexParam.items, ProfileStore.ProfileDefaults.sexId);
        field.setFragmentManager(getParentFragmentManager());
        // Sex can be chosen only during first registration; in edit mode it is shown but cannot be
        // touched.
        field.setTouchEnabled(isRegistration);
        fieldList.add(field);

        // 居住地
        field = new FormField(mainActivity, this, 3, view.findViewById(R.id.regist_preference));
        field.setDisplayMode(FormField.DisplayMode.DIALOG);
        // The area row shows "pref city" with an empty value. The ids that submitRegistration
        // sends are resolved from these names in applyFieldValue case 3.
        field.setTextValue(String.format("%s %s", ProfileStore.ProfileDefaults.pref, ProfileStore.ProfileDefaults.city), "");
        fieldList.add(field);

        // 誕生日
        field = new FormField(mainActivity, this, 2, view.findViewById(R.id.regist_birthday));
        field.setDisplayMode(FormField.DisplayMode.DATETIME);
        // Converts the stored birthday into the display format, for example "1990-04-05" becomes
        // "1990年04月05日"; applyFieldValue converts it back.
        field.setTextValue(ProfileStore.formatYearMonthDay(
                ProfileStore.ProfileDefaults.birthday,
                "yyyy-MM-dd", "%04d年%02d月%02d日"), "");
        field.setFragmentManager(getParentFragmentManager());
        fieldList.add(field);

        // 身長
        final MasterParam heightParam = ProfileStore.findMasterParam("height");
        field = new FormField(mainActivity, this, 10, view.findViewById(R.id.regist_height));
        field.setDisplayMode(FormField.DisplayMode.DIALOG);
        field.setTextValue(heightParam.name, ProfileStore.ProfileDefaults.heightCm);
        field.setItems(heightParam.items, ProfileStore.ProfileDefaults.heightCm);
        field.setFragmentManager(getParentFragmentManager());
        fieldList.add(field);

        // 体型
        final MasterParam figureParam = ProfileStore.findMasterParam("m_figure_types_id");
        field = new FormField(mainActivity, this, 11, view.findViewById(R.id.regist_figure));
        field.setDisplayMode(FormField.DisplayMode.DIALOG);
        field.setTextValue(figureParam.name, ProfileStore.ProfileDefaults.figureTypeId);
        field.setItems(figureParam.items, ProfileStore.ProfileDefaults.figureTypeId);
        field.setFragmentManager(getParentFragmentManager());
        fieldList.add(field);

        // 年収
        final MasterParam incomeParam = ProfileStore.findMasterParam("m_annual_incomes_id");
        field = new FormField(mainActivity, this, 12, view.findViewById(R.id.regist_income));
        field.setDisplayMode(FormField.DisplayMode.DIALOG);
        field.setTextValue(incomeParam.name, ProfileStore.ProfileDefaults.incomeId);
        field.setItems(incomeParam.items, ProfileStore.ProfileDefaults.incomeId);
        field.setFragmentManager(getParentFragmentManager());
        fieldList.add(field);

        // One-Thing
        field = new FormField(mainActivity, this, 5, view.findViewById(R.id.tvOnething));
        field.setDisplayMode(FormField.DisplayMode.KEYBORD);
        field.setTextValue(ProfileStore.ProfileDefaults.longSelfIntroduction, ProfileStore.ProfileDefaults.longSelfIntroduction);
        field.setFragmentManager(getParentFragmentManager());
        fieldList.add(field);

        // Self Introduction
        field = new FormField(mainActivity, this, 4, view.findViewById(R.id.regist_self_intro));
        field.setDisplayMode(FormField.DisplayMode.KEYBORD);
        field.setTextValue(ProfileStore.ProfileDefaults.selfIntro, ProfileStore.ProfileDefaults.selfIntro);
        field.setFragmentManager(getParentFragmentManager());
        fieldList.add(field);

        // 戻り値を取得するためのパスを設定する
        getParentFragmentManager().setFragmentResultListener("data", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                // ResultをBundleから
                int id = bundle.getInt("menu_id");
                String selected = bundle.getString("sel_val");

                // レイアウトに反映する
                for ( FormField item : fieldList ) {
                    if ( item.getFieldId() == id ) {
                        item.setValue(selected);

                        if( 1 == id ) {
                            ProfileStore.ProfileDefaults.sexId = selected;
                        }

                        if( 10 == id ) {
                            // getSelectedText is read after setValue, so the stored label matches
                            // the newly chosen value rather than the previous one.
                            ProfileStore.ProfileDefaults.height = item.getSelectedText();
                            ProfileStore.ProfileDefaults.heightCm = selected;
                        }

                        if( 11 == id ) {
                            ProfileStore.ProfileDefaults.figureType = item.getSelectedText();
                            ProfileStore.ProfileDefaults.figureTypeId = selected;
                        }

                        if( 12 == id ) {
                            ProfileStore.ProfileDefaults.income = item.getSelectedText();
                            ProfileStore.ProfileDefaults.incomeId = selected;
                        }
                        break;
                    }
                }
                Log.i("CHAT", selected);
            }
        });

        final Button regist_btn = view.findViewById(R.id.btnRegist);
        regist_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation reads the static defaults, not the views, and checks name, then area,
                // then one-thing in that order; the first empty one shows its message and aborts
                // the submit.
                if( ProfileStore.ProfileDefaults.name.equals("") ) {
                    showMessage(getString(R.string.dialog_message_error_name));
                    return;
                }

                // prefId is set only when applyFieldValue case 3 matches a prefecture name, so
                // choosing an area whose name is not in prefList still fails this check.
                if( ProfileStore.ProfileDefaults.prefId.equals("") ) {
                    showMessage(getString(R.string.dialog_message_error_area));
                    return;
                }

                if( ProfileStore.ProfileDefaults.longSelfIntroduction.equals("") ) {
                    showMessage(getString(R.string.dialog_message_error_one_thing));
                    return;
                }

                // Registration needs a yes on the confirm dialog before uploading; edit mode
                // uploads at once.
                if (isRegistration) {
                    showYesNoDialog(mainActivity.getString(R.string.dialog_message_regist_confirm),
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dlg, int w) {
                                            submitRegistration();
                                }
                            });
                } else {
                    submitRegistration();
                }
            }
        });
    }

    /**
     * Sends the whole profile as request 202, whose success is handled in onResult. The
     * push token is added only when it is non-empty. A successful 202 clears it, so later submits
     * leave it out until it is set again.
     */
    void submitRegistration() {
        Bundle args = new Bundle();
        // The remaining text fields are sent even when empty.
        args.putString("name", ProfileStore.ProfileDefaults.name);
        args.putString("long_self_introduction", ProfileStore.ProfileDefaults.longSelfIntroduction);
        args.putString("self_introduction", ProfileStore.ProfileDefaults.selfIntro);
        args.putString("sex", ProfileStore.ProfileDefaults.sexId);
        args.putString("m_prefectures_id", ProfileStore.ProfileDefaults.prefId);
        args.putString("m_citys_id",ProfileStore.ProfileDefaults.cityId);
        args.putString("birthday", ProfileStore.ProfileDefaults.birthday);
        // Height is left out entirely when no height has been chosen, instead of sending an empty
        // string.
        if (!"".equals(ProfileStore.ProfileDefaults.heightCm)) {
            args.putString("height", ProfileStore.ProfileDefaults.heightCm);
        }
        args.putString("m_annual_incomes_id", ProfileStore.ProfileDefaults.incomeId);
        args.putString("m_figure_types_id", ProfileStore.ProfileDefaults.figureTypeId);
        if (!"".equals(ProfileStore.deviceToken)) {
            args.putString("push_notification_id", ProfileStore.deviceToken);
        }

        Bundle files = new Bundle();
        // Each slot that holds a local bitmap is encoded as PNG under its own upload name
        // (image.png for the avatar, sub1.png to sub4.png). PNG is lossless, so the quality of 100
        // has no effect. Null slots are skipped, so images that are already on the server are not
        // sent again.
        if ( ProfileImageCache.bitmapSlot5 != null ) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ProfileImageCache.bitmapSlot5.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            files.putByteArray("image.png", byteArrayOutputStream.toByteArray());
        }
        if ( ProfileImageCache.bitmapSlot1 != null ) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ProfileImageCache.bitmapSlot1.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            files.putByteArray("sub1.png", byteArrayOutputStream.toByteArray());
        }
        if ( ProfileImageCache.bitmapSlot2 != null ) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ProfileImageCache.bitmapSlot2.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            files.putByteArray("sub2.png", byteArrayOutputStream.toByteArray());
        }
        if ( ProfileImageCache.bitmapSlot3 != null ) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ProfileImageCache.bitmapSlot3.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            files.putByteArray("sub3.png", byteArrayOutputStream.toByteArray());
        }
        if ( ProfileImageCache.bitmapSlot4 != null ) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ProfileImageCache.bitmapSlot4.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            files.putByteArray("sub4.png", byteArrayOutputStream.toByteArray());
        }

        // The upload runs asynchronously; its outcome arrives in onResult or onFailure with
        // request code 202.
        api.upload(202, args, files);
    }

    /**
     * Called by FormField after an edit, and directly by the area dialog callback. Each case
     * copies the field's display text and/or selected value into the matching static default.
     */
    @Override
    public void applyFieldValue(FormField field) {
        int id = field.getFieldId();
        switch (id) {
            case 0:
                ProfileStore.ProfileDefaults.name = field.getText();
                break;
            case 2:
                String birthday = field.getText();
                // Reverses the display conversion, for example "1990年04月05日" becomes "1990-04-05",
                // which is the format submitRegistration sends.
                ProfileStore.ProfileDefaults.birthday = ProfileStore.formatYearMonthDay(birthday, "yyyy年MM月dd日", "%04d-%02d-%02d");
                break;
            case 4:
                ProfileStore.ProfileDefaults.selfIntro = field.getText();
                break;
            case 13:
                ProfileStore.ProfileDefaults.favoriteType = field.getText();
                ProfileStore.ProfileDefaults.favoriteTypesId = field.getValue();
                break;
            case 14:
                ProfileStore.ProfileDefaults.hobby = field.getText();
                ProfileStore.ProfileDefaults.hobbiesId = field.getValue();
                break;
            case 15:
                ProfileStore.ProfileDefaults.job = field.getText();
                ProfileStore.ProfileDefaults.jobsId = field.getValue();
                break;
            case 12:
                ProfileStore.ProfileDefaults.income = field.getText();
                ProfileStore.ProfileDefaults.incomeId = field.getValue();
                break;
            case 11:
                ProfileStore.ProfileDefaults.figureType = field.getText();
                ProfileStore.ProfileDefaults.figureTypeId = field.getValue();
                break;
            case 10:
                ProfileStore.ProfileDefaults.heightCm = field.getValue();
                ProfileStore.ProfileDefaults.height = field.getText();
                break;
            case 3:
                // Resolves the stored prefecture and city names to ids. A prefecture match sets
                // prefId and then searches only that prefecture's children; the break leaves the
                // city loop only, so the prefecture scan continues. If nothing matches, prefId and
                // cityId keep their previous values.
                for( RegionOption pref : ProfileStore.prefList) {
                    if( ProfileStore.ProfileDefaults.pref.equals(pref.name)) {
                        ProfileStore.ProfileDefaults.prefId = pref.id;
                        for( RegionOption city : pref.children) {
                            if( ProfileStore.ProfileDefaults.city.equals(city.name)) {
                                ProfileStore.ProfileDefaults.cityId = city.id;
                                break;
                            }
                        }
                    }
                }
                break;
            case 5:
                ProfileStore.ProfileDefaults.longSelfIntroduction = field.getText();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int statusCode, String message) {
        // The base class handles the error first; this override only adds a log line.
        super.onFailure(requestCode, statusCode, message);
        Log.e("CHAT", "onWebApiError.");
    }

    @Override
    public void onResult(int requestCode, int statusCode, String message, JSONObject json) {
        // The base class sees every result before the request-specific handling below.
        super.onResult(requestCode, statusCode, message, json);

        try {
            switch (requestCode) {
                case 202:
                    // On success the server response becomes the new source of truth: the profile
                    // defaults and sub image paths are reparsed from the returned JSON.
                    ProfileStore.deviceToken = "";
                    ProfileStore.parseProfile(json);
                    ProfileImageCache.getInstance().loadSubImages(json);

                    // Only first registration reports the completion analytics event and notifies
                    // the activity; both modes then leave the screen.
                    if (isRegistration) {
                        Adjust.trackEvent(new AdjustEvent(AdjustEventTokens.REGIST_COMPLETE));
                        mainActivity.onRegistCompleted();
                    }

                    // This is skipped if parsing throws, because the catch below swallows the
                    // exception, so the user stays on this screen.
                    getParentFragmentManager().popBackStack();
                    break;
                // Response to deleting the main image. Clearing both URLs makes a later avatar tap
                // treat the slot as empty and go straight to the picker.
                case 205:
                    ProfileStore.ProfileDefaults.imageUrl = "";
                    ProfileImageCache.mainImageUrl = "";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFieldClick(final FormField field) {
        // Only the area field (id 3) opens a picker here. The dialog is stored in a field so its
        // callback can read the selection after the user confirms.
        if (field.getFieldId() == 3) {
            areaDialog = new AreaSelectDialog(mainActivity,
                    ProfileStore.prefList,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen names are saved first, then the display is refreshed,
                            // then applyFieldValue turns the names into prefId and cityId; the
                            // validation in the register button depends on that last step.
                            ProfileStore.ProfileDefaults.pref = areaDialog.getSelectedPref();
                            ProfileStore.ProfileDefaults.city = areaDialog.getSelectedCity();
                            field.setTextValue(String.format("%s %s",
                                    ProfileStore.ProfileDefaults.pref,
                                    ProfileStore.ProfileDefaults.city), "");
                            applyFieldValue(field);
                        }
                    });

            // The dialog opens preselected on the currently stored prefecture and city.
            areaDialog.show(ProfileStore.ProfileDefaults.pref, ProfileStore.ProfileDefaults.city );
        }
    }

    /**
     * Tapping an image either starts picking or offers deletion. A slot counts as empty only when
     * it has no local bitmap and no server image (an empty sub path or an empty or null main URL).
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Bitmap bitmap = null;
            final int id = view.getId();
            boolean isEmpty = true;

            switch(id) {
                case R.id.imgSub1:
                    bitmap = ProfileImageCache.bitmapSlot1;
                    isEmpty = ProfileImageCache.getInstance().getSubImagePath(0).equals("");
                    break;
                case R.id.imgSub2:
                    bitmap = ProfileImageCache.bitmapSlot2;
                    isEmpty = ProfileImageCache.getInstance().getSubImagePath(1).equals("");
                    break;
                case R.id.imgSub3:
                    bitmap = ProfileImageCache.bitmapSlot3;
                    isEmpty = ProfileImageCache.getInstance().getSubImagePath(2).equals("");
                    break;
                case R.id.imgSub4:
                    bitmap = ProfileImageCache.bitmapSlot4;
                    isEmpty = ProfileImageCache.getInstance().getSubImagePath(3).equals("");
                    break;
                case R.id.imgAvatar:
                case R.id.btnAvatar:
                    bitmap = ProfileImageCache.bitmapSlot5;
                    isEmpty = (ProfileImageCache.mainImageUrl == null ||
                               ProfileImageCache.mainImageUrl.equals(""));
                    break;
            }

            if ( bitmap == null && isEmpty ) {
                // 画像が未登録の場合は、削除せずいきなりイメージ選択へ
                if ( id == R.id.btnAvatar) {
                    CorpImageViewActivity.pickMode = R.id.imgAvatar;
                    pickImageClickListener.onClick(avatarView);
                } else {
                    CorpImageViewActivity.pickMode = id;
                    pickImageClickListener.onClick(view);
                }
            } else {
                // 画像を削除する
                String message = mainActivity.getString(R.string.dialog_message_delete_image);
                showYesNoDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = new Bundle();
                        // Deletion always clears the local bitmap and the view. A server request
                        // is sent only when a server image exists: 205 for the main image, 206
                        // with the image id for a sub image.
                        if ( id == R.id.imgAvatar || id == R.id.btnAvatar) {
                            ProfileImageCache.bitmapSlot5 = null;
                            avatarView.setImageUrl(null,
                                    new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
                            if ( ProfileImageCache.mainImageUrl != null && !ProfileImageCache.mainImageUrl.equals("")) {
                                api.request(205);
                            }
                        } else
                        if ( id == R.id.imgSub1 ) {
                            ProfileImageCache.bitmapSlot1 = null;
                            sub1View.setImageUrl(null,
                                    new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
                            if ( !ProfileImageCache.getInstance().getSubImagePath(0).equals("")) {
                                // The id is read before removeSubImage is called, since that call
                                // drops the entry by this id from the cache, and the same id is
                                // then sent to the server.
                                String delId = ProfileImageCache.getInstance().getSubImageId(0);
                                ProfileImageCache.getInstance().removeSubImage(delId);
                                args.putString("u_person_images_id", delId);
                                api.request(206, args);
                            }
                        } else
                        if ( id == R.id.imgSub2 ) {
                            ProfileImageCache.bitmapSlot2 = null;
                            sub2View.setImageUrl(null,
                                    new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
                            if ( !ProfileImageCache.getInstance().getSubImagePath(1).equals("")) {
                                String delId = ProfileImageCache.getInstance().getSubImageId(1);
                                ProfileImageCache.getInstance().removeSubImage(delId);
                                args.putString("u_person_images_id", delId);
                                api.request(206, args);
                            }
                        } else
                        if ( id == R.id.imgSub3 ) {
                            ProfileImageCache.bitmapSlot3 = null;
                            sub3View.setImageUrl(null,
                                    new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
                            if ( !ProfileImageCache.getInstance().getSubImagePath(2).equals("")) {
                                String delId = ProfileImageCache.getInstance().getSubImageId(2);
                                ProfileImageCache.getInstance().removeSubImage(delId);
                                args.putString("u_person_images_id", delId);
                                api.request(206, args);
                            }
                        } else
                        if ( id == R.id.imgSub4 ) {
                            ProfileImageCache.bitmapSlot4 = null;
                            sub4View.setImageUrl(null,
                                    new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache));
                            if ( !ProfileImageCache.getInstance().getSubImagePath(3).equals("")) {
                                String delId = ProfileImageCache.getInstance().getSubImageId(3);
                                ProfileImageCache.getInstance().removeSubImage(delId);
                                args.putString("u_person_images_id", delId);
                                api.request(206, args);
                            }
                        }
                    }
                });
            }
        }
    };

    AreaSelectDialog areaDialog = null;


    /**
     * Registered as a field initializer, so it is registered while the fragment is being
     * constructed. It receives the cropped bitmap as the "CROPPED_IMAGE" extra.
     */
    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultData = result.getData();
                    if (resultData != null) {
                        Bitmap bitmap;
                        // From Android 13 (TIRAMISU) on, the typed getParcelableExtra overload is
                        // used; older versions use the untyped one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            bitmap = resultData.getParcelableExtra("CROPPED_IMAGE", Bitmap.class);
                        } else {
                            bitmap = resultData.getParcelableExtra("CROPPED_IMAGE");
                        }

                        // A null bitmap, or a pickMode that matches none of the five views, leaves
                        // every slot unchanged. A stored bitmap is shown locally and is uploaded
                        // on the next submitRegistration.
                        if (bitmap != null) switch (CorpImageViewActivity.pickMode) {
                            case R.id.imgSub1:
                                ProfileImageCache.bitmapSlot1 = bitmap;
                                sub1View.setLocalImageBitmap(bitmap);
                                break;
                            case R.id.imgSub2:
                                ProfileImageCache.bitmapSlot2 = bitmap;
                                sub2View.setLocalImageBitmap(bitmap);
                                break;
                            case R.id.imgSub3:
                                ProfileImageCache.bitmapSlot3 = bitmap;
                                sub3View.setLocalImageBitmap(bitmap);
                                break;
                            case R.id.imgSub4:
                                ProfileImageCache.bitmapSlot4 = bitmap;
                                sub4View.setLocalImageBitmap(bitmap);
                                break;
                            case R.id.imgAvatar:
                                ProfileImageCache.bitmapSlot5 = bitmap;
                                avatarView.setLocalImageBitmap(bitmap);
                                break;
                        }
                    }
                }
        }
    });

}
