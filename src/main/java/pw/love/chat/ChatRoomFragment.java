/*
 * Shows one conversation with the target in targetId and lets the user send text and image
 * messages, view attached images, and act on the target through a menu. initViews reads the
 * arguments, wires the views and sends request 501, and each reply comes back through onResult,
 * which switches on the request type. A 501 reply is drawn by showMessages and then chains to 302
 * when no cached profile exists, or straight to 307; the 302 reply caches the profile and also
 * sends 307, whose reply feeds updateLimitRelease. Menu confirmations send 303, 304, 305, 502 or
 * 903, and sending uses 504. The handlers share the static targetId, messageType, attachedImage
 * and the profile held in ChatCache.
 */
package pw.love.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import info.androidhive.fontawesome.FontTextView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.adapter.CommentAdapter;
import app.chat.settings.IdHistory;
import app.ui.ProfileMenuDialog;
import common.ChatListener;
import app.chat.data.ChatMessage;
import app.chat.data.ProfileStore;
import app.chat.data.UserProfile;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.MyTalkListView;
import store.ChatHistoryStore;
import store.FavoriteDatabase;
import store.UserListStore;

/**
 * Fragment to show a chat room.
 * target_id - target ID
 * message_type - kind of message
 * is_from_profile - if shown from the profile page, the profile menu item goes back to it
 * unread - passed negated to the initial message list request
 */
public class ChatRoomFragment extends ChatBaseFragment {

    private MyTalkListView messageList;
    private EditText messageInput;
    private FontTextView attachButton;
    private SwipeRefreshLayout refreshLayout;
    private PopupWindow menuPopup;
    private View sendBar;

    /**
     * Starts as "0", is replaced by the "message_type" argument and then by every showMessages
     * call, and each later request sends the current value. "2" hides the send bar, and "1" shows
     * the limit button and the target's name as the title.
     */
    private String messageType = "0";
    /**
     * Static, so one value is shared by every instance and the last initViews to run sets it; all
     * requests, cache lookups and listeners read it at call time instead of capturing it.
     */
    public static String targetId = "0";
    private boolean fromProfile = false;

    /**
     * Both act as on/off switches where only 1 enables; showMessages overwrites them from each
     * list response, and canAttachImage starts at 1 so the attach button is visible before the
     * first reply.
     */
    int canSendMessage = 0;
    int canAttachImage = 1;
    /**
     * Written from 305 and 307 replies by updateLimitRelease; the term is a yyyy-MM-dd string
     * counted against today.
     */
    int limitReleasedFlag = 0;
    String limitReleasedTerm = "";

    /**
     * PNG bytes of the cropped picture; null means no attachment. This one value decides what the
     * attach button does, whether 504 is sent with an upload, and which history save runs after
     * sending.
     */
    public byte[] attachedImage = null;
    Button limitReleaseButton;

