/*
 * Robolectric tests that drive MainActivity against a live server through AppRun: the talk list
 * and its three section toggles, a chat room, notices, push messages, the image viewer and the row
 * adapters. Most tests first call meAndOther, which registers this device and a second user whose
 * ids land in the four fields, then act as either user by posting numbered requests with
 * AppRun.post and read the outcome both from the screen and from the server's replies. The helpers
 * find views through whichever fragment is in R.id.container, so each one works on the screen
 * shown at that moment. Static stores such as ChatCache, ChatHistoryStore, FavoriteDatabase and
 * UserListStore are asserted directly after UI actions.
 */
package pw.love.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.chat.adapter.CommentAdapter;
import app.chat.adapter.FriendAdapter;
import app.chat.adapter.MessageAdapter;
import app.chat.data.ChatMessage;
import app.chat.data.ChatUser;
import app.chat.data.PushMessage;
import app.chat.net.WebApiClient;
import pw.love.chat.cstm.CircleImageView;
import pw.love.chat.fcm.FcmListenerService;
import store.ChatHistoryStore;
import store.FavoriteDatabase;
import store.TalkListRepository;
import store.UserListStore;

/** Talk: the talk list, a chat room, notices, push messages and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    /**
     * Device ids used to act as each user: me is this device, other the second user; myId and
     * otherId are the person ids the server returns for them.
     */
    private String me;
    private String myId;
    private String other;
    private String otherId;

    /** This device and another registered user, who has written "text" to it. */
    private void meAndOther(String text) throws Exception {
        // This device is registered as "Me", and its person id is then read from the 201 reply, so
        // myId is set before the other user can address a message to it.
        me = AppRun.newDevice();
        AppRun.register(me, "Me");
        myId = AppRun.post(me, 201).getString("u_persons_id");
        // The second user gets a fresh random device id, so runs never share a user; its person id
        // comes straight from the register reply.
        other = "dev-" + UUID.randomUUID();
        otherId = AppRun.register(other, "Other").getString("u_persons_id");
        if (text != null) AppRun.post(other, 504, "target_id", myId, "message_type", "1", "message", text);
        // a fresh process: no profiles kept, the talk tab opens on all talks
        ChatCache.getInstance().profiles.clear();
        MainActivity.MenuTypeListener.menuType = "0";
    }

    /** The other user sends text with an image attached (504 multipart, through the app's client). */
    private void sendImage(String text) {
        // A 4x4 ARGB bitmap compressed to PNG is the attachment; its content does not matter to
        // the tests, only that an image is attached.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        android.os.Bundle form = new android.os.Bundle();
        form.putString("target_id", myId);
        form.putString("message_type", "1");
        form.putString("message", text);
        // The request goes through the app's own WebApiClient as the other device, with the form
        // and the file name "a.png"; a null reply fails the test here rather than later in the
        // room.
        assertNotNull(new WebApiClient(org.robolectric.RuntimeEnvironment.getApplication(), null, other, "pw.love.chat", "1").executeSync(504, form, "a.png", png.toByteArray()));
    }

    /**
     * The fragment currently in the main container, so every helper below follows whichever screen
     * is on top after a navigation.
     */
    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView list(MainActivity a) {
        // requireView throws IllegalStateException if the shown fragment has no view yet, so
        // callers wait for the screen before reading its list.
        return shown(a).requireView().findViewById(R.id.listView);
    }

    private static List<String> rows(MainActivity a) {
        return AppRun.texts(list(a));
    }

    /**
     * Clicks a row by its adapter position: the child index is position minus the first visible
     * position, e.g. with row 3 at the top, position 5 is child 2.
     */
    private static void tap(MainActivity a, int position) {
        ListView l = list(a);
        l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
        AppRun.waitUntil(() -> true);
    }

    private static String alert() {
        // Reads the message of the most recently shown AlertDialog, so it must be called after the
        // dialog under test has opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm() {
        // Presses the positive button of the latest AlertDialog, which is how every confirmation
        // in these tests is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> true);
    }

    /** Drags a finger over the list in ten steps. */
    private static void drag(MainActivity a, float x, float y, float dx, float dy) {
        // The gesture is one DOWN, ten MOVE events 100 ms apart and an UP 100 ms after the last
        // move, all sharing the DOWN time as their gesture start.
        ListView l = list(a);
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i moves a tenth of the way further: with x 475 and dx -470, step 1 is at 428
            // and step 10 at 5.
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppRun.waitUntil(() -> true);
    }

    /** A far left swipe over a row: from the list's right edge to its left edge. */
    private static void swipeLeft(MainActivity a, int position) {
        // Starts 5 px inside the right edge and ends 5 px inside the left edge, since dx is 10
        // minus the width; position indexes the list's visible children directly, and y is 10 px
        // below that row's top.
        drag(a, list(a).getWidth() - 5, list(a).getChildAt(position).getTop() + 10, 10 - list(a).getWidth(), 0);
    }

    /** Opens the room of the first talk from the talk list and waits for its messages and profile. */
    private MainActivity openRoom(String text) {
        // Waits for the text in the list before tapping row 0, so the tap lands on the talk that
        // carries it.
        MainActivity a = AppRun.start();
        AppRun.waitUntil(() -> rows(a).contains(text));
        tap(a, 0);
        // The room is ready only when its messages are shown and the other user's profile is in
        // ChatCache; the limit and menu tests read that cached profile.
        AppRun.waitUntil(() -> shown(a) instanceof ChatRoomFragment && rows(a).contains(text)
                && ChatCache.getInstance().contains(otherId));
        return a;
    }

    /** Picks an entry of the room menu (ProfileMenuDialog) and confirms it. */
    private static void roomMenu(MainActivity a, int button) {
        // The menu button is looked up on the activity, not the fragment, and the test then waits
        // for the menu dialog to be showing before clicking one of its buttons.
        a.findViewById(R.id.btnMenu).performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppRun.waitUntil(() -> true);
        // Each menu entry asks for confirmation in an alert, which is accepted here.
        confirm();
    }

    private static boolean unreadArgOfTappedRow(MainActivity a) {
        // Opens row 0 and reads the "unread" argument of the screen it opened; Bundle.getBoolean
        // gives false when the key is absent. The opened screen stays on top, so callers pop the
        // back stack afterwards.
        tap(a, 0);
        return shown(a).requireArguments().getBoolean("unread");
    }

    // ---- one test per job ----

    @Test
    public void talkListShowsTheTalkUnreadAndARowOpensTheRoom() throws Exception {
        // Other's "hi" makes one unread talk, which the talk list shows with the sender's name and
        // the 未読 label.
        meAndOther("hi");
        MainActivity a = AppRun.start();
        assertTrue(shown(a) instanceof TalkListFragment);
        AppRun.waitUntil(() -> rows(a).contains("hi"));
        assertTrue(rows(a).contains("Other"));
        assertTrue(rows(a).contains("未読"));
        tap(a, 0);
        assertTrue(shown(a) instanceof ChatRoomFragment);
        // A row opened while unread passes that state to the room in its "unread" argument.
        assertTrue(shown(a).requireArguments().getBoolean("unread"));
    }

    @Test
    public void roomShowsTheMessagesSendsTextAndRefusesAnEmptyOne() throws Exception {
        // The room holds "hi" and then "look" with an image, so openRoom waits for the later
        // message.
        meAndOther("hi");
        sendImage("look");
        MainActivity a = openRoom("look");
        assertTrue(rows(a).contains("hi"));
        EditText input = shown(a).requireView().findViewById(R.id.edMessage);
        Button send = shown(a).requireView().findViewById(R.id.btnSend);
        // Sending with an empty input shows the error alert and sends nothing.
        send.performClick();
        assertEquals(a.getString(R.string.dialog_message_error_message), alert());
        input.setText("hello back");
        send.performClick();
        AppRun.waitUntil(() -> rows(a).contains("hello back"));
        // A sent text shows in the room and the input is cleared.
        assertEquals("", input.getText().toString());
        // an image: picked (permission granted), cropped, sent with the text as multipart
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        shown(a).requireView().findViewById(R.id.btnClip).performClick();
        // The clip button starts a picker for a result; answering it with a content URI leads the
        // room to start the crop screen next.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/1")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CorpImageViewActivity.class.getName(), crop.getComponent().getClassName());
        // The crop result carries a 9x16 bitmap under "CROPPED_IMAGE", which is sent together with
        // the next text.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROPPED_IMAGE", Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888)));
        input.setText("pic");
        send.performClick();
        // The room then holds four messages, hi, look, hello back and pic, so "pic" is at index 3.
        AppRun.waitUntil(() -> list(a).getAdapter().getCount() == 4
                && "pic".equals(((app.chat.data.ChatMessage) list(a).getAdapter().getItem(3)).text));
        // The other user's 501 reply, asked with myId as target, lists the talk; its last entry
        // must be "pic" with a non-empty attached image URL.
        org.json.JSONArray sent = AppRun.post(other, 501, "message_type", "1", "target_id", myId).getJSONArray("list");
        assertEquals("pic", sent.getJSONObject(sent.length() - 1).getString("message"));
        assertFalse(sent.getJSONObject(sent.length() - 1).getString("attached_image_url").isEmpty());
    }

    @Test
    public void noticesOpenInTheDetailAndAsAPage() throws Exception {
        // With no message sent, the notice section holds only the server's notices: "ようこそ" at row
        // 1 opens as a detail, "ポイントのご案内" at row 0 as a page.
        meAndOther(null);
        MainActivity a = AppRun.start();
        ((TalkListFragment) shown(a)).talkInfoButton.performClick();
        AppRun.waitUntil(() -> rows(a).contains("ようこそ"));
        tap(a, 1);
        assertTrue(shown(a) instanceof MessageDetailFragment);
        AppRun.waitUntil(() -> AppRun.texts(shown(a).requireView()).contains("ようこそ"));
        // The detail view's texts are joined with spaces, so the check finds the phrase even if it
        // spans several text views.
        assertTrue(String.join(" ", AppRun.texts(shown(a).requireView())).contains("ご登録ありがとうございます。"));
        // Popping the back stack returns to the talk list, which must show the notice section
        // again.
        a.getSupportFragmentManager().popBackStack();
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment && rows(a).contains("ポイントのご案内"));
        tap(a, 0);
        assertTrue(shown(a) instanceof WebViewFragment);
        // The page is given to the WebView with loadDataWithBaseURL; the test waits until that
        // call has been made, then checks its HTML.
        AppRun.waitUntil(() -> shadowOf(((WebViewFragment) shown(a)).webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(((WebViewFragment) shown(a)).webView).getLastLoadDataWithBaseURL().data.contains("<h3>ポイントのご案内</h3>"));
    }

    @Test
    public void aPushNotifiesAndRefreshesTheOpenTalkList() throws Exception {
        meAndOther("hi");
        // a new token is posted with 202, whose reply is this device's profile
        app.chat.data.ProfileStore.ProfileDefaults.name = "";
        Robolectric.setupService(FcmListenerService.class).onNewToken("token-1");
        AppRun.waitUntil(() -> "Me".equals(app.chat.data.ProfileStore.ProfileDefaults.name));
        MainActivity a = AppRun.start();
        AppRun.waitUntil(() -> rows(a).contains("hi"));
        // The message is posted to the server before the push arrives, so the refresh the push
        // triggers finds it.
        AppRun.post(other, 504, "target_id", myId, "message_type", "1", "message", "news");
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(
                Map.of("type", "1", "is_notify", "1", "title", "Other", "message", "news")));
        AppRun.waitUntil(() -> rows(a).contains("news"));
        // the push reloads the notices too, which report to the same list: it keeps its section
        String notice = AppRun.post(me, 500, "section", "2").getJSONArray("list").getJSONObject(0).getString("target_id");
        // Removing the notice and calling update makes the repository load notices again while the
        // list shows talks; the wait ends once the notice is back.
        TalkListRepository.getInstance().remove(notice);
        TalkListRepository.getInstance().update();
        AppRun.waitUntil(() -> TalkListRepository.getInstance().contains(notice));
        // After that reload the list still holds the talk and not the notice sender's row, so a
        // notices load does not switch the shown section.
        assertTrue(rows(a).contains("news") && !rows(a).contains("運営事務局"));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted; its text is the pushed message and its content
        // intent must be immutable.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("news", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).isImmutable());
        tap(a, 0);
        AppRun.waitUntil(() -> shown(a) instanceof ChatRoomFragment && rows(a).contains("news"));
        // A second push while the room is open must bring the new message into the room itself.
        AppRun.post(other, 504, "target_id", myId, "message_type", "1", "message", "again");
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(
                Map.of("type", "1", "is_notify", "1", "title", "Other", "message", "again")));
        AppRun.waitUntil(() -> rows(a).contains("again"));
    }

    @Test
    public void anAttachedImageSpendsPointsAndOpensTheViewerWhichATapCloses() throws Exception {
        meAndOther("hi");
        sendImage("look");
        MainActivity a = openRoom("look");
        // Row 1 is the image message "look", below "hi"; tapping it starts the viewer.
        tap(a, 1);
        AppRun.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(NetImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // Opening the attachment spends points: the 514 reply must show 90 left.
        assertEquals("90", AppRun.post(me, 514).getString("rest_pt"));
        // The viewer is built from the very intent the room started, so it gets the same image URL
        // extra.
        NetImageViewActivity v = Robolectric.buildActivity(NetImageViewActivity.class, viewer).setup().get();
        NetworkImageView image = v.findViewById(R.id.imgView);
        assertTrue(viewer.getStringExtra("image_url").contains("/images/"));
        AppRun.waitUntil(() -> { // the image loader hands its replies over in a delayed batch
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null;
        });
        // A tap on the image finishes the viewer.
        image.performClick();
        assertTrue(v.isFinishing());
    }

    // ---- sections and paging ----

    @Test
    public void sections_eachToggleShowsItsOwnSectionAndTheListPagesOnAtItsBottom() throws Exception {
        meAndOther("hi");
        // Twenty more users each send one message, so with Other's "hi" there are 21 talks, one
        // more than the first page holds.
        for (int i = 0; i < 20; i++) {
            String d = "dev-" + UUID.randomUUID();
            AppRun.register(d, "U" + i);
            AppRun.post(d, 504, "target_id", myId, "message_type", "1", "message", "m" + i);
        }
        // 303 is posted as this device with Other as target before the list opens; the list
        // section later shows Other as its one row.
        AppRun.post(me, 303, "target_u_persons_id", otherId);
        MainActivity a = AppRun.start();
        // The first page holds 20 rows, and Other's talk, the oldest, is not loaded yet, so
        // ChatHistoryStore lacks it.
        AppRun.waitUntil(() -> list(a).getCount() == 20);
        assertFalse(ChatHistoryStore.getInstance().contains(otherId));
        // Dragging 3000 px upwards from (100, 300) scrolls to the bottom, which loads the next
        // page.
        drag(a, 100, 300, 0, -3000);
        AppRun.waitUntil(() -> { // the scroll runs on animation frames
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return list(a).getCount() == 21;
        });
        // The 21st row has been loaded into ChatHistoryStore.
        assertTrue(ChatHistoryStore.getInstance().contains(otherId));
        ((TalkListFragment) shown(a)).talkListButton.performClick();
        // The list section shows one row, the notice section the two notices, and the all section
        // its first page of 20 again with the newest message "m19".
        AppRun.waitUntil(() -> list(a).getCount() == 1 && rows(a).contains("Other"));
        ((TalkListFragment) shown(a)).talkInfoButton.performClick();
        AppRun.waitUntil(() -> list(a).getCount() == 2 && rows(a).contains("ようこそ"));
        ((TalkListFragment) shown(a)).talkAllButton.performClick();
        AppRun.waitUntil(() -> list(a).getCount() == 20 && rows(a).contains("m19"));
    }

    // ---- unread flags ----

    @Test
    public void unread_aRowTapPassesTheFlagOfItsOwnSectionUntilTheTalkIsRead() throws Exception {
        meAndOther("hi");
        // Other's talk is placed in the list section too, so the same talk can be tapped from two
        // sections.
        AppRun.post(me, 303, "target_u_persons_id", otherId);
        MainActivity a = AppRun.start();
        AppRun.waitUntil(() -> rows(a).contains("未読"));
        // The store keeps the unread flag as a string, "1" before the room is read and "0" after.
        assertEquals("1", ChatHistoryStore.getInstance().getUnreadFlag(otherId));
        assertTrue(unreadArgOfTappedRow(a));
        AppRun.waitUntil(() -> AppRun.texts(shown(a).requireView()).contains("hi"));
        a.getSupportFragmentManager().popBackStack();
        // After reading the room and going back, the label is gone and the tap passes unread
        // false.
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment && rows(a).contains("hi") && !rows(a).contains("未読"));
        assertEquals("0", ChatHistoryStore.getInstance().getUnreadFlag(otherId));
        assertFalse(unreadArgOfTappedRow(a));
        a.getSupportFragmentManager().popBackStack();
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment);
        ((TalkListFragment) shown(a)).talkListButton.performClick();
        // In the list section the same talk is read, so its tap passes false as well.
        AppRun.waitUntil(() -> rows(a).contains("hi"));
        assertFalse(unreadArgOfTappedRow(a));
        a.getSupportFragmentManager().popBackStack();
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment);
        ((TalkListFragment) shown(a)).talkInfoButton.performClick();
        AppRun.waitUntil(() -> rows(a).contains("ようこそ"));
        // The notices are unread on their own, so a notice tap passes true; after returning, one
        // of the two notices still shows the label and row 0 passes false.
        assertTrue(unreadArgOfTappedRow(a));
        a.getSupportFragmentManager().popBackStack();
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment && java.util.Collections.frequency(rows(a), "未読") == 1);
        assertFalse(unreadArgOfTappedRow(a));
    }

    // ---- the block and favourite effects ----

    @Test
    public void effects_roomMenuFavouriteAddsToTheFavouritesAndASwipeThereRemoves() throws Exception {
        meAndOther("hi");
        MainActivity a = openRoom("hi");
        // Adds Other as a favourite through the room menu; the 300 reply for type "3" must then
        // list Other first.
        roomMenu(a, R.id.btn_favorite);
        AppRun.waitUntil(() -> FavoriteDatabase.getInstance().contains(otherId));
        assertEquals(otherId, AppRun.post(me, 300, "type", "3").getJSONArray("list").getJSONObject(0).getString("u_persons_id"));
        a.getSupportFragmentManager().popBackStack();
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment);
        ((TalkListFragment) shown(a)).talkListButton.performClick();
        AppRun.waitUntil(() -> rows(a).contains("Other"));
        // In the list section a left swipe over Other asks to delete the favourite; confirming
        // removes the row, the local entry and the server's entry.
        swipeLeft(a, 0);
        assertEquals(a.getString(R.string.dialog_message_favoritedelete), alert());
        confirm();
        AppRun.waitUntil(() -> !rows(a).contains("Other"));
        assertFalse(FavoriteDatabase.getInstance().contains(otherId));
        assertEquals(0, AppRun.post(me, 300, "type", "3").getJSONArray("list").length());
    }

    @Test
    public void effects_roomMenuReportMarksTheTalkAndBlockClosesTheRoomAndDropsTheTalk() throws Exception {
        meAndOther("hi");
        MainActivity a = openRoom("hi");
        // After a report, the 500 reply for section "0" contains a message of type 4.
        roomMenu(a, R.id.btn_report);
        AppRun.waitUntil(() -> AppRun.post(me, 500, "section", "0").toString().contains("\"message_type\":4"));
        // Blocking closes the room back to the talk list and puts Other into UserListStore and
        // into the 517 reply.
        roomMenu(a, R.id.btn_block);
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment);
        assertTrue(UserListStore.getInstance().contains(otherId));
        assertEquals(otherId, AppRun.post(me, 517).getJSONArray("list").getJSONObject(0).getString("u_persons_id"));
        AppRun.waitUntil(() -> !rows(a).contains("Other"));
        // The blocked user is dropped from both the favourites and the talk history.
        assertFalse(FavoriteDatabase.getInstance().contains(otherId) || ChatHistoryStore.getInstance().contains(otherId));
    }

    /** A page notice gone from the server when tapped: its failed load closes the loading dialog. */
    @Test
    public void notices_aPageThatFailsToLoadClosesTheLoadingDialog() throws Exception {
        meAndOther(null);
        MainActivity a = AppRun.start();
        ((TalkListFragment) shown(a)).talkInfoButton.performClick();
        AppRun.waitUntil(() -> rows(a).contains("ポイントのご案内"));
        // The page notice's id is read from the 500 reply for section "2" and then sent with 516
        // before the tap, so the page is gone from the server when the fragment loads it.
        String page = AppRun.post(me, 500, "section", "2").getJSONArray("list").getJSONObject(0).getString("target_id");
        AppRun.post(me, 516, "target_u_info_ids", page);
        tap(a, 0);
        assertTrue(shown(a) instanceof WebViewFragment);
        // loadingDialog is read by reflection; get(null) reads it as a static field of
        // WebViewFragment.
        java.lang.reflect.Field loading = WebViewFragment.class.getDeclaredField("loadingDialog");
        loading.setAccessible(true);
        AppRun.waitUntil(() -> {
            try {
                // The lambda cannot throw a checked exception, so an IllegalAccessException is
                // rethrown as an AssertionError.
                return !((android.app.Dialog) loading.get(null)).isShowing();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void effects_aSwipeBlocksATalkOrDeletesANotice() throws Exception {
        meAndOther("hi");
        MainActivity a = AppRun.start();
        AppRun.waitUntil(() -> rows(a).contains("Other"));
        // On the all section a left swipe over a talk asks to block its user; confirming drops the
        // row and its history entry.
        swipeLeft(a, 0);
        assertEquals(a.getString(R.string.dialog_message_block), alert());
        confirm();
        AppRun.waitUntil(() -> !rows(a).contains("Other"));
        assertTrue(UserListStore.getInstance().contains(otherId));
        assertFalse(ChatHistoryStore.getInstance().contains(otherId));
        ((TalkListFragment) shown(a)).talkInfoButton.performClick();
        AppRun.waitUntil(() -> rows(a).contains("ようこそ"));
        // In the notice section the same swipe over row 0 deletes the page notice, after which the
        // 500 reply for section "2" lists one notice.
        swipeLeft(a, 0);
        confirm();
        AppRun.waitUntil(() -> !rows(a).contains("ポイントのご案内") && rows(a).contains("ようこそ"));
        assertEquals(1, AppRun.post(me, 500, "section", "2").getJSONArray("list").length());
    }

    // ---- rows ----

    /** A message time the room cannot read is shown as it came, in the day header and the row. */
    @Test
    public void rows_aMessageTimeThatDoesNotParseIsShownAsItCame() {
        ChatMessage m = new ChatMessage();
        m.text = "hi";
        // "soon" is not a time the adapter can parse; the image URLs are empty so the row binds no
        // image.
        m.time = "soon";
        m.targetImageUrl = "";
        m.attachedImageUrl = "";
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // The adapter builds row 0 with no view to recycle; the day header and the row must then
        // show "soon" and "hi" as they came.
        View row = new CommentAdapter(c, R.layout.lovechat_litm_messagedetail, new ArrayList<>(List.of(m)))
                .getView(0, null, new ListView(c));
        assertTrue(AppRun.texts(row).toString(), AppRun.texts(row).containsAll(List.of("soon", "hi")));
    }

    /** A recycled talk or footprint row bound to someone with no image shows no photo, not the earlier avatar. */
    @Test
    public void rows_aRecycledRowOfSomeoneWithNoImageDropsTheEarlierAvatar() throws Exception {
        meAndOther(null);
        // Other uploads a 4x4 image, and its image URL is read back from the 201 reply.
        AppRun.uploadImage(other, "image", png(4));
        String url = AppRun.post(other, 201).getString("image_url");
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        PushMessage[] talks = {new PushMessage(), new PushMessage()};
        // Two talks of message type 2 with blank texts; only the first has the image URL, so the
        // second is a row with no photo.
        for (PushMessage t : talks) {
            t.messageType = 2;
            t.name = t.message = t.time = t.unread = "";
            t.imageUrl = t == talks[0] ? url : "";
        }
        assertRecycledAvatarDropped(new MessageAdapter(c, R.layout.lovechat_litm_history2, new ArrayList<>(List.of(talks))));
        // The same pair of cases as users for FriendAdapter, in the same row layout.
        ChatUser[] visitors = {new ChatUser(), new ChatUser()};
        for (ChatUser v : visitors) {
            v.name = v.area = v.selfIntro = "";
            v.imageUrl = v == visitors[0] ? url : "";
        }
        assertRecycledAvatarDropped(new FriendAdapter(c, R.layout.lovechat_litm_history2, new ArrayList<>(List.of(visitors))));
    }

    private static void assertRecycledAvatarDropped(android.widget.ArrayAdapter<?> adapter) {
        // Row 0 is built fresh and set as an activity's content view before its image is awaited.
        ListView parent = new ListView(adapter.getContext());
        View row = adapter.getView(0, null, parent);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(row);
        CircleImageView avatar = row.findViewById(R.id.imgAvatar);
        // Each check idles the main looper 100 ms until the avatar holds the 4-pixel-wide uploaded
        // image.
        AppRun.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return avatarWidth(avatar) == 4;
        });
        // Binding row 1 must reuse the very same view; its avatar must then no longer hold the
        // 4-pixel image.
        assertTrue(adapter.getView(1, row, parent) == row);
        assertTrue(avatarWidth(avatar) != 4);
    }

    private static int avatarWidth(CircleImageView avatar) {
        // Any drawable that is not a BitmapDrawable, null included, counts as width 0.
        return avatar.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() : 0;
    }

    private static byte[] png(int side) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    // ---- the limit-release states ----

    /** The other user resigned while the list was up: the room gets no profile, and its limit button and menu wait. */
    @Test
    public void limit_withNoProfileTheButtonAndTheMenuDoNothing() throws Exception {
        meAndOther("hi");
        MainActivity a = AppRun.start();
        AppRun.waitUntil(() -> rows(a).contains("hi"));
        // The other user resigns through 104 and 904, using the first reason id from the 104
        // reply, after the list already shows the talk.
        String reason = AppRun.post(other, 104).getJSONArray("list").getJSONObject(0).getString("id");
        AppRun.post(other, 904, "m_withdrawal_reasons_id", reason);
        tap(a, 0);
        // Opening the room then fails to load the profile and shows the "ユーザーが見つかりません" alert.
        AppRun.waitUntil(() -> shown(a) instanceof ChatRoomFragment && ShadowAlertDialog.getLatestAlertDialog() != null
                && alert().equals("ユーザーが見つかりません"));
        // The failure dialog is kept; if the limit button or the menu opened any dialog, the
        // latest dialog would differ from it.
        android.app.Dialog failure = ShadowDialog.getLatestDialog();
        shown(a).requireView().findViewById(R.id.btn_limit_release).performClick();
        a.findViewById(R.id.btnMenu).performClick();
        AppRun.waitUntil(() -> true);
        assertTrue(failure == ShadowDialog.getLatestDialog());
        // No profile was cached for the resigned user.
        assertFalse(ChatCache.getInstance().contains(otherId));
    }

    @Test
    public void limit_theRoomButtonReleasesTheLimitForPointsOnceThenShowsTheTermLeft() throws Exception {
        meAndOther("hi");
        MainActivity a = openRoom("hi");
        Button limit = shown(a).requireView().findViewById(R.id.btn_limit_release);
        // The cached profile starts with targetLimitFlag "0"; the first press asks to release the
        // limit for points.
        AppRun.waitUntil(() -> "0".equals(ChatCache.getInstance().get(otherId).targetLimitFlag));
        limit.performClick();
        assertEquals(a.getString(R.string.dialog_message_limit), alert());
        confirm();
        // After confirming, the flag is "1" and the 514 reply shows 40 points left.
        AppRun.waitUntil(() -> "1".equals(ChatCache.getInstance().get(otherId).targetLimitFlag));
        assertEquals("40", AppRun.post(me, 514).getString("rest_pt"));
        // the days left to the server's term
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(
                AppRun.post(me, 307, "target_id", otherId).getString("target_limit_released")));
        assertEquals(a.getString(R.string.dialog_limit_released_term, Long.toString(days)), limit.getText().toString());
        // Once released, a press shows the released alert instead of offering the release again.
        limit.performClick();
        assertEquals(a.getString(R.string.dialog_limit_released), alert());
        // reopened, the room reads the released state from 307
        a.getSupportFragmentManager().popBackStack();
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment && rows(a).contains("hi"));
        tap(a, 0);
        // Reopening the room reads the released state anew; its button must show the same term
        // text as before.
        AppRun.waitUntil(() -> shown(a) instanceof ChatRoomFragment && ((Button) shown(a).requireView()
                .findViewById(R.id.btn_limit_release)).getText().toString().contentEquals(limit.getText()));
    }
}
