/*
 * Drives my page and the screens it opens, covering the avatar, e-mail registration, taking an
 * account over from another device, help, withdrawal and the inquiry with a cropped image, then
 * the rules those forms keep. Each test registers a fresh device through AppRun, opens my page
 * with home(), and waits for the fragment in R.id.container to change after each click or tap.
 * Results are checked twice: on screen, and in the server's own replies or, for the withdrawal
 * reason, in its private state read by reflection. alertText here returns an empty string when no
 * dialog is showing, so a wait can poll for a message and a rule can assert that none came. Static
 * fields the app reads, such as ChatApplication.bundleId and
 * MainActivity.MenuTypeListener.menuType, are set by the tests themselves.
 */
package pw.love.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.chat.settings.AccountSettingFragment;
import app.chat.settings.HelpDetailFragment;
import app.chat.settings.HelpMenuFragment;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;
import stubs.server.StubApiServer;

/** My page and its settings screens, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    // ---- jobs ----

    @Test
    public void myPageShowsTheAvatarAndOpensEachScreen() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        // A 60 by 90 blue PNG is uploaded as the account's image; the avatar counts as loaded only
        // when its bitmap is 60 wide.
        AppRun.uploadImage(me, "image", png(60, 90, Color.BLUE));
        MainActivity a = home();
        CircleImageView avatar = a.findViewById(R.id.imgAvatar);
        // Volley's image loader hands its replies over in batches 100 ms apart: time goes on.
        AppRun.waitUntil(() -> {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return avatar.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 60;
        });

        assertOpens(a, R.id.llFootPrint, HistoryListFragment.class);
        assertOpens(a, R.id.llSetting, AccountSettingFragment.class);
        assertOpens(a, R.id.llHelp, HelpMenuFragment.class);
        assertOpens(a, R.id.llInquery, ImageCommentFragment.class);
        assertOpens(a, R.id.imgCard, CardSwipeFragment.class);
        // assertOpens returns the opened fragment, so its arguments can be checked after my page
        // is back: profile edit opens with is_regist false, favourites and info open the talk list
        // with menu_type "1" and "2".
        assertEquals(false, assertOpens(a, R.id.btnProfEdit, RegistFragment.class).getArguments().getBoolean("is_regist"));
        assertEquals("1", assertOpens(a, R.id.llFavorite, TalkListFragment.class).getArguments().getString("menu_type"));
        assertEquals("2", assertOpens(a, R.id.llInfo, TalkListFragment.class).getArguments().getString("menu_type"));
        MainActivity.MenuTypeListener.menuType = "0"; // the talk tab's section outlives the test (a static)
    }

    @Test
    public void anEmailAndPasswordAreRegisteredAndShownInTheSettings() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        MainActivity a = home();
        a.findViewById(R.id.llSetting).performClick();
        AppRun.waitUntil(() -> current(a) instanceof AccountSettingFragment);
        assertEquals("未登録", rowText(a, R.id.tvMailSetting));
        // The mail row is opened with touch events rather than performClick, as tap() does for
        // every form row.
        tap(a.findViewById(R.id.tvMailSetting));
        AppRun.waitUntil(() -> current(a) instanceof EmailRegisterFragment);

        fillEmailForm(a, "me@example.com", "secret", "secret");
        a.findViewById(R.id.btnRegist).performClick();
        AppRun.waitUntil(() -> current(a) instanceof AccountSettingFragment);
        assertEquals("me@example.com", rowText(a, R.id.tvMailSetting));
        // The server's 201 reply for this device must now hold the address typed in the form.
        assertEquals("me@example.com", AppRun.post(me, 201).getString("email"));
    }

    @Test
    public void aSecondDeviceTakesTheAccountOver() throws Exception {
        String first = AppRun.newDevice();
        AppRun.register(first, "First");
        // Request 905 gives the first account the e-mail and password that the take-over form
        // enters on the second device.
        AppRun.post(first, 905, "email", "first@example.com", "exchange_password", "pw1");
        String second = "dev-" + UUID.randomUUID();
        // The app reads its device id from this static, so it is set to the second device before
        // that device registers and the activity starts.
        ChatApplication.bundleId = second;
        AppRun.register(second, "Second");
        MainActivity a = home();
        a.findViewById(R.id.llSetting).performClick();
        AppRun.waitUntil(() -> current(a) instanceof AccountSettingFragment);
        tap(a.findViewById(R.id.tvMobileChange));
        AppRun.waitUntil(() -> current(a) instanceof DataInheritFragment);

        ((EditText) a.findViewById(R.id.edMail)).setText("first@example.com");
        ((EditText) a.findViewById(R.id.edPass)).setText("pw1");
        a.findViewById(R.id.btnRegist).performClick();
        // After the success message, the second device reads back the first account's name, and
        // the first device's 201 reply carries result 11.
        AppRun.waitUntil(() -> alertText().equals("データの引き継ぎに成功しました"));
        assertEquals("First", AppRun.post(second, 201).getString("name"));
        assertEquals(11, AppRun.post(first, 201).getInt("result"));
    }

    @Test
    public void helpListsTheServersTopicsAndOpensEach() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        MainActivity a = home();
        a.findViewById(R.id.llHelp).performClick();
        AppRun.waitUntil(() -> current(a) instanceof HelpMenuFragment);
        // The type 1 list from 901 gives the topics in order; row i is compared with topic i and
        // then opened.
        JSONArray topics = AppRun.post(me, 901, "type", "1").getJSONArray("list");
        ViewGroup list = a.findViewById(R.id.helplist);
        AppRun.waitUntil(() -> list.getChildCount() == topics.length());
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            View row = list.getChildAt(i);
            assertEquals(topic.getString("title"), ((TextView) row.findViewById(R.id.tvMenu)).getText().toString());
            tap(row);
            AppRun.waitUntil(() -> current(a) instanceof HelpDetailFragment
                    && text(a, R.id.tvSentence).equals(topic.optString("message")));
            assertEquals(topic.getString("title"), text(a, R.id.tvTitle));
            // Popping back to the menu before the next pass keeps the list rows, and so the index
            // i, valid.
            a.getSupportFragmentManager().popBackStack();
            AppRun.waitUntil(() -> current(a) instanceof HelpMenuFragment);
        }
    }

    @Test
    public void resignListsTheReasonsAndSendsTheChosenOne() throws Exception {
        String me = AppRun.newDevice();
        String id = AppRun.register(me, "Me").getString("u_persons_id");
        MainActivity a = home();
        a.findViewById(R.id.llHelp).performClick();
        AppRun.waitUntil(() -> current(a) instanceof HelpMenuFragment);
        tap(a.findViewById(R.id.menu04));
        AppRun.waitUntil(() -> current(a) instanceof ResignFragment);
        // The reasons from request 104 must appear as radio buttons in the same order, with the
        // first one checked when the screen opens.
        JSONArray reasons = AppRun.post(me, 104).getJSONArray("list");
        RadioGroup group = a.findViewById(R.id.radioGroup);
        AppRun.waitUntil(() -> group.getChildCount() == reasons.length());
        for (int i = 0; i < reasons.length(); i++) {
            assertEquals(reasons.getJSONObject(i).getString("name"), ((RadioButton) group.getChildAt(i)).getText().toString());
        }
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());
        // The third reason is chosen and confirmed, so the server must record reasons[2]'s id for
        // this account.
        group.check(group.getChildAt(2).getId());

        a.findViewById(R.id.btnResign).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> alertText().equals("退会申請を受け付けました"));
        assertEquals(11, AppRun.post(me, 201).getInt("result"));
        assertEquals(reasons.getJSONObject(2).getString("id"), resignReasonOf(id));
    }

    @Test
    public void anInquiryWithTextAndACroppedImageReachesTheOffice() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        MainActivity a = home();
        a.findViewById(R.id.llInquery).performClick();
        AppRun.waitUntil(() -> current(a) instanceof ImageCommentFragment);

        // The image: permission granted, picked from the documents, cropped, as Android runs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The read-images permission is granted before the clip button is pressed, and the button
        // must then start an ACTION_OPEN_DOCUMENT pick for a result.
        a.findViewById(R.id.btnClip).performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri picked = Uri.parse("content://media.test/images/1");
        byte[] photo = png(90, 160, Color.RED);
        // The content resolver serves a 90 by 160 red PNG for the picked uri when the pick result
        // is returned.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppRun.waitUntil(() -> true);
        // The next activity started for a result after the pick is taken as the crop request and
        // run as CorpImageViewActivity with that intent.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        ActivityController<CorpImageViewActivity> cropper = Robolectric.buildActivity(CorpImageViewActivity.class, crop).setup();
        cropper.get().findViewById(R.id.btnSetting).performClick();
        ShadowActivity cropShadow = shadowOf(cropper.get());
        assertTrue(cropper.get().isFinishing());
        // Pressing the crop screen's setting button must finish it; its result code and intent are
        // then handed back to the main activity.
        shadow.receiveResult(crop, cropShadow.getResultCode(), cropShadow.getResultIntent());
        AppRun.waitUntil(() -> ((ImageCommentFragment) current(a)).imageBytes != null);

        ((EditText) a.findViewById(R.id.edComment)).setText("Please help");
        a.findViewById(R.id.btnSend).performClick();
        AppRun.waitUntil(() -> alertText().equals(a.getString(R.string.a101203_sended)));
        // The held image bytes must be cleared once the inquiry is sent.
        assertNull(((ImageCommentFragment) current(a)).imageBytes);

        // The list from 501 with target 0 and message_type 3 must hold exactly this one inquiry
        // with its text.
        JSONArray held = AppRun.post(me, 501, "target_id", "0", "message_type", "3").getJSONArray("list");
        assertEquals(1, held.length());
        assertEquals("Please help", held.getJSONObject(0).getString("message"));
        Bitmap sent = fetchImage(held.getJSONObject(0).getString("attached_image_url"));
        // The 90 by 160 source comes back 225 by 400, the same 9:16 shape scaled by 2.5, and the
        // pixel at (100, 200) is still red.
        assertEquals(225, sent.getWidth());
        assertEquals(400, sent.getHeight());
        assertEquals(Color.RED, sent.getPixel(100, 200));
    }

    // ---- rules ----

    /**
     * Each field the forms need: the e-mail form needs all three and the password typed twice
     * alike, take-over the e-mail, the inquiry its text.
     */
    @Test
    public void requiredFieldsAreRefusedBeforeAnythingIsSent() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        MainActivity a = home();
        a.findViewById(R.id.llSetting).performClick();
        AppRun.waitUntil(() -> current(a) instanceof AccountSettingFragment);
        tap(a.findViewById(R.id.tvMailSetting));
        AppRun.waitUntil(() -> current(a) instanceof EmailRegisterFragment);
        // Each form leaves out one of the three fields, and each must give the same message and
        // leave the form open.
        String[][] forms = {{"", "pw", "pw"}, {"me@example.com", "", "pw"}, {"me@example.com", "pw", ""}};
        for (String[] form : forms) {
            fillEmailForm(a, form[0], form[1], form[2]);
            a.findViewById(R.id.btnRegist).performClick();
            assertEquals("メールアドレスおよびパスワードを入力してください", alertText());
            latestAlert().dismiss();
            AppRun.waitUntil(() -> true);
            assertTrue(current(a) instanceof EmailRegisterFragment);
        }
        // Mismatched passwords give their own message; half a second of wall time passes before
        // the checks, and the server's e-mail must still be empty.
        fillEmailForm(a, "me@example.com", "pw", "pw2");
        a.findViewById(R.id.btnRegist).performClick();
        assertEquals("パスワードが一致しません", alertText());
        latestAlert().dismiss();
        long settled = System.currentTimeMillis() + 500;
        AppRun.waitUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(current(a) instanceof EmailRegisterFragment);
        assertEquals("", AppRun.post(me, 201).getString("email"));

        // A refusal of the server (an address in use) keeps the form open with its message.
        String other = "dev-" + UUID.randomUUID();
        AppRun.register(other, "Other");
        // Another account takes this address first, so the server refuses it for this device.
        AppRun.post(other, 905, "email", "taken@example.com", "exchange_password", "x");
        fillEmailForm(a, "taken@example.com", "pw", "pw");
        a.findViewById(R.id.btnRegist).performClick();
        AppRun.waitUntil(() -> alertText().equals("このメールアドレスは既に使われています"));
        assertTrue(current(a) instanceof EmailRegisterFragment);
        latestAlert().dismiss();

        a.getSupportFragmentManager().popBackStack();
        AppRun.waitUntil(() -> current(a) instanceof AccountSettingFragment);
        tap(a.findViewById(R.id.tvMobileChange));
        AppRun.waitUntil(() -> current(a) instanceof DataInheritFragment);
        ((EditText) a.findViewById(R.id.edPass)).setText("x");
        // Take-over with only a password and no e-mail must send nothing: after half a second
        // there is no dialog and the account keeps its own name.
        a.findViewById(R.id.btnRegist).performClick();
        long later = System.currentTimeMillis() + 500;
        AppRun.waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals("", alertText()); // a 906 sent would come back refused, with its message
        assertEquals("Me", AppRun.post(me, 201).getString("name"));

        a.tabHome.performClick();
        AppRun.waitUntil(() -> current(a) instanceof MyPageFragment);
        a.findViewById(R.id.llInquery).performClick();
        AppRun.waitUntil(() -> current(a) instanceof ImageCommentFragment);
        ((EditText) a.findViewById(R.id.edComment)).setText(" 　\n");
        // A comment of spaces, a full-width space and a newline counts as empty: the error message
        // shows and nothing reaches the server.
        a.findViewById(R.id.btnSend).performClick();
        assertEquals(a.getString(R.string.dialog_message_error_message), alertText());
        assertEquals(0, AppRun.post(me, 501, "target_id", "0", "message_type", "3").getJSONArray("list").length());
    }

    /** Doc types 2 to 4 show the first document of their kind; type 1 the topic of the given title. */
    @Test
    public void theHelpDocumentIsChosenByDocTypeAndTitle() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        MainActivity a = home();
        // For types 2 to 4, the first document of the 901 list for that type is expected on
        // screen, its title and its message.
        for (String type : new String[]{"2", "3", "4"}) {
            JSONObject first = AppRun.post(me, 901, "type", type).getJSONArray("list").getJSONObject(0);
            showHelp(a, Integer.parseInt(type), null);
            AppRun.waitUntil(() -> text(a, R.id.tvTitle).equals(first.optString("title")));
            assertEquals(first.getString("message"), text(a, R.id.tvSentence));
        }
        JSONObject second = AppRun.post(me, 901, "type", "1").getJSONArray("list").getJSONObject(1);
        // Type 1 with a title shows the topic of that title, the second here; a title matching no
        // topic leaves both texts empty.
        showHelp(a, 1, second.getString("title"));
        AppRun.waitUntil(() -> text(a, R.id.tvSentence).equals(second.optString("message")));
        showHelp(a, 1, "no such topic");
        AppRun.waitUntil(() -> text(a, R.id.tvTitle).isEmpty() && text(a, R.id.tvSentence).isEmpty());
    }

    // ---- helpers ----

    private static MainActivity home() {
        MainActivity a = AppRun.start();
        a.tabHome.performClick();
        AppRun.waitUntil(() -> current(a) instanceof MyPageFragment);
        return a;
    }

    private static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the my-page row and returns the screen it opens, then goes back to my page. */
    private static Fragment assertOpens(MainActivity a, int row, Class<?> screen) {
        a.findViewById(row).performClick();
        AppRun.waitUntil(() -> screen.isInstance(current(a)));
        Fragment opened = current(a);
        // The tab, not the back stack, returns to my page, and the wait makes sure it is on top
        // before the next row is clicked.
        a.tabHome.performClick();
        AppRun.waitUntil(() -> current(a) instanceof MyPageFragment);
        return opened;
    }

    /** A finger put down and lifted on the view, as a tap arrives at a form row. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (1, 1) with the same times form a tap inside the view; the wait that
        // follows lets the screen react.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.waitUntil(() -> true);
    }

    private static String rowText(MainActivity a, int row) {
        // A settings row holds its value in a tvMenu child, so the row is found first and tvMenu
        // searched inside it.
        return ((TextView) a.findViewById(row).findViewById(R.id.tvMenu)).getText().toString();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void fillEmailForm(MainActivity a, String mail, String pass1, String pass2) {
        ((EditText) a.findViewById(R.id.edMail)).setText(mail);
        ((EditText) a.findViewById(R.id.edPass1)).setText(pass1);
        ((EditText) a.findViewById(R.id.edPass2)).setText(pass2);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String alertText() {
        AlertDialog d = latestAlert();
        // A missing or dismissed dialog reads as an empty string, not as its old message.
        if (d == null || !d.isShowing()) return "";
        CharSequence m = shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    private static void showHelp(MainActivity a, int docType, String title) {
        // doc_type is always set and help_title only when a title is given, so the no-title case
        // can be checked.
        Bundle args = new Bundle();
        args.putInt("doc_type", docType);
        if (title != null) args.putString("help_title", title);
        Fragment f = new HelpDetailFragment();
        f.setArguments(args);
        a.showFragment(f, true);
        // The wait compares by identity, so it ends only when this new fragment, not an earlier
        // help screen, is current.
        AppRun.waitUntil(() -> current(a) == f);
    }

    private static byte[] png(int width, int height, int color) {
        // A solid-colour ARGB_8888 bitmap is encoded as a lossless PNG, so colour and size can be
        // checked exactly after the round trip.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap fetchImage(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // A null bitmap, meaning the bytes would not decode, fails with the URL as the
            // message.
            Bitmap b = BitmapFactory.decodeStream(in);
            assertNotNull(url, b);
            return b;
        }
    }


    /** The withdrawal reason the server holds for the account (its state, read as it is kept). */
    private static String resignReasonOf(String personId) throws Exception {
        // The chain runs from the stub server's api field, held by AppRun.server, to its accounts
        // map keyed by person id, to that account's resignReason; each field name must match the
        // stub's code.
        Field api = StubApiServer.class.getDeclaredField("api");
        api.setAccessible(true);
        Object state = api.get(AppRun.server);
        Field accounts = state.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object account = ((Map<?, ?>) accounts.get(state)).get(personId);
        Field reason = account.getClass().getDeclaredField("resignReason");
        reason.setAccessible(true);
        return (String) reason.get(account);
    }
}
