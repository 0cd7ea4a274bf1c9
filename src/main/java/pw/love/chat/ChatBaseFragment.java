/*
 * Base fragment for the chat screens: its WebApiClient reports results and failures here, and
 * these become alert dialogs, a forced update or shutdown, or a refresh through loadData.
 * Subclasses give a layout id and fill in views. onAttach must run first, because it sets
 * mainActivity and api, which onCreateView, the dialogs and the cache helpers all use. The
 * message-list helpers read a cached response through api, edit its list array as PushMessage
 * objects via Gson and write it back. The class also sets the shared top and footer menus of
 * MainActivity, and offers an image picker that first asks for a runtime permission.
 */
package pw.love.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.data.ProfileStore;
import app.chat.data.PushMessage;
import pw.love.chat.cmn.ChatApplication;
import app.chat.net.WebApiClient;

/**
 * Subclass overrides of onResult and onFailure, as in WebViewFragment, call super first so the
 * status handling here still runs.
 */
public abstract class ChatBaseFragment extends Fragment implements WebApiClient.ApiResultListener {
    protected MainActivity mainActivity = null;
    protected WebApiClient api;
    /**
     * When false, onFailure shows nothing at all, including the status 14 confirmation.
     */
    protected boolean errorsEnabled = true;

    /**
     * On API 33 and up the picker needs READ_MEDIA_IMAGES, below that READ_EXTERNAL_STORAGE. If
     * the permission is missing, this only launches the request and returns; the picker then opens
     * from permissionLauncher's callback once it is granted, so the user does not have to tap
     * again.
     */
    protected View.OnClickListener pickImageClickListener = v -> {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // The result of this call is not used; the request below is launched either way.
                ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.READ_MEDIA_IMAGES);
                this.permissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                return;
            }
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Both branches launch the same request; the rationale case only adds a toast.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    this.permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                    Toast.makeText(mainActivity, "許可しないと添付画像をつけられません", Toast.LENGTH_SHORT).show();
                } else {
                    this.permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                return;
            }
        }

        // CATEGORY_OPENABLE limits the choices to documents that can be opened as streams, and the
        // type filter limits them to images.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        this.pickImageLauncher.launch(intent);
    };

    /**
     * Not assigned in this class; a subclass must register it before pickImageClickListener or the
     * permission callback runs.
     */
    ActivityResultLauncher<Intent> pickImageLauncher;
    /**
     * Registered in a field initializer so it happens during construction, before the fragment is
     * created, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean isGranted) {
                            // A denial does nothing more; the user must tap the picker again to be
                            // asked again.
                            if (isGranted) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                pickImageLauncher.launch(intent);
                            }
                        }
                    });

    // Web API の通信結果
    @Override
    public void onResult(int requestCode, int status, String message, JSONObject response) {
        try {
            // Status 1 and 2 get their own dialogs; every other status takes the default path as a
            // success.
            switch (status) {
                default:
                    // The 202 response is parsed into ProfileStore before loadData runs, so the
                    // prepare hooks see the new profile.
                    if (requestCode == 202) {
                        ProfileStore.parseProfile(response);
                    }

                    // A non-empty server message is shown as a dialog, but loadData runs at once
                    // without waiting for it to close.
                    if (!message.isEmpty()) showMessage(message);
                    loadData();

                    break;
                // Status 1 shows a non-cancelable alert; its only button opens
                // ProfileStore.updateUrl in a viewer and finishes the activity.
                case 1:
                    DialogInterface.OnClickListener forceUpdate = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(ProfileStore.updateUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            mainActivity.finish();
                        }
                    };

                    showAlert(getString(R.string.dialog_message_force_update), forceUpdate);
                    break;
                case 2:
                    DialogInterface.OnClickListener forceStop = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // split with limit -1 keeps trailing empty entries, so "12,34," gives
                            // ["12","34",""]. The activity finishes only if this user's id is in
                            // the list or the id is empty; otherwise the button just closes the
                            // dialog.
                            String[] ids = ProfileStore.forceStopUserIds.split(",", -1);
                            boolean contains = false;
                            for (String id : ids) {
                                if (id.equals(ProfileStore.ProfileDefaults.userPersonsId)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (ProfileStore.ProfileDefaults.userPersonsId.isEmpty() || contains)
                                mainActivity.finish();

                        }
                    };

                    showAlert(message, forceStop);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    // Web API の通信エラー
    @Override
    public void onFailure(int requestCode, int status, String message) {
        try {
            if (errorsEnabled) {
                // Status 14 asks for confirmation. The positive button replaces this screen with
                // WebViewFragment2, adds it to the back stack and passes is_back_button true; the
                // negative button only closes the dialog.
                if (14 == status) {
                    showConfirmDialog(message, "購入", "キャンセル",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { // OKボタンが押された
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("is_back_button", true);
                                    Fragment f = new WebViewFragment2();
                                    f.setArguments(bundle);
                                    replaceFragment(f, true);
                                }
                            });
                } else {
                    showMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiError.");
        }
    }

    // まずレイアウトIDを渡す
    protected abstract int getLayoutId();

    // 遅れてVIEWオブジェクトが渡される
    protected abstract void initViews(View view);

    /**
     * Runs the hooks in a fixed order: data, then views, then state. Each hook is empty here, so a
     * subclass overrides only the ones it needs. It is called after every default-path API result.
     */
    public void loadData() {
        prepareData();
        prepareViews();
        prepareState();
    }

    public void prepareData() {
    }

    public void prepareViews() {
    }

    public void prepareState() {
    }

    // 内部メッセージボックスデータ更新
    public void updateMessageList(int requestCode,
                                  Bundle parameter, JSONObject response, String message) {
        // Moves the cached entry whose targetId equals target_id to the top of the list, with the
        // new text, isMine "1" and the current time. If none matches and target_id is not "0", it
        // builds a new entry from the response fields and puts it first. The list is then saved
        // back under the same request code and parameters. A missing key throws JSONException,
        // which skips the save.
        try {
            String messageId = response.getString("target_id");

            // キャッシュリスト取得
            List<PushMessage> messages = fetchMessageList(requestCode, parameter);
            boolean updated = false;

            if (messages != null) {
                // Removing the entry and re-adding it at index 0 moves the match to the top. The
                // break is needed because the loop index no longer fits the list after the
                // removal.
                for (int i = 0; i < messages.size(); i++) {
                    PushMessage msg = messages.get(i);
                    if (messageId.equals(msg.targetId)) {
                        messages.remove(i);
                        msg.message = message;
                        msg.isMine = "1";
                        Date date = new Date();
                        // Only hour and minute are formatted, as literal 時 and 分 around them, so
                        // 14:05 becomes 14時05分.
                        SimpleDateFormat format = new SimpleDateFormat("HH時mm分", new Locale("ja", "JP", "JP"));
                        msg.time = format.format(date);

                        messages.add(0, msg);
                        updated = true;
                        break;
                    }
                }
            }

            // A target_id of "0" never creates an entry; the list is then saved unchanged.
            if (!updated && !messageId.equals("0")) {
                // 新規項目

                String messageType = response.getString("message_type");
                String name = response.getString("name");
                String age = response.getString("age");
                String city = response.getString("city");
                String pref = response.getString("pref");
                String intro = response.getString("self_intro");
                String sex = response.getString("sex");
                String imageUrl = response.getString("target_image_url");
                String area = response.getString("area");

                PushMessage msg = new PushMessage();
                // A non-numeric message_type throws NumberFormatException. That is not a
                // JSONException, so it is not caught here and reaches the caller.
                msg.messageType = Integer.parseInt(messageType);
                msg.authorized = 0;
                msg.otherAuthorized = 0;
                msg.isPushNotification = 1;
                msg.friendReqSelection = 2;
                msg.unread = "";
                msg.unreadCount = "0";
                msg.infoType = "0";
                msg.targetId = messageId;
                msg.sex = sex;
                msg.name = name;
                msg.age = age;
                msg.isMine = "1";
                msg.message = message;
                msg.city = city;
                msg.pref = pref;
                msg.selfIntro = intro;
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("HH時mm分", new Locale("ja", "JP", "JP"));
                msg.time = format.format(date);
                msg.imageUrl = imageUrl;
                msg.attachedImage = "";
                msg.area = area;

                messages.add(0, msg);
            }

            // Saves even when nothing changed; saveMessageList writes nothing when there is no
            // cached response.
            saveMessageList(requestCode, parameter, messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 内部メッセージボックスデータキャッシュ取得
    public List<PushMessage> fetchMessageList(int requestCode, Bundle parameter) {
        // Returns an empty list when there is no cached response, or when the list array is
        // missing. Callers therefore get a list they can add to; Gson maps the array text onto
        // PushMessage fields.
        List<PushMessage> messages = new ArrayList<>();
        try {
            JSONObject json = api.getCachedResponse(requestCode, parameter);

            if (json != null) {
                Gson gson = new Gson();
                JSONArray list = json.getJSONArray("list");
                Type type = new com.google.gson.reflect.TypeToken<List<PushMessage>>() {
                }.getType();
                messages = gson.fromJson(list.toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messages;
    }

    // 内部メッセージリスキャッシュ保管
    public void saveMessageList(int requestCode, Bundle parameter, List<PushMessage> messages) {
        try {
            // Only rewrites a response that is already cached for these parameters: it swaps in
            // the new list array and saves the whole object. saveResponse is keyed by requestCode
            // alone. With no cached response, the new list is dropped.
            JSONObject json = api.getCachedResponse(requestCode, parameter);

            if (json != null && messages != null) {
                Gson gson = new Gson();

                // JSONArray に変換
                JSONArray array = new JSONArray(gson.toJson(messages));
                json.remove("list");
                json.put("list", array);

                // リストキャッシュ保管
                api.saveResponse(requestCode, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The host must be MainActivity, or the cast throws ClassCastException. api is created here
     * with this fragment as its listener, so it exists before onCreateView and initViews use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
        api = new WebApiClient(mainActivity, this, ChatApplication.bundleId, ChatApplication.packageName, ChatApplication.platformCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        View v = inflater.inflate(getLayoutId(), container, false);


        InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The new view is not attached yet; the activity's window holds the keyboard.
        inputMethodManager.hideSoftInputFromWindow(mainActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // ADJUST_PAN pans the window to keep a focused field visible instead of resizing the
        // layout. The window is shared, so each screen sets this when its view is created.
        mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // initViews runs after the keyboard is hidden and before the view is returned, so
        // subclasses can call applyMenuVisibility and api there, as WebViewFragment does.
        initViews(v);


        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rechecks the activity's launch intent on every resume; an intent with a message extra turns
     * splash mode off.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkMessageExtra(mainActivity.getIntent());

    }

    private void checkMessageExtra(Intent intent) {
        if (intent != null) {
            Bundle bundle2 = intent.getExtras();
            if (bundle2 != null) {
                // The loop only checks whether a key named message exists; its value is never
                // read.
                for (String key : bundle2.keySet()) {
                    if (key.equals("message")) {
                        mainActivity.setSplashMode(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the shared header and footer of MainActivity for the current screen, and skips any view
     * the layout lacks. menuTitleId 0 hides the title, 1 shows ProfileStore's name, and any other
     * value is read as a string resource id. Back pops one entry and close pops the whole back
     * stack; both click listeners are set again on every call.
     */
    protected void applyMenuVisibility(int menuTitleId, boolean top, boolean footer, boolean menuButton, boolean backButton, boolean searchButton,
                                       boolean searchList,
                                       boolean btnClose
    ) {
        TextView logo = mainActivity.findViewById(R.id.tvLogo);
        if (logo != null) {
            if (menuTitleId == 0) {
                logo.setVisibility(View.INVISIBLE);
            } else {
                logo.setVisibility(View.VISIBLE);
                logo.setText((1 == menuTitleId) ? ProfileStore.ProfileDefaults.name : getString(menuTitleId));
            }
        }

        // トップメニュー
        RelativeLayout topMenu = mainActivity.findViewById(R.id.llTopMenu);
        if (topMenu != null) topMenu.setVisibility(top ? View.VISIBLE : View.GONE);

        // 下部メニュー
        LinearLayout footerMenu = mainActivity.findViewById(R.id.llFooterMenu);
        if (footerMenu != null) footerMenu.setVisibility(footer ? View.VISIBLE : View.GONE);

        // 戻るボタン
        ImageButton btnLeft = mainActivity.findViewById(R.id.imgAllowLeft);
        if (btnLeft != null) {
            btnLeft.setVisibility(backButton ? View.VISIBLE : View.GONE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragmentManager().popBackStack();
                }
            });
        }

        // 検索条件設定ボタン
        ImageButton btnSearch = mainActivity.findViewById(R.id.btnSearchCondition);
        if (btnSearch != null) btnSearch.setVisibility(searchButton ? View.VISIBLE : View.GONE);

        // 検索リスト切替ボタン
        LinearLayout searchListSwitch = mainActivity.findViewById(R.id.llSearchList);
        if (searchListSwitch != null) searchListSwitch.setVisibility(searchList ? View.VISIBLE : View.GONE);

        // メニューボタン
        Button btnMenu = mainActivity.findViewById(R.id.btnMenu);
        if (btnMenu != null) btnMenu.setVisibility(menuButton ? View.VISIBLE : View.GONE);

        // 閉じるボタン
        Button closeButton = mainActivity.findViewById(R.id.btnClose);
        if (closeButton != null) {
            closeButton.setVisibility(btnClose ? View.VISIBLE : View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
        }
    }

    /**
     * Null or empty messages show nothing.
     */
    protected void showMessage(String message) {
        if (!(null == message || "".equals(message))) showAlert(message, null);
    }

    /**
     * The message is parsed as HTML, so tags such as <br> are rendered. The dialog cannot be
     * cancelled; only its single button closes it, running positiveListener or a no-op.
     */
    protected void showAlert(String message, DialogInterface.OnClickListener positiveListener) {
        if (positiveListener == null) {
            positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 何もしない
                }
            };
        }

        Spanned spanned = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setPositiveButton("閉じる", positiveListener);
        builder.setCancelable(false);
        builder.setMessage(spanned);

        AlertDialog dialog = builder.show();

        // The message view can only be found after show(), which is why the styling comes after
        // builder.show().
        TextView msg = dialog.findViewById(android.R.id.message);
        msg.setPadding(0, 20, 0, 0);
        msg.setTextColor(Color.GRAY);
        msg.setGravity(Gravity.CENTER);
    }

    protected void showYesNoDialog(String message, DialogInterface.OnClickListener positiveListener) {
        showConfirmDialog(message, "はい", "いいえ", positiveListener);
    }

    /**
     * Unlike showAlert, this dialog is cancelable and shows the message as plain text; the
     * negative button only closes it.
     */
    protected void showConfirmDialog(String message, String positiveBtnLabel, String negativeBtnLabel, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(mainActivity)
                .setMessage(message)
                .setPositiveButton(positiveBtnLabel, positiveListener)
                .setNegativeButton(negativeBtnLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Replaces whatever fills R.id.container in the parent manager. With isAddToBackStack true,
     * pressing back returns to this screen.
     */
    protected void replaceFragment(Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction transaction = this.getParentFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.container, fragment);
        if (isAddToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }
}
