/*
 * Runs the app's people-finding screens from MainActivity against the server replacement, steering
 * them with taps, drags and simulated location fixes. Each test checks both what the screens show
 * and what the server recorded, which it reads back with AppRun.post as the device itself would
 * ask. Every test starts from freshDevice: a reset server, a newly registered device named Me, and
 * the app's process-wide profile cache, favourite and history stores and block list emptied; the
 * block list is emptied again after each test. current() settles pending fragment transactions
 * before looking in the container, and most steps end in AppRun.waitUntil because replies arrive
 * on the main looper.
 */
package pw.love.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.slider.RangeSlider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.chat.data.ProfileStore;
import app.chat.data.UserProfile2;
import pw.love.chat.cstm.CircleImageView;
import store.ChatHistoryStore;
import store.FavoriteDatabase;
import store.UserListStore;

/**
 * Finding people (nearby users, search conditions, a user's profile, location),
 * run from MainActivity against the server replacement, with users at known positions: the device
 * is at Tokyo station; seeds 1001-1003 are in Tokyo and Yokohama, 1004-1005 in Osaka, 1006 in
 * Sapporo (the default search range is 100 km).
 */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {
    /**
     * The device's own position, used for the simulated fixes and for the server record in the
     * search-conditions test.
     */
    private static final double LAT = 35.6812, LNG = 139.7671;

    private String me;
    private MainActivity a;

    @Before
    public void freshDevice() {
        // newDevice also hands this id to the app, so the app and the direct posts below act as
        // one and the same user.
        me = AppRun.newDevice();
        AppRun.register(me, "Me");
        // Process-wide caches kept by the app between runs; server ids repeat after a reset.
        ChatCache.getInstance().profiles.clear();
        FavoriteDatabase.getInstance().close();
        ChatHistoryStore.getInstance().close();
        // UserListStore keeps its set in a static instance, so a block left by an earlier test in
        // this process could otherwise hide a user.
        forgetBlocks();
    }

    @After
    public void forgetBlocks() {
        try {
            // A list that is present but empty clears the set, and with no target_id nothing is
            // added back, so the block list is emptied both in memory and in preferences.
            UserListStore.getInstance().update(new JSONObject("{\"list\":[]}"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---- jobs ----

    @Test
    public void locationReachesServerOnResume() throws Exception {
        grantLocation();
        deviceAt(LAT, LNG);
        a = AppRun.start();
        // The location reaches the server asynchronously after resume, so the server's own record
        // is polled until its latitude is set.
        AppRun.waitUntil(() -> AppRun.post(me, 201).optDouble("lati") != 0);
        JSONObject mine = AppRun.post(me, 201);
        // The tolerance allows for the number's round trip through text.
        assertEquals(LAT, mine.getDouble("lati"), 1e-6);
        assertEquals(LNG, mine.getDouble("long"), 1e-6);
    }

    @Test
    public void nearbyUsersAskLocationRefreshAndOpenProfile() throws Exception {
        deviceAt(LAT, LNG);
        a = AppRun.start();
        // With no permission yet, opening the list makes the app request it, which shows up below
        // as the last permission request.
        a.findViewById(R.id.tglSearch).performClick();
        AppRun.waitUntil(() -> current() instanceof NearbyUsersFragment);
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0]);
        grantLocation();
        // Robolectric does not answer the request by itself, so the grant is set and the result is
        // delivered by hand.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.waitUntil(() -> AppRun.post(me, 201).optDouble("lati") != 0);

        // someone new nearby; the list pulled down shows them
        AppRun.register("dev-near", "Near");
        // The new user is placed about 2.1 km from the device: 0.0188 degrees north is about 2.09
        // km, and 0.0029 degrees east is about 0.26 km at this latitude.
        AppRun.post("dev-near", 202, "gps_latitude", "35.7000", "gps_longitude", "139.7700");
        SwipeRefreshLayout refresh = current().getView().findViewById(R.id.swipe_refresh_layout);
        // setRefreshing(true) only shows the spinner, so the listener held in the layout's private
        // mListener field is called directly, as a pull-down would.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        GridView grid = current().getView().findViewById(R.id.gridView);
        // within 100 km, nearest first; Osaka and Sapporo are out of range
        AppRun.waitUntil(() -> !refresh.isRefreshing()
                && names(users(grid)).equals(List.of("Near", "さくら", "けんじ", "あやか")));
        // The nearest user's distance is shown to one decimal place with "km".
        assertEquals("2.1km", users(grid).get(0).distance);
        // cell builds the view from the adapter, so position 1 is the second user in the order
        // asserted above.
        View cell = cell(grid, 1);
        assertTrue(AppRun.texts(cell).contains("さくら"));
        cell.performClick();
        // Waiting on the name as well as the fragment type makes sure the profile data has
        // arrived, not just the screen.
        AppRun.waitUntil(() -> current() instanceof ProfileFragment && text(R.id.tvName).equals("さくら"));
    }

    @Test
    public void searchConditionsSavedAndListReloaded() throws Exception {
        AppRun.post(me, 202, "gps_latitude", "" + LAT, "gps_longitude", "" + LNG);
        // A range of 1000 is saved before the screen opens, so users well beyond the default range
        // can match.
        AppRun.post(me, 401, "distance_range", "1000");
        a = openSearch();
        a.findViewById(R.id.btnSearchCondition).performClick();
        AppRun.waitUntil(() -> current() instanceof SearchFilterFragment);
        View v = current().getView();
        // The filter screen fills in the saved conditions only after a reply, so the test waits
        // for them before dragging.
        AppRun.waitUntil(() -> ((CompoundButton) v.findViewById(R.id.btnWomen)).isChecked());
        assertEquals("18", text(R.id.tvAgeMin));

        // women aged 20-30 in Osaka
        RangeSlider slider = v.findViewById(R.id.ageRangeSlider);
        // The lower thumb is dragged from 18 to 20 and the upper from 80 to 30; each drag starts
        // where its thumb rests, so it grabs that thumb.
        drag(slider, 18, 20);
        drag(slider, 80, 30);
        assertEquals("20", text(R.id.tvAgeMin));
        assertEquals("30", text(R.id.tvAgeMax));
        // Toggles men off so only women remain, which the server later holds as sex "2".
        v.findViewById(R.id.btnMan).performClick();
        tap(v.findViewById(R.id.tvArea));
        // Settles the transaction that shows the chooser, so its DialogFragment can be found by
        // the tag "FormField".
        a.getSupportFragmentManager().executePendingTransactions();
        Dialog choice = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FormField")).getDialog();
        ListView prefs = choice.findViewById(R.id.listView);
        // The prefecture is found by its label rather than by a fixed position; if several labels
        // match, the last one wins.
        int osaka = -1;
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (((app.chat.data.OptionItem) prefs.getAdapter().getItem(i)).label.contains("大阪")) osaka = i;
        }
        shadowOf(prefs).performItemClick(osaka);
        // After the chooser closes, tvMenu shows the chosen prefecture once the screen has taken
        // the choice.
        choice.findViewById(R.id.btnClose).performClick();
        AppRun.waitUntil(() -> text(R.id.tvMenu).contains("大阪"));
        v.findViewById(R.id.btnSearch).performClick();

        // The reloaded list must hold exactly one name, which shows that the conditions reached
        // the search.
        AppRun.waitUntil(() -> current() instanceof NearbyUsersFragment && current().getView() != null
                && names(users(current().getView().findViewById(R.id.gridView))).equals(List.of("みゆき")));
        // Type 400 reads back the conditions as saved, so the screen must have sent them to the
        // server and not only kept them locally.
        JSONObject saved = AppRun.post(me, 400);
        assertEquals("2", saved.getString("sex"));
        assertEquals("20", saved.getString("min_age"));
        assertEquals("30", saved.getString("max_age"));
        assertEquals("27", saved.getString("m_prefectures_id"));
    }

    @Test
    public void profileShowsUserAndSwapsSubImage() throws Exception {
        String other = "dev-rin";
        // The other device registers with a position close to this device, so it appears in the
        // nearby list.
        AppRun.post(other, 202, "name", "Rin", "sex", "2", "birthday", "1995-05-05", "m_prefectures_id", "13",
                "m_citys_id", "131016", "self_introduction", "Likes tea", "long_self_introduction", "Kyoto trips",
                "gps_latitude", "35.68", "gps_longitude", "139.76");
        // a red 8x8 PNG
        AppRun.uploadImage(other, "sub1", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC"));
        a = openSearch();
        GridView grid = current().getView().findViewById(R.id.gridView);
        // The other user's place in the grid depends on distance order, so it is looked up by
        // name.
        int rin = names(users(grid)).indexOf("Rin");
        cell(grid, rin).performClick();
        AppRun.waitUntil(() -> current() instanceof ProfileFragment && text(R.id.tvName).equals("Rin"));
        // The expected age is the number of full years from the birthday to today, so it stays
        // right whenever the test runs.
        String age = java.time.Period.between(java.time.LocalDate.of(1995, 5, 5), java.time.LocalDate.now()).getYears() + "歳";
        List<String> shown = AppRun.texts(current().getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Rin", age, "東京都", "Likes tea", "Kyoto trips", " 5月 5日")));
        // the sub image (8 px) loads; a tap swaps it with the main image (none: the no-photo one)
        CircleImageView sub = current().getView().findViewById(R.id.imgSub1);
        CircleImageView avatar = current().getView().findViewById(R.id.imgAvatar);
        // the image loader hands its replies on after a short delay on the main clock
        AppRun.waitUntil(() -> {
            // Moving the main clock on by 100 ms each round lets the loader's delayed posts run,
            // which plain idling would leave waiting.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return bitmapWidth(sub) == 8;
        });
        // The avatar's width at this point is that of the no-photo image; after the tap the two
        // images must have traded places.
        int noPhoto = bitmapWidth(avatar);
        sub.performClick();
        AppRun.waitUntil(() -> bitmapWidth(avatar) == 8);
        assertEquals(noPhoto, bitmapWidth(sub));

        // like, then talk
        current().getView().findViewById(R.id.btnLike).performClick();
        yes();
        // The server's type-3 list for this device must hold the other user's person id, read from
        // that user's own device.
        AppRun.waitUntil(() -> favourites(me).contains(rinId(other)));
        current().getView().findViewById(R.id.btnTalk).performClick();
        AppRun.waitUntil(() -> current() instanceof ChatRoomFragment);
    }

    // ---- rules ----

    /** Tracking starts once allowed, though asked before; with GPS off it follows the network. */
    @Test
    public void trackingStartsOnceAllowedAndFollowsTheNetworkWithoutGps() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        LocationTracker tracker = new LocationTracker(RuntimeEnvironment.getApplication());
        tracker.startLocating();
        assertFalse(tracker.isLocating());
        grantLocation();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tracker.startLocating();
        assertTrue(tracker.isLocating());
        Location osaka = new Location(LocationManager.NETWORK_PROVIDER);
        osaka.setLatitude(34.7025);
        osaka.setLongitude(135.4959);
        osaka.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(osaka);
        // The network fix must end up in the app-wide ProfileStore.latitude, exactly as simulated.
        AppRun.waitUntil(() -> ProfileStore.latitude == 34.7025);
        tracker.stopLocating();
    }

    @Test
    public void limitReleaseSpendsPointsAndShortPointsPromptPurchase() throws Exception {
        a = openProfile("さくら");
        menu(R.id.btn_limit);
        yes();
        // The spent points show in the app's profile defaults and, below, in the server's 514
        // reply, both at 40.
        AppRun.waitUntil(() -> "40".equals(ProfileStore.ProfileDefaults.pt));
        assertEquals("40", AppRun.post(me, 514).getString("rest_pt"));
        // A second release for the same user shows the already-released message and asks nothing
        // further.
        menu(R.id.btn_limit);
        // already released: said so, nothing spent
        AlertDialog already = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_limit_released), shadowOf(already).getMessage().toString());
        already.dismiss();

        // Back to the list for another user, for whom the points no longer suffice, so the app
        // offers a purchase instead.
        a.getSupportFragmentManager().popBackStack();
        openProfileFrom("けんじ");
        menu(R.id.btn_limit);
        yes();
        // The purchase dialog appears only after the server replies; it is recognised by the text
        // of its positive button.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "購入".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        // The refused release leaves the server's points unchanged.
        assertEquals("40", AppRun.post(me, 514).getString("rest_pt"));
        yes();
        // Accepting the purchase prompt opens WebViewFragment2.
        AppRun.waitUntil(() -> current() instanceof WebViewFragment2);
    }

    /** Someone who resigned while the list was up: their profile never comes, and its menu waits for it. */
    @Test
    public void theMenuWaitsForAProfileThatNeverCame() throws Exception {
        AppRun.post("dev-rin", 202, "name", "Rin", "sex", "2", "birthday", "1995-05-05", "m_prefectures_id", "13",
                "m_citys_id", "131016", "gps_latitude", "35.68", "gps_longitude", "139.76");
        a = openSearch();
        GridView grid = current().getView().findViewById(R.id.gridView);
        // Withdrawal needs a reason id, taken from the first entry of the 104 list.
        String reason = AppRun.post("dev-rin", 104).getJSONArray("list").getJSONObject(0).getString("id");
        AppRun.post("dev-rin", 904, "m_withdrawal_reasons_id", reason);
        // The grid still holds the user from before the withdrawal, so the tap asks for a profile
        // the server no longer has.
        cell(grid, names(users(grid)).indexOf("Rin")).performClick();
        AppRun.waitUntil(() -> current() instanceof ProfileFragment && ShadowAlertDialog.getLatestAlertDialog() != null
                && "ユーザーが見つかりません".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        Dialog failure = ShadowDialog.getLatestDialog();
        // Getting the same object back means that tapping the menu button opened no new dialog
        // while the profile is missing.
        assertTrue(failure == openMenu());
    }

    @Test
    public void favouriteToggleFollowsItsState() throws Exception {
        a = openProfile("さくら");
        menu(R.id.btn_favorite);
        yes();
        // the app's reply may come after the server's state changed: wait for the screen
        AppRun.waitUntil(() -> menuToggle(R.id.btn_favorite));
        // Seed 1001 is the profile opened above, so the server's favourite list now holds it.
        assertTrue(favourites(me).contains("1001"));
        menu(R.id.btn_favorite);
        yes();
        // Turning the favourite off again clears both the toggle and the server's list, checked
        // from both sides.
        AppRun.waitUntil(() -> !menuToggle(R.id.btn_favorite));
        assertFalse(favourites(me).contains("1001"));
    }

    @Test
    public void reportAndBlockFromProfile() throws Exception {
        a = openProfile("さくら");
        menu(R.id.btn_report);
        yes();
        // reports() reads the server's in-memory reports; polled because the report goes out
        // asynchronously.
        AppRun.waitUntil(() -> reports().contains("1001"));

        menu(R.id.btn_block);
        yes();
        // back on the list, whose reply (cached from before the block) leaves the blocked user out
        AppRun.waitUntil(() -> current() instanceof NearbyUsersFragment && current().getView() != null
                && !users(current().getView().findViewById(R.id.gridView)).isEmpty());
        // The device's own block list now holds the id, and below the server's 301 reply no longer
        // lists it either.
        assertTrue(UserListStore.getInstance().contains("1001"));
        assertFalse(names(users(current().getView().findViewById(R.id.gridView))).contains("さくら"));
        assertFalse(AppRun.post(me, 301).toString().contains("\"1001\""));
    }

    @Test
    public void loadedConditionsAreSentBackAsShown() throws Exception {
        // Conditions are saved on the server before the screen opens, so the filter must show them
        // as loaded.
        AppRun.post(me, 401, "sort_type", "3", "sex", "1", "min_age", "25", "max_age", "40", "image_exists", "2",
                "m_prefectures_id", "27");
        a = openSearch();
        a.findViewById(R.id.btnSearchCondition).performClick();
        AppRun.waitUntil(() -> current() instanceof SearchFilterFragment && text(R.id.tvAgeMin).equals("25"));
        View v = current().getView();
        assertTrue(((CompoundButton) v.findViewById(R.id.rSortRegist)).isChecked());
        assertTrue(((CompoundButton) v.findViewById(R.id.rImageNotExist)).isChecked());
        assertTrue(text(R.id.tvMenu).contains("大阪"));
        // both sexes unchecked means either
        v.findViewById(R.id.btnMan).performClick();
        // Men, saved as "1", was the only sex checked, so the click above leaves none checked,
        // which goes back as "0".
        v.findViewById(R.id.btnSearch).performClick();
        AppRun.waitUntil(() -> current() instanceof NearbyUsersFragment);
        // Every loaded value other than sex must come back from the screen unchanged.
        JSONObject saved = AppRun.post(me, 400);
        assertEquals("0", saved.getString("sex"));
        assertEquals("3", saved.getString("sort_type"));
        assertEquals("25", saved.getString("min_age"));
        assertEquals("40", saved.getString("max_age"));
        assertEquals("2", saved.getString("image_exists"));
        assertEquals("27", saved.getString("m_prefectures_id"));
    }

    // ---- helpers ----

    private void grantLocation() {
        // The grant is made on the application, so later permission checks pass without a prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void deviceAt(double lat, double lng) {
        Object lm = RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix carries an accuracy and the current time, as a real GPS reading would.
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) lm).simulateLocation(l);
    }

    private MainActivity openSearch() {
        grantLocation();
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tglSearch).performClick();
        // The adapter check waits for the first list reply, not just the fragment, so callers can
        // read the grid straight away.
        AppRun.waitUntil(() -> current(activity) instanceof NearbyUsersFragment && current(activity).getView() != null
                && ((GridView) current(activity).getView().findViewById(R.id.gridView)).getAdapter() != null);
        return activity;
    }

    private MainActivity openProfile(String name) {
        a = openSearch();
        openProfileFrom(name);
        return a;
    }

    private void openProfileFrom(String name) {
        // The list may still be loading, so the test waits for the name to be present before
        // taking its index.
        AppRun.waitUntil(() -> current() instanceof NearbyUsersFragment && current().getView() != null
                && names(users(current().getView().findViewById(R.id.gridView))).contains(name));
        GridView grid = current().getView().findViewById(R.id.gridView);
        cell(grid, names(users(grid)).indexOf(name)).performClick();
        AppRun.waitUntil(() -> current() instanceof ProfileFragment && text(R.id.tvName).equals(name));
    }

    /** A finger down and up on the view. */
    private static void tap(View view) {
        // A down and then an up at (1,1), just inside the view's top-left corner, with zero event
        // times.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A finger moving a thumb of the age slider from one age to another. */
    private static void drag(RangeSlider slider, float from, float to) {
        float y = slider.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x(slider, from), y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five even steps: going from 18 to 20 passes 18.4, 18.8, 19.2, 19.6 and 20, with 10
            // ms between events and the up at 60 ms.
            float at = from + (to - from) * i / 5;
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x(slider, at), y, 0));
        }
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x(slider, to), y, 0));
    }

    private static float x(RangeSlider slider, float age) {
        // Maps an age onto the track linearly between 18 and 80: age 30 lies 12/62, about 19%, of
        // the track width past the side padding.
        return slider.getTrackSidePadding() + (age - 18) / (80 - 18) * slider.getTrackWidth();
    }

    private Fragment current() {
        return current(a);
    }

    private static Fragment current(MainActivity activity) {
        // Without settling pending transactions, a fragment just committed would not yet be in the
        // container.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        TextView t = a.findViewById(id);
        // A missing view reads as "", so wait conditions stay false instead of throwing.
        return t == null ? "" : t.getText().toString();
    }

    private static List<UserProfile2> users(GridView grid) {
        List<UserProfile2> out = new ArrayList<>();
        // No adapter yet means no users, so a wait can keep polling.
        if (grid.getAdapter() == null) return out;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add((UserProfile2) grid.getAdapter().getItem(i));
        return out;
    }

    private static List<String> names(List<UserProfile2> users) {
        List<String> out = new ArrayList<>();
        for (UserProfile2 u : users) out.add(u.name);
        return out;
    }

    /** A grid cell as the grid shows it. */
    private static View cell(GridView grid, int position) {
        // Built afresh with no view to reuse, so it carries whatever the adapter sets up for that
        // position.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Opens the profile menu and taps the button. */
    private void menu(int button) {
        openMenu().findViewById(button).performClick();
        // waitUntil with a condition that is already true still idles the main looper once, which
        // lets the tap's work run.
        AppRun.waitUntil(() -> true);
    }

    private boolean menuToggle(int button) {
        Dialog d = openMenu();
        boolean checked = ((CompoundButton) d.findViewById(button)).isChecked();
        // Dismissed so that the next openMenu does not find this dialog as the latest one.
        d.dismiss();
        return checked;
    }

    private Dialog openMenu() {
        a.findViewById(R.id.btnMenu).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // The latest dialog of any kind; if the menu did not open, this is whatever dialog was
        // shown before.
        return ShadowDialog.getLatestDialog();
    }

    private void yes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Taps the positive button of the latest alert, so call it only after that alert is up.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> true);
    }

    private static int bitmapWidth(CircleImageView v) {
        // Expects a bitmap drawable to be set; the width tells the 8 px sub image apart from the
        // no-photo one.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    private static List<String> favourites(String device) {
        List<String> out = new ArrayList<>();
        // Type 300 with type "3" gives the list this test treats as favourites; only each entry's
        // u_persons_id is kept.
        JSONArray list = AppRun.post(device, 300, "type", "3").optJSONArray("list");
        for (int i = 0; i < list.length(); i++) out.add(list.optJSONObject(i).optString("u_persons_id"));
        return out;
    }

    private static String rinId(String device) {
        // 201 returns the asking device's own record, so this is that device's person id.
        return AppRun.post(device, 201).optString("u_persons_id");
    }

    /** Whom the server holds reports against. */
    private static List<String> reports() {
        List<String> out = new ArrayList<>();
        // Reads the replacement's private api field and its reports list; index 1 of each entry is
        // what gets compared with person ids.
        for (String[] r : (List<String[]>) field(field(AppRun.server, "api"), "reports")) out.add(r[1]);
        return out;
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not at its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