    /**
     * Toggles the attachment: with none it hands the click to pickImageClickListener, and with one
     * it asks before discarding it.
     */
    View.OnClickListener attachClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (attachedImage == null) {
                pickImageClickListener.onClick(v);
            } else {
                String dialogMessage = mainActivity.getString(R.string.dialog_message_delete_image);
                showYesNoDialog(dialogMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the bytes and turning the icon back to black go together; red
                        // (set in the crop callback) marks a pending attachment, so the colour
                        // always matches what send will upload.
                        attachedImage = null;
                        attachButton.setTextColor(
                                ContextCompat.getColor(
                                        mainActivity, android.R.color.black));
                    }
                });
            }
        }
    };

    /**
     * Registered only between onResume and onPause; each notification re-sends 501 with the
     * current type and target, so onResult case 501 rebuilds the whole list.
     */
    ChatListener chatUpdateListener = new ChatListener() {
        @Override
        public void notifyChanged() {
            Bundle params = new Bundle();
            params.putString("message_type", messageType);
            params.putString("target_id", targetId);
            api.sendRequestWithLoading(501, params, false, false);
        }
    };

    /**
     * Sends the same request as a chat notification; the spinner this starts is stopped by
     * onResult or onFailure, which both call setRefreshing(false).
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Bundle params = new Bundle();
            params.putString("message_type", messageType);
            params.putString("target_id", targetId);
            api.sendRequestWithLoading(501, params, false, false);
        }
    };

    /**
     * Returns the day difference between two yyyy-MM-dd strings parsed in the Japan locale.
     */
    public static int daysBetween(String from, String to){
        // Both dates are parsed with the same pattern and locale, so each becomes midnight of its
        // day in the same zone, and the difference is a whole number of days apart from
        // daylight-saving shifts.
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
        Date d1 = null;
        Date d2 = null;
        long diff;
        long diffDays;
        try {
            d1 = format.parse(from);
            d2=format.parse(to);

            //in milliseconds
            diff= (d2!=null?d2.getTime():0) - (d1!=null?d1.getTime():0);
            // Integer division truncates toward zero: 129,600,000 ms (36 hours) divided by
            // 86,400,000 gives 1, and -129,600,000 gives -1. A later "to" gives a positive count.
            diffDays = diff / (24 * 60 * 60 * 1000);
            return (int) diffDays;

        }catch (ParseException e){
            e.printStackTrace();
        }
        // A ParseException ends up here and yields 0, the same value as two equal dates.
        return 0;
    }


    /**
     * Starts the viewer activity by explicit class name within this app's package and passes the
     * URL as "image_url"; own images come here directly, and other people's images come here after
     * the 505 reply.
     */
    private void openImage(String url) {
        Intent viewIntent = new Intent();
        String pName = mainActivity.getApplication().getPackageName();
        viewIntent.setClassName(pName, pName + ".NetImageViewActivity");
        viewIntent.putExtra("image_url", url);
        startActivity(viewIntent);
    }

    /**
     * Reads the release flag from a 305 or 307 reply, redraws the limit button to match, and
     * copies the flag into the cached profile. A missing key throws and is caught below, leaving
     * the later steps undone.
     */
    private void updateLimitRelease(JSONObject response) {
        try {
            limitReleasedFlag = response.getInt("target_limit_released_flag");
            Drawable buttonImage;
            if (limitReleasedFlag == 1) {
                this.limitReleasedTerm = response.getString("target_limit_released");
                Date dt = new Date();
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
                // Today is formatted with the same pattern daysBetween parses, so if the term lies
                // three days ahead, daysBetween returns 3 and the button reads the resource text
                // with "%s" replaced by "3".
                String today = format.format(dt);
                int days = daysBetween(today, this.limitReleasedTerm);
                limitReleaseButton.setBackgroundColor(
                        ContextCompat.getColor(mainActivity,
                                R.color.limit_release_enable_bg));
                limitReleaseButton.setTextColor(
                        ContextCompat.getColor(mainActivity,
                                R.color.limit_release_enable_font));
                String limitReleaseMessage = mainActivity.getString(R.string.dialog_limit_released_term);
                // Uses String.replace, not String.format, so each literal "%s" in the resource
                // text is swapped for the day count and no other format codes are read.
                limitReleaseButton.setText(
                        limitReleaseMessage.replace("%s", Integer.toString(days)));
                buttonImage = ResourcesCompat.getDrawable(
                        getResources(), R.drawable.limit_release_rect, null);
            } else {
                buttonImage = ResourcesCompat.getDrawable(
                        getResources(), R.drawable.limit, null);
            }
            limitReleaseButton.setBackground(buttonImage);
            // The flag is stored as the string "1" or "0" because the btn_limit branch of
            // onMenuAction compares targetLimitFlag with "1".
            UserProfile profile = ChatCache.getInstance().get(targetId);
            if (profile != null) {
                profile.targetLimitFlag = Integer.toString(limitReleasedFlag);
                ChatCache.getInstance().register(targetId, profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a view id from the profile menu dialog or from the limit button. The branches are
     * separate ifs checked in turn, and each confirmed action only sends a request whose reply is
     * handled in onResult.
     */
    private void onMenuAction(int id) {
        if (id == R.id.btn_prof) {
            // Opened from the profile page, so popping the back stack returns to it instead of
            // stacking a second profile.
            if (fromProfile) {
                getParentFragmentManager().popBackStack();
            } else {
                Bundle params = new Bundle();
                params.putString("message_type", messageType);
                params.putString("target_id", targetId);
                params.putBoolean("is_from_talk", true);
                Fragment f = new ProfileFragment();
                f.setArguments(params);
                replaceFragment(f, true);
            }
        }
        if (id == R.id.btn_limit) {
            // Expects a registered profile for targetId, which the 302/307 chain after the first
            // 501 response provides; until then the tap does nothing.
            UserProfile profile = ChatCache.getInstance().get(targetId);
            if (profile == null) {
                return;
            }
            // "1" means already released, which only shows a notice; otherwise confirming sends
            // 305, and its reply refreshes the button through updateLimitRelease.
            if (profile.targetLimitFlag.equals("1")) {
                showMessage(getString(R.string.dialog_limit_released));
            } else {
                String dialogMessage = getString(R.string.dialog_message_limit);
                showYesNoDialog(dialogMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle params = new Bundle();
                        params.putString("target_u_persons_id", targetId);
                        api.sendRequestWithBundle(305, params);
                    }
                });
            }
        }
        if (id == R.id.btn_favorite) {
            UserProfile profile = ChatCache.getInstance().get(targetId);
            // The flag picks the dialog text here and is read again when the user confirms, so the
            // request matches the flag at confirm time: "1" sends 304, anything else sends 303.
            int stringId = profile.targetFavoriteFlag.equals("1") ? R.string.dialog_message_favoritedelete : R.string.dialog_message_favorite;
            String dialogMessage = mainActivity.getString(stringId);
            showYesNoDialog(dialogMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle params;
                    if (profile.targetFavoriteFlag.equals("1")) {
                        params = new Bundle();
                        params.putString("target_u_persons_id", targetId);
                        api.sendRequestWithBundle(304, params);

                    } else {
                        params = new Bundle();
                        params.putString("target_u_persons_id", targetId);
                        api.sendRequestWithBundle(303, params);
                    }
                }
            });
        }
        if (id == R.id.btn_report) {
            String dialogMessage = mainActivity.getString(R.string.dialog_message_report);
            showYesNoDialog(dialogMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle params = new Bundle();
                    params.putString("target_u_persons_id", targetId);
                    api.sendRequestWithBundle(903, params);
                }
            });
        }
        // Confirming sends 502 with message type "5"; its reply in onResult updates the user list,
        // drops this target from history and favorites, and leaves the screen.
        if (id == R.id.btn_block) {
            String dialogMessage = mainActivity.getString(R.string.dialog_message_block);
            showYesNoDialog(dialogMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle params = new Bundle();
                    params.putString("message_type", "5");
                    params.putString("target_id", targetId);
                    api.sendRequestWithBundle(502, params);
                }
            });
        }
    }

    /**
     * Rebuilds the list from scratch on every 501 or 504 reply and refreshes the send, attach and
     * limit controls and the title. The two getString calls whose results are discarded only
     * demand that those keys exist: any missing key or bad number throws, is caught at the end,
     * and stops the render where it happened.
     */
    private void showMessages(JSONObject response) {
        try {
            String name = response.getString("name");
            response.getString("use_pt_unlock_limit");
            response.getString("limit_released_term");
            // The flag arrives as a string and goes through parseInt; a non-numeric value throws
            // NumberFormatException, which the same catch handles.
            int watchFlag = Integer.parseInt(response.getString("use_pt_watch_personal_image"));
            this.canSendMessage = response.getInt("can_send_message");
            this.canAttachImage = response.getInt("can_attach_image");
            String targetImageUrl = response.getString("target_image_url");
            this.messageType = response.getString("message_type");

            JSONArray messages = response.getJSONArray("list");
            final List<ChatMessage> chatMessages = new ArrayList<>();

            IdHistory history = IdHistory.getInstance();

            for (int i = 0; i < messages.length(); i++) {
                ChatMessage message = new ChatMessage();
                message.messageId = messages.getJSONObject(i).getString("message_id");
                message.isMine = messages.getJSONObject(i).getInt("is_mine");
                message.messageType = messages.getJSONObject(i).getInt("message_type");
                message.text = messages.getJSONObject(i).getString("message");
                message.time = messages.getJSONObject(i).getString("time");
                message.attachedImageId = messages.getJSONObject(i).getString("attached_image_id");
                message.attachedImageUrl = messages.getJSONObject(i).getString("attached_image_url");
                message.name = messages.getJSONObject(i).getString("name");
                message.sex = messages.getJSONObject(i).getString("sex");
                message.targetImageUrl = targetImageUrl;
                message.watchFlag = watchFlag;
                // A message with an attachment whose id IdHistory already holds (added after a
                // successful 505) gets watchFlag 0 whatever the response says. The message id goes
                // through parseInt, so a non-numeric id stops the whole render.
                if (!message.attachedImageId.equals("")) {
                    if (history.containsId(Integer.parseInt(message.messageId))) {
                        message.watchFlag = 0;
                    }
                }
                chatMessages.add(message);
            }

            CommentAdapter adapter = new CommentAdapter(
                    mainActivity.getApplicationContext(), R.layout.lovechat_litm_messagedetail, chatMessages);
            messageList.setAdapter(adapter);
            // Rows without an image URL ignore taps. The user's own image opens at once, and
            // another person's image first goes through request 505, whose reply supplies the URL
            // to open and marks the message as seen.
            messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (chatMessages.get(position).attachedImageUrl.isEmpty()) {
                        return;
                    }

                    Bundle params = new Bundle();
                    String attachedImageUrl = chatMessages.get(position).attachedImageUrl;
                    if (chatMessages.get(position).isMine == 1) {
                        openImage(attachedImageUrl);
                    } else {
                        params.putString("target_u_persons_id", targetId);
                        params.putString("message_id", chatMessages.get(position).messageId);
                        params.putString("attached_image_id", chatMessages.get(position).attachedImageId);
                        api.sendRequestWithBundle(505, params);
                    }
                }

            });
            // Passes the item count to move the list to its end, so the newest message shows after
            // each rebuild.
            messageList.setSelection(adapter.getCount());
            // Hides the keyboard and the popup on any touch and returns false, so the list still
            // scrolls and gets item clicks.
            messageList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (menuPopup.isShowing()) {
                        menuPopup.dismiss();
                    }
                    v.performClick();
                    return false;
                }
            });
            // Order matters: the send bar is set from canSendMessage first, then type "2" forces
            // it to GONE. canSendMessage 1 with type "2" therefore still hides it, and 0 leaves
            // INVISIBLE space for other types.
            sendBar.setVisibility(1 == canSendMessage ? View.VISIBLE : View.INVISIBLE);
            if ("2".equals(messageType)) {
                sendBar.setVisibility(View.GONE);
            }
            limitReleaseButton.setVisibility("1".equals(messageType) ? View.VISIBLE : View.GONE);
            attachButton.setVisibility(1 == canAttachImage ? View.VISIBLE : View.INVISIBLE);
            // The title view belongs to the activity, not to this fragment's layout, so it is
            // looked up on mainActivity.
            TextView title = mainActivity.findViewById(R.id.tvLogo);
            if ("1".equals(messageType)) {
                title.setText(name);
            } else {
                title.setText(getString(R.string.app_neme_maneger));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base class handles the result first, then the spinner stops for every reply type before
     * the switch. Any exception from a handler, such as a missing JSON key, is logged here and
     * ends the remaining steps of that case.
     */
    @Override
    public void onResult(int type, int statusCode, String statusMessage, JSONObject response) {
        super.onResult(type, statusCode, statusMessage, response);
        try {
            refreshLayout.setRefreshing(false);
            Bundle params;
            UserProfile profile;
            switch (type) {
                case 304:
                    // Removes the target from the favorite database and sets the cached flag to
                    // "0" so the next menu dialog offers adding it again.
                    FavoriteDatabase.getInstance().remove(targetId);
                    profile = ChatCache.getInstance().get(targetId);
                    if (profile != null) {
                        profile.targetFavoriteFlag = "0";
                        ChatCache.getInstance().register(targetId, profile);
                    }
                    break;
                case 303:
                    profile = ChatCache.getInstance().get(targetId);
                    // The favorite database gets the cached profile before the null check;
                    // afterwards the cached flag becomes "1".
                    FavoriteDatabase.getInstance().insert(profile);
                    if (profile != null) {
                        profile.targetFavoriteFlag = "1";
                        ChatCache.getInstance().register(targetId, profile);
                    }
                    break;
                case 305:
                    // Stores rest_pt and the term, then updateLimitRelease reads the flag and term
                    // from the same reply.
                    ProfileStore.ProfileDefaults.pt = response.getString("rest_pt");
                    this.limitReleasedTerm = response.getString("target_limit_released");
                    updateLimitRelease(response);
                    break;
                case 307:
                    updateLimitRelease(response);
                    break;
                case 302:
                    // Builds the profile from the reply and caches it; the menu button and the
                    // limit branch need it. Then 307 follows, so the first open runs 501, 302, 307
                    // in that order.
                    profile = new UserProfile(response);
                    ChatCache.getInstance().register(targetId, profile);
                    params = new Bundle();
                    params.putString("message_type", messageType);
                    params.putString("target_id", targetId);
                    api.sendRequestWithLoading(307, params, false, false);
                    break;
                case 501:
                    showMessages(response);
                    // A target id of "0" skips both follow-ups. Otherwise 302 is sent when no
                    // profile is cached and 307 when one is, so the limit state is read again on
                    // each list load.
                    if (!targetId.equals("0") && !ChatCache.getInstance().contains(targetId)) {
                        // If not in ChatCache, get it.
                        params = new Bundle();
                        params.putString("target_u_persons_id", targetId);
                        api.sendRequestWithBundle(302, params);
                    } else if (!targetId.equals("0")) {
                        // load target data again after chat list loaded.
                        params = new Bundle();
                        params.putString("message_type", messageType);
                        params.putString("target_id", targetId);
                        api.sendRequestWithLoading(307, params, false, false);
                    }
                    break;
                case 504:
                    // A successful send returns the updated list, which is drawn the same way as a
                    // 501 reply.
                    showMessages(response);
                    // The input text is read before it is cleared below, so both stores get the
                    // message that was just sent; the favorite store is only updated for targets
                    // already in it.
                    if (FavoriteDatabase.getInstance().contains(targetId)) {
                        FavoriteDatabase.getInstance().save(response, messageInput.getText().toString());
                    }
                    if (attachedImage != null) {
                        // with an image, save only if the history already has this target
                        if (ChatHistoryStore.getInstance().contains(targetId)) {
                            ChatHistoryStore.getInstance().save(response, messageInput.getText().toString());
                        }
                    } else {
                        ChatHistoryStore.getInstance().save(response, messageInput.getText().toString());
                    }
                    // Stored under type 501, the same type initViews asks for through
                    // sendRequestCached.
                    api.saveResponse(501, response);
                    // Reset only after the saves, because the history branch above depends on
                    // whether an image was attached.
                    attachedImage = null;
                    messageInput.setText("");
                    attachButton.setTextColor(ContextCompat.getColor(mainActivity, android.R.color.black));
                    ProfileStore.ProfileDefaults.pt = response.getString("rest_pt");
                    break;
                case 502:
                    // Updates the user list, drops the target from history and favorites, then
                    // pops this screen off the back stack.
                    UserListStore.getInstance().update(response);
                    ChatHistoryStore.getInstance().remove(targetId);
                    FavoriteDatabase.getInstance().remove(targetId);
                    getParentFragmentManager().popBackStack();
                    break;
                case 505:
                    // Finds the viewed message by id in the current adapter, sets its watchFlag to
                    // 0 and redraws. Adding the id to IdHistory keeps it at 0 when a later 501
                    // reply rebuilds the list, and the loop stops at the first match.
                    ProfileStore.ProfileDefaults.pt = response.getString("rest_pt");
                    String imageUrl = response.getString("attached_image_url");
                    response.getString("attached_image_id");
                    String messageId = response.getString("message_id");

                    // update watch flag in adapter
                    CommentAdapter adapter = (CommentAdapter) messageList.getAdapter();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ChatMessage item = adapter.getItem(i);
                        if (item.messageId.equals(messageId)) {
                            item.watchFlag = 0;
                            adapter.notifyDataSetChanged();
                            IdHistory.getInstance().addId(Integer.parseInt(messageId));
                            break;
                        }
                    }

                    // The image opens even when no row matched, using the URL from the reply.
                    openImage(imageUrl);
                    break;
                default:

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFailure(int type, int statusCode, String statusMessage) {
        // Stops the pull-to-refresh spinner before the base class handles the failure, so a failed
        // 501 does not leave it spinning.
        refreshLayout.setRefreshing(false);
        super.onFailure(type, statusCode, statusMessage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_1030000_fgmt;
    }

    @Override
    public void initViews(View view) {
        // Without arguments the defaults stay: type "0", target "0", and unread false. With
        // arguments but no "unread" key, negation makes it true.
        Bundle arguments = getArguments();
        boolean unread = false;
        if (arguments != null) {
            messageType = arguments.getString("message_type");
            targetId = arguments.getString("target_id");
            fromProfile = arguments.getBoolean("is_from_profile", false);
            unread = !arguments.getBoolean("unread", false);
        }
        // The menu button belongs to the activity. It only opens once a profile is cached; each
        // tap registers the "data" result listener tied to this fragment and passes the returned
        // "view_id" to onMenuAction.
        mainActivity.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile profile = ChatCache.getInstance().get(targetId);
                // The menu shows the profile's flags, so it opens once the profile is there.
                if (profile == null) {
                    return;
                }
                DialogFragment dialogFragment = ProfileMenuDialog.newInstance(profile, true);
                getParentFragmentManager().setFragmentResultListener("data", ChatRoomFragment.this,new FragmentResultListener(){

                    @Override
                    public void onFragmentResult(String requestKey, Bundle bundle) {
                        int viewId = bundle.getInt("view_id");
                        onMenuAction(viewId);
                    }
                });

                dialogFragment.show(getParentFragmentManager(),null);

            }
        });
        refreshLayout = view.findViewById(R.id.Refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.gray, R.color.gray, R.color.gray, R.color.gray);
        // The fourth flag is true only for message type "1", the same type that shows the limit
        // button and the target's name.
        applyMenuVisibility(R.string.app_name, true, false,
                "1".equals(messageType), true, false, false, false);

        // The popup only gets dismissed in this code: by list touches, by send, and in onStop.
        menuPopup = new PopupWindow(getActivity());
        View viewPopup = mainActivity.getLayoutInflater().inflate(R.layout.lovechat_dlog_user_menu, null);
        menuPopup.setContentView(viewPopup);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        limitReleaseButton = view.findViewById(R.id.btn_limit_release);
        // Sends taps into the btn_limit branch, so it needs a cached profile the same way the menu
        // does.
        limitReleaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuAction(R.id.btn_limit);
            }
        });
        attachButton = view.findViewById(R.id.btnClip);
        attachButton.setOnClickListener(attachClickListener);
        // The picked image URI goes to the crop activity by explicit class name with "pic_select"
        // set to 2, and the cropped result comes back through cropImageLauncher.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent image = result.getData();
                            if (image != null) {

                                Intent cropIntent = new Intent();
                                cropIntent.setClassName(
                                        mainActivity.getApplication().getPackageName(),
                                        mainActivity.getApplication().getPackageName() + ".CorpImageViewActivity");
                                cropIntent.setData(image.getData());
                                cropIntent.putExtra("pic_select", 2);
                                cropImageLauncher.launch(cropIntent);

                            }
                        }
                    }
                });
        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }

                String message = messageInput.getText().toString();
                // Empty text blocks sending even when an image is attached, because the check
                // comes before the attachment branch.
                if (message.isEmpty()) {
                    showMessage(mainActivity.getString(R.string.dialog_message_error_message));
                    return;
                }

                Bundle params = new Bundle();
                params.putString("target_id", targetId);
                params.putString("message_type", messageType);
                params.putString("message", message);

                // Without an attachment a plain 504 is sent; with one, enqueueRequest uploads the
                // PNG bytes under the file name "upload.png" in the same request.
                if (attachedImage == null) {
                    api.sendRequestWithBundle(504, params);
                } else {
                    api.enqueueRequest(504, params, "upload.png", attachedImage, false);
                }
            }
        });

        sendBar = view.findViewById(R.id.llSendBar);
        // canAttachImage still holds its starting value of 1 here, so the button shows until the
        // first list response says otherwise.
        attachButton.setVisibility(1 == canAttachImage ? View.VISIBLE : View.INVISIBLE);
        messageInput = view.findViewById(R.id.edMessage);
        messageList = view.findViewById(R.id.listView);

        // Hides the send bar for type "2" before any reply arrives; showMessages applies the same
        // rule again after each list load.
        if ("2".equals(messageType)) {
            sendBar.setVisibility(View.GONE);
        }

        Bundle params = new Bundle();
        params.putString("message_type", messageType);
        params.putString("target_id", targetId);

        // The unread value computed above is passed as the third argument, and the reply arrives
        // in onResult case 501.
        api.sendRequestCached(501, params, unread);

    }
    /**
     * Registered as a field initializer, so it exists from construction. It reads the cropped
     * Bitmap from the "CROPPED_IMAGE" extra, using the typed getter on API 33 and later and the
     * untyped one before, turns it into PNG bytes, and marks the attach icon red.
     */
    ActivityResultLauncher<Intent> cropImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent image = result.getData();
                        if (image != null) {
                            Bitmap bitmap;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                bitmap = image.getParcelableExtra("CROPPED_IMAGE", Bitmap.class);
                            } else {
                                //noinspection deprecation
                                bitmap = image.getParcelableExtra("CROPPED_IMAGE");
                            }
                            // The old attachment is cleared first, so a new crop replaces any
                            // earlier image instead of adding to it.
                            attachedImage = null;

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            attachedImage = baos.toByteArray();
                            attachButton.setTextColor(
                                    ContextCompat.getColor(
                                            mainActivity, android.R.color.holo_red_light));
                        }
                    }
                }
            });

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here means chat notifications that arrive while the screen is
        // paused do not trigger a 501 reload.
        ChatApplication.removeListener(this.chatUpdateListener);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-registering on resume brings back live updates whenever the screen returns to the
        // foreground.
        ChatApplication.addListener(this.chatUpdateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChatApplication.requestQueue.cancelAll(new Object());
        // Dismissed on stop so the popup does not stay on screen after the fragment is no longer
        // visible.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }
}
