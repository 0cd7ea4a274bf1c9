/*
 * Runs MainActivity against the server replacement through start-up for registered and new
 * devices, start-up error codes, footer tabs and the quit dialog, the terms agreement, the profile
 * form in register and edit modes, and profile image slots. Tests prepare the server with AppRun
 * (newDevice, register, post, uploadImage), then drive views by clicks and synthetic touches.
 * Results are read back from the shown fragment, the static ProfileStore and ProfileImageCache
 * fields, and the server's 201 profile reply. Those static fields outlive a test, so freshProcess
 * resets them where a first launch is needed. The form helpers type, pick and chooseArea each open
 * a field's dialog by touch, set a value and confirm it, idling the main looper so each step lands
 * before the next; native graphics mode lets the image tests make and compress real bitmaps.
 */
package pw.love.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.chat.data.ProfileStore;
import app.chat.settings.HelpDetailFragment;
import app.chat.settings.HelpMenuFragment;
import app.chat.settings.ProfileImageCache;
import pw.love.chat.cmn.ChatApplication;

/** Start, start-up errors, tabs, agreement, profile registration and edit, images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRegistrationTest {

    // ---- jobs ----

    @Test
    public void registeredUserStartsInTalkTab() {
        String me = AppRun.newDevice();
        AppRun.register(me, "Aiko");
        // Registered but with the static lists and token cleared, so the app must fetch the
        // prefectures, master data and a device token by itself.
        freshProcess();
        MainActivity a = AppRun.start();

        assertTrue(shown(a) instanceof TalkListFragment);
        assertTrue(MainActivity.tabTalk.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFooterMenu).getVisibility());
        assertEquals("Aiko", ProfileStore.ProfileDefaults.name);
        // These fill after start-up returns, so the test waits for them instead of asserting at
        // once.
        AppRun.waitUntil(() -> !ProfileStore.prefList.isEmpty() && ProfileStore.findMasterParam("sex") != null);
        assertFalse(ProfileStore.deviceToken.isEmpty());
    }

    @Test
    public void newUserStartsAtTermsAgreement() {
        AppRun.newDevice();
        freshProcess();
        MainActivity a = AppRun.start();

        assertTrue(shown(a) instanceof RegisterAgreementFragment);
        assertTrue(AppRun.texts(a.findViewById(R.id.container)).contains(a.getString(R.string.message_agree_confirm)));
        // Prefectures load even before registration; the form's area dialog later needs them.
        AppRun.waitUntil(() -> !ProfileStore.prefList.isEmpty());
    }

    @Test
    public void tabsOpenTheirScreensAndBackKeyAsksToQuit() {
        String me = AppRun.newDevice();
        AppRun.register(me, "Aiko");
        MainActivity a = AppRun.start();

        // Parallel arrays: tab i must show screens[i], and the inner loop checks that only that
        // tab stays checked.
        int[] tabs = {R.id.tglHome, R.id.tglSearch, R.id.tglTalk, R.id.tglTest, R.id.tglPoint};
        Class<?>[] screens = {MyPageFragment.class, NearbyUsersFragment.class, TalkListFragment.class,
                ChatStartFragment.class, WebViewFragment2.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], shown(a).getClass());
            for (int t : tabs) assertEquals(t == tabs[i], ((ToggleButton) a.findViewById(t)).isChecked());
        }

        a.findViewById(R.id.tglHome).performClick();
        ShadowLooper.idleMainLooper();
        // Help is reached from MyPage, and the left arrow returns to MyPage.
        shown(a).getView().findViewById(R.id.llHelp).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a) instanceof HelpMenuFragment);
        a.findViewById(R.id.imgAllowLeft).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a) instanceof MyPageFragment);

        // onKeyDown is called directly; back on a top screen asks to quit, and the positive button
        // finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_app_finish), shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void agreementBoxGatesRegisterAndLinksOpenTermsAndPrivacy() {
        AppRun.newDevice();
        MainActivity a = AppRun.start();
        View page = shown(a).getView();

        // With the box unchecked, register keeps the agreement page.
        page.findViewById(R.id.btnRegist).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a) instanceof RegisterAgreementFragment);

        // Each phrase is found as a clickable span in the explanation text. The detail page's
        // title arrives later, hence the wait, and is compared with the matching docs entry.
        String[] links = {a.getString(R.string.a000100_menu_1), a.getString(R.string.a000100_menu_2)};
        String[] docs = {"利用規約", "プライバシーポリシー"};
        for (int i = 0; i < links.length; i++) {
            TextView explain = shown(a).getView().findViewById(R.id.tvExplain);
            link(explain, links[i]).onClick(explain);
            ShadowLooper.idleMainLooper();
            assertTrue(shown(a) instanceof HelpDetailFragment);
            TextView title = shown(a).getView().findViewById(R.id.tvTitle);
            AppRun.waitUntil(() -> title.getText().length() > 0);
            assertEquals(docs[i], title.getText().toString());
            a.findViewById(R.id.imgAllowLeft).performClick();
            ShadowLooper.idleMainLooper();
        }

        // Fetched again after returning from the detail pages, so the clicks go to the view now
        // shown.
        page = shown(a).getView();
        page.findViewById(R.id.chkAgree).performClick();
        page.findViewById(R.id.btnRegist).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a) instanceof RegistFragment);
    }

    @Test
    public void newUserRegistersProfileAndEndsInTabs() {
        String me = AppRun.newDevice();
        MainActivity a = AppRun.start();
        // The form's dialogs are built from the sex master data and the prefecture list, so both
        // must be loaded first.
        AppRun.waitUntil(() -> ProfileStore.findMasterParam("sex") != null && !ProfileStore.prefList.isEmpty());
        View page = shown(a).getView();
        page.findViewById(R.id.chkAgree).performClick();
        page.findViewById(R.id.btnRegist).performClick();
        ShadowLooper.idleMainLooper();
        View form = shown(a).getView();

        type(form, R.id.regist_name, "Hana");
        // List index 1 comes back as sex_id 2 in the 201 reply.
        pick(a, form, R.id.regist_sex, 1);
        // Prefecture position 2 and city position 1 come back as pref_id 14 and city_id 141305.
        chooseArea(form, 2, 1);
        touch(form.findViewById(R.id.regist_birthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 1995, 5, 20 is sent as 1995-06-20.
        date.updateDate(1995, 5, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        type(form, R.id.tvOnething, "Let's talk");
        // Height index 3 comes back as 155cm.
        pick(a, form, R.id.regist_height, 3);

        form.findViewById(R.id.btnRegist).performClick();
        // Saving asks for confirmation first; only the positive button sends it.
        confirm();
        AppRun.waitUntil(() -> shown(a) instanceof TalkListFragment);
        assertTrue(MainActivity.tabTalk.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFooterMenu).getVisibility());

        JSONObject profile = AppRun.post(me, 201);
        assertEquals(0, profile.optInt("result"));
        assertEquals("Hana", profile.optString("name"));
        assertEquals("2", profile.optString("sex_id"));
        assertEquals("1995-06-20", profile.optString("birthday"));
        assertEquals("14", profile.optString("pref_id"));
        assertEquals("141305", profile.optString("city_id"));
        assertEquals("Let's talk", profile.optString("long_self_introduction"));
        assertEquals("155cm", profile.optString("height"));
    }

    @Test
    public void pickedImageIsCroppedIntoSlotAndUploaded() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Aiko");
        MainActivity a = AppRun.start();
        View form = openEditForm(a);
        ShadowActivity shadow = shadowOf(a);

        // slot 2 with slot 1 empty
        form.findViewById(R.id.imgSub2).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a slot first requests READ_MEDIA_IMAGES. Robolectric shows no system dialog, so
        // the grant is set on the shadow and the result is delivered by hand.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        a.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // The 90x160 pick comes out of the crop as a bitmap 200 pixels high, stored in slot 2's
        // cache field.
        pickAndCrop(shadow, Color.RED);
        assertNotNull(ProfileImageCache.bitmapSlot2);
        assertEquals(200, ProfileImageCache.bitmapSlot2.getHeight());

        type(form, R.id.tvOnething, "Hi");
        form.findViewById(R.id.btnRegist).performClick();
        AppRun.waitUntil(() -> shown(a) instanceof MyPageFragment);
        JSONObject profile = AppRun.post(me, 201);
        // Though picked into slot 2, the server holds one sub image, and the cache lists it at
        // index 0.
        assertEquals(1, profile.getJSONArray("sub_images").length());
        String url = ProfileImageCache.getInstance().getSubImagePath(0);
        assertEquals(profile.getJSONArray("sub_images").getJSONObject(0).getString("image_path"), url);
        // The server replacement must actually serve the image at the URL the cache holds.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());

        // reopened, the photo shows in slot 1 and slot 2 is empty: a second pick there is kept too
        form = openEditForm(a);
        form.findViewById(R.id.imgSub2).performClick();
        ShadowLooper.idleMainLooper();
        pickAndCrop(shadow, Color.BLUE);
        form.findViewById(R.id.btnRegist).performClick();
        AppRun.waitUntil(() -> shown(a) instanceof MyPageFragment);
        // The second path fills in after the save returns, so the test waits for it; the first
        // keeps its URL.
        AppRun.waitUntil(() -> !ProfileImageCache.getInstance().getSubImagePath(1).isEmpty());
        assertEquals(url, ProfileImageCache.getInstance().getSubImagePath(0));
        assertEquals(2, AppRun.post(me, 201).getJSONArray("sub_images").length());
    }

    // ---- rules ----

    /** The form refuses an empty name, area and one-thing, in that order, and keeps a saved city. */
    @Test
    public void formRefusesEmptyNameAreaAndOneThingAndKeepsSavedCity() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Aiko");
        // Empties prefecture and city on the server while the registered name stays set, so the
        // first press below stops at the area check.
        AppRun.post(me, 202, "m_prefectures_id", "", "m_citys_id", "");
        MainActivity a = AppRun.start();
        View form = openEditForm(a);

        form.findViewById(R.id.btnRegist).performClick();
        assertEquals(a.getString(R.string.dialog_message_error_area), latestMessage());
        // Once the name is emptied, the name error wins over the still missing area.
        type(form, R.id.regist_name, "");
        form.findViewById(R.id.btnRegist).performClick();
        assertEquals(a.getString(R.string.dialog_message_error_name), latestMessage());
        type(form, R.id.regist_name, "Aiko");
        chooseArea(form, 1, 3);
        type(form, R.id.tvOnething, "");
        form.findViewById(R.id.btnRegist).performClick();
        assertEquals(a.getString(R.string.dialog_message_error_one_thing), latestMessage());
        // Refused saves send nothing: pref_id is still the empty value posted above.
        assertEquals("", AppRun.post(me, 201).getString("pref_id"));

        type(form, R.id.tvOnething, "Hi");
        form.findViewById(R.id.btnRegist).performClick();
        AppRun.waitUntil(() -> shown(a) instanceof MyPageFragment);
        // Positions 1 and 3 are saved as city_id 131041.
        assertEquals("131041", AppRun.post(me, 201).getString("city_id"));

        // the saved city stays chosen when the area dialog opens again and is confirmed unchanged
        form = openEditForm(a);
        // The spinners are left untouched. Idling after the dialog opens lets them settle on the
        // saved selection before it is confirmed.
        touch(form.findViewById(R.id.regist_preference));
        AlertDialog area = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        area.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("東京都 新宿区", ((TextView) form.findViewById(R.id.regist_preference)
                .findViewById(R.id.tvMenu)).getText().toString());
    }

    /**
     * 11 opens the agreement; other codes show their messages on the splash, 1 and 2 in
     * an alert whose button acts: 1 opens the update page and ends the app.
     */
    @Test
    public void startUpErrorCodesShowTheirMessages() {
        AppRun.newDevice();
        // An empty bundle id makes start-up fail with the toast checked below.
        ChatApplication.bundleId = "";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper by a second so delayed start-up work runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("bundle_id がありません", ShadowToast.getTextOfLatestToast());

        // onFailure is called directly for request 201; code 2 shows the given message in an
        // alert.
        a.onFailure(201, 2, "Service stopped");
        assertEquals("Service stopped", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Code 1 shows the force-update text regardless of the empty message passed.
        a.onFailure(201, 1, "");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_message_force_update), shadowOf(update).getMessage().toString());
        // The button starts an ACTION_VIEW intent and finishes the activity, leaving the container
        // empty and the footer hidden.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals(null, shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.llFooterMenu).getVisibility());
    }

    /** A filled main slot is deleted with 205, a filled sub slot with 206. */
    @Test
    public void imageSlotDeletesAsk205And206() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Aiko");
        // Fills the main image and sub slot 1 on the server, so both slots open filled and tapping
        // them prompts a delete.
        AppRun.uploadImage(me, "image", "PNG".getBytes());
        AppRun.uploadImage(me, "sub1", "PNG".getBytes());
        MainActivity a = AppRun.start();
        View form = openEditForm(a);

        form.findViewById(R.id.imgAvatar).performClick();
        confirm();
        // Confirming clears the cached main URL and, per the next check, the server's image_url.
        AppRun.waitUntil(() -> ProfileImageCache.mainImageUrl.isEmpty());
        assertEquals("", AppRun.post(me, 201).getString("image_url"));

        form.findViewById(R.id.imgSub1).performClick();
        confirm();
        // The delete completes after the click, so the server's list is polled; a JSON error fails
        // the test instead of retrying.
        AppRun.waitUntil(() -> {
            try {
                return AppRun.post(me, 201).getJSONArray("sub_images").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("", ProfileImageCache.getInstance().getSubImagePath(0));
    }

    // ---- helpers ----

    /** The lists and token as a new process has them. */
    private static void freshProcess() {
        // A new empty list, a null master list and an empty token, as on first launch, so start-up
        // must fetch them again.
        ProfileStore.prefList = new java.util.ArrayList<>();
        ProfileStore.masterList = null;
        ProfileStore.deviceToken = "";
    }

    private static Fragment shown(MainActivity a) {
        // The fragment in the main container, or null when none is attached.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** MyPage's edit button: 201, then the profile form in edit mode. */
    private static View openEditForm(MainActivity a) {
        a.findViewById(R.id.tglHome).performClick();
        ShadowLooper.idleMainLooper();
        shown(a).getView().findViewById(R.id.btnProfEdit).performClick();
        // Waits for both the fragment and its view, since the edit form appears only after the 201
        // reply.
        AppRun.waitUntil(() -> shown(a) instanceof RegistFragment && shown(a).getView() != null);
        return shown(a).getView();
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Sends a single ACTION_UP at (1,1) stamped now; the form fields open their dialogs from
        // it. Idling lets the dialog appear before the caller looks for it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Types text into a KEYBORD field's input dialog and sets it. */
    private static void type(View form, int field, String text) {
        touch(form.findViewById(field));
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // The first EditText in depth-first order in the dialog's view tree receives the text.
        EditText edit = find(input.getWindow().getDecorView(), EditText.class);
        edit.setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item at index in a DIALOG field's SingleChoiceDialog and closes it. */
    private static void pick(MainActivity a, View form, int field, int index) {
        touch(form.findViewById(field));
        // The choice dialog is a fragment tagged FormField. The item click selects, and the close
        // button applies the choice and dismisses the dialog.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FormField");
        ListView list = dialog.getDialog().findViewById(R.id.listView);
        shadowOf(list).performItemClick(index);
        dialog.getDialog().findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the area dialog, picks prefecture and city by position, and sets them. */
    private static void chooseArea(View form, int pref, int city) {
        touch(form.findViewById(R.id.regist_preference));
        AlertDialog area = ShadowAlertDialog.getLatestAlertDialog();
        // Idles after opening and after each selection because the city spinner's items follow the
        // chosen prefecture.
        ShadowLooper.idleMainLooper();
        ((Spinner) area.findViewById(R.id.spnPref)).setSelection(pref);
        ShadowLooper.idleMainLooper();
        ((Spinner) area.findViewById(R.id.spnCity)).setSelection(city);
        ShadowLooper.idleMainLooper();
        area.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String latestMessage() {
        ShadowLooper.idleMainLooper();
        // Idles first so the alert produced by the last click exists, then reads its standard
        // message view.
        TextView msg = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return msg.getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first with children in order: returns the first view of the type, or null when the
        // tree has none.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static ClickableSpan link(TextView text, String phrase) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Compares the exact text each clickable span covers with the phrase, and throws if
            // none matches.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(phrase)) {
                return span;
            }
        }
        throw new AssertionError("no link " + phrase);
    }

    /** The picker hands back a 90x160 picture of one colour, and the crop screen's button sets it. */
    private static void pickAndCrop(ShadowActivity shadow, int color) throws Exception {
        // Answers the ACTION_OPEN_DOCUMENT picker with a file Uri. The app then starts the crop
        // activity for result; it is built here from that request, its set button is pressed and
        // its result is fed back.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(imageFile(color)));
        ShadowLooper.idleMainLooper();

        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        CorpImageViewActivity crop = Robolectric.buildActivity(CorpImageViewActivity.class, cropRequest).setup().get();
        crop.findViewById(R.id.btnSetting).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadow.receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** A small PNG on the device, as a picker hands it back. */
    private static Uri imageFile(int color) throws Exception {
        // The colour is part of the file name, so picks of different colours get separate files;
        // PNG is lossless, so the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
