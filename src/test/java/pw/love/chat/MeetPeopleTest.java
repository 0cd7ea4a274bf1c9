/*
 * Drives the chat start, the card deck and the footprint list of MainActivity under Robolectric,
 * then checks the rules those screens keep: the interest gate, leaving blocked users out of cached
 * lists, hiding actions when no card is left, and the favourite toggle. Each test registers a
 * fresh device and, in most cases, a second account named Aiko through AppRun, starts the
 * activity, and moves through it by clicks or dispatched touch events. AppRun.waitUntil lets the
 * asynchronous screens settle between steps. Expected values come from replies the test requests
 * from the same server, not from literals. The fragment in R.id.container is read as the current
 * screen. Two tests write a block reply into the UserListStore singleton and reset it to an empty
 * list in finally, so later tests start without it.
 */
package pw.love.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.chat.settings.PersonCache;
import store.UserListStore;

/**
 * Chat start (interest check, user grid), the card swipe and the footprints, run from the start
 * against the server replacement, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetPeopleTest {

    // ---- the jobs ----

    @Test
    public void chatStartInterestsThenUserGridOpensProfile() {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        // Aiko's fixed device id registers a second account; only its u_persons_id is kept, to
        // match arguments and list entries later.
        String aiko = AppRun.register("dev-aiko", "Aiko").optString("u_persons_id");
        MainActivity a = AppRun.start();
        View check = openInterestCheck(a);

        // With no box checked, next must raise the check alert and leave the interest check on
        // top.
        check.findViewById(R.id.btnNext).performClick();
        assertEquals(a.getString(R.string.a1022000_chk_alert), alertText());
        assertTrue(top(a) instanceof InterestCheckFragment);

        box(check, 0).setChecked(true);
        GridView grid = next(a, check);
        // Aiko's entry in this device's 308 reply supplies the expected cell text: age, the
        // suffix, a space and area; the "null" check catches a missing field rendered as text.
        JSONObject sent = find(AppRun.post(me, 308), aiko);
        List<String> shown = AppRun.texts(grid);
        assertTrue(shown.toString(), shown.contains(sent.optString("age") + "歳 " + sent.optString("area")));
        assertFalse(shown.toString(), shown.toString().contains("null"));

        // The cell is found by its text among the laid-out children, and the profile it opens
        // carries Aiko's id as target_id.
        cell(grid, "Aiko").performClick();
        AppRun.waitUntil(() -> top(a) instanceof ProfileFragment);
        assertEquals(aiko, top(a).getArguments().getString("target_id"));
    }

    @Test
    public void cardDeckSwipesFavouritesTalksAndResets() {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        String aiko = AppRun.register("dev-aiko", "Aiko").optString("u_persons_id");
        MainActivity a = AppRun.start();
        ViewGroup deck = openDeck(a, me);
        View v = top(a).getView();
        JSONArray cards = AppRun.post(me, 306).optJSONArray("list");
        // The top card is the deck's last child, so the check compares it with the name and area
        // of the first entry in the 306 reply.
        assertEquals(List.of("Aiko", cards.optJSONObject(0).optString("area")),
                AppRun.texts(deck.getChildAt(deck.getChildCount() - 1)));

        // Each swipe in either direction moves the top card to the next entry: right on cards[0]
        // shows cards[1] with talk visible, left then shows cards[2] with talk and favourite gone,
        // and right again brings favourite back with cards[3] on top.
        swipe(deck, true);
        assertEquals(cards.optJSONObject(1).optString("name"), topCardName(deck));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnTalk).getVisibility());
        swipe(deck, false);
        assertEquals(cards.optJSONObject(2).optString("name"), topCardName(deck));
        assertEquals(View.GONE, v.findViewById(R.id.btnTalk).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btnFavorite).getVisibility());
        swipe(deck, true);
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnFavorite).getVisibility());

        // After those three swipes the fourth entry is on top; once it is favourited, the wait
        // polls the type 3 list from 300 until that id appears.
        String third = cards.optJSONObject(3).optString("u_persons_id");
        favourite(v, a.getString(R.string.dialog_message_favorite));
        AppRun.waitUntil(() -> find(AppRun.post(me, 300, "type", "3"), third) != null);

        // Reset brings the first card, Aiko, back on top, so talk opens a chat room targeting
        // Aiko.
        v.findViewById(R.id.btnReset).performClick();
        AppRun.waitUntil(() -> "Aiko".equals(topCardName(deck)));
        v.findViewById(R.id.btnTalk).performClick();
        AppRun.waitUntil(() -> top(a) instanceof ChatRoomFragment);
        assertEquals(aiko, top(a).getArguments().getString("target_id"));
    }

    @Test
    public void footprintsListVisitorAndOpenProfile() {
        String me = AppRun.newDevice();
        String myId = AppRun.register(me, "Me").optString("u_persons_id");
        String aiko = AppRun.register("dev-aiko", "Aiko").optString("u_persons_id");
        // Aiko's device posts 302 with this account's id before the activity starts, so the
        // footprint list opens with exactly one row.
        AppRun.post("dev-aiko", 302, "target_u_persons_id", myId);
        MainActivity a = AppRun.start();
        a.tabHome.performClick();
        AppRun.waitUntil(() -> top(a) instanceof MyPageFragment);
        top(a).getView().findViewById(R.id.llFootPrint).performClick();
        AppRun.waitUntil(() -> top(a) instanceof HistoryListFragment);
        ListView list = top(a).getView().findViewById(R.id.listView);
        AppRun.waitUntil(() -> list.getChildCount() > 0);

        JSONObject sent = find(AppRun.post(me, 300, "type", "1"), aiko);
        assertEquals(1, list.getAdapter().getCount());
        // The row is expected to show Aiko's name, the area from this device's type 1 list of 300,
        // and the text "Hello".
        assertEquals(List.of("Aiko", sent.optString("area"), "Hello"), AppRun.texts(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.waitUntil(() -> top(a) instanceof ProfileFragment);
        assertEquals(aiko, top(a).getArguments().getString("target_id"));
    }

    // ---- the rules ----

    /** Any one box lets through, whichever it is; a box checked and unchecked again does not. */
    @Test
    public void interestGateAsksForAnyOneCheckedBox() {
        AppRun.register(AppRun.newDevice(), "Me");
        MainActivity a = AppRun.start();
        View check = openInterestCheck(a);
        ViewGroup boxes = check.findViewById(R.id.llCheak);
        // The gate holds ten boxes, so index 9 below is the last one.
        assertEquals(10, boxes.getChildCount());

        // Checking and then unchecking one box leaves none checked, which must still be refused
        // like an untouched form.
        box(check, 3).setChecked(true);
        box(check, 3).setChecked(false);
        check.findViewById(R.id.btnNext).performClick();
        assertEquals(a.getString(R.string.a1022000_chk_alert), alertText());
        assertTrue(top(a) instanceof InterestCheckFragment);

        // The last box alone is enough; next() fails by timing out unless the grid opens.
        box(check, boxes.getChildCount() - 1).setChecked(true);
        next(a, check);
    }

    /**
     * A user blocked after a list came is left out when the grid and the deck show that list
     * again from the reply cache (back from a profile, the deck reopened).
     */
    @Test
    public void blockedUsersLeftOutOfCachedGridAndDeck() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        String aiko = AppRun.register("dev-aiko", "Aiko").optString("u_persons_id");
        MainActivity a = AppRun.start();
        ViewGroup deck = openDeck(a, me);
        // The card and cell counts are taken before the block, so each list can be expected to
        // come back exactly one shorter.
        int cards = AppRun.post(me, 306).optJSONArray("list").length();
        View check = openInterestCheck(a);
        box(check, 0).setChecked(true);
        GridView grid = next(a, check);
        int cells = grid.getAdapter().getCount();
        cell(grid, "Aiko").performClick();
        AppRun.waitUntil(() -> top(a) instanceof ProfileFragment);
        try {
            // the profile's block: the server's 502 reply goes into the block list
            UserListStore.getInstance().update(AppRun.post(me, 502, "target_id", aiko, "message_type", "5"));
            // Going back rebuilds the grid from the reply it already had, so the count drops only
            // if the shown list is filtered against the block list.
            a.findViewById(R.id.imgAllowLeft).performClick();
            AppRun.waitUntil(() -> top(a) instanceof UserGridFragment);
            GridView again = top(a).getView().findViewById(R.id.gridView);
            AppRun.waitUntil(() -> again.getAdapter() != null);
            assertEquals(cells - 1, again.getAdapter().getCount());
            assertFalse(AppRun.texts(again).contains("Aiko"));

            // Reopening the deck must drop Aiko from the fragment's users as well as from the
            // views.
            ViewGroup deck2 = openDeck(a, me);
            assertEquals(cards - 1, ((CardSwipeFragment) top(a)).users.size());
            assertFalse(AppRun.texts(deck2).contains("Aiko"));
        } finally {
            // The store is a process-wide singleton; emptying it keeps the block from reaching
            // later tests.
            UserListStore.getInstance().update(new JSONObject("{\"list\":[]}"));
        }
    }

    /** Swiped right past the last card, talk and favourite go: there is no user left to act on. */
    @Test
    public void noTalkOrFavouriteAfterTheLastCard() {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        MainActivity a = AppRun.start();
        ViewGroup deck = openDeck(a, me);
        View v = top(a).getView();
        int cards = AppRun.post(me, 306).optJSONArray("list").length();
        // One right swipe per card empties the deck; with five cards, five swipes leave zero
        // children.
        for (int i = 0; i < cards; i++) swipe(deck, true);
        assertEquals(0, deck.getChildCount());
        assertEquals(View.GONE, v.findViewById(R.id.btnTalk).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btnFavorite).getVisibility());
    }

    /**
     * Back on the deck after blocking the last card's user from the talk it opened, the kept
     * position is past the shorter list: no card, so no talk or favourite.
     */
    @Test
    public void noTalkOrFavouriteWhenTheKeptCardIsGone() throws Exception {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        MainActivity a = AppRun.start();
        ViewGroup deck = openDeck(a, me);
        JSONArray cards = AppRun.post(me, 306).optJSONArray("list");
        // Starting at 1 makes length - 1 swipes, so the last entry is on top; with five cards,
        // four swipes leave cards[4].
        for (int i = 1; i < cards.length(); i++) swipe(deck, true);
        top(a).getView().findViewById(R.id.btnTalk).performClick();
        AppRun.waitUntil(() -> top(a) instanceof ChatRoomFragment);
        String last = cards.optJSONObject(cards.length() - 1).optString("u_persons_id");
        assertEquals(last, top(a).getArguments().getString("target_id"));
        try {
            UserListStore.getInstance().update(AppRun.post(me, 502, "target_id", last, "message_type", "1"));
            a.findViewById(R.id.imgAllowLeft).performClick();
            // The wait needs the deck back with a view and its users already one shorter; with
            // five cards the kept position 4 now lies past a list of four.
            AppRun.waitUntil(() -> top(a) instanceof CardSwipeFragment && top(a).getView() != null
                    && ((CardSwipeFragment) top(a)).users.size() == cards.length() - 1);
            View v = top(a).getView();
            assertEquals(0, ((ViewGroup) v.findViewById(R.id.swipe_deck)).getChildCount());
            assertEquals(View.GONE, v.findViewById(R.id.btnTalk).getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.btnFavorite).getVisibility());
        } finally {
            UserListStore.getInstance().update(new JSONObject("{\"list\":[]}"));
        }
    }

    /** The favourite button offers what PersonCache holds: remove (304) for a favourite, then add. */
    @Test
    public void favouriteToggleFollowsPersonCache() {
        String me = AppRun.newDevice();
        AppRun.register(me, "Me");
        String aiko = AppRun.register("dev-aiko", "Aiko").optString("u_persons_id");
        // Request 303 for Aiko is posted before start, so the favourite list handed to PersonCache
        // by openDeck contains Aiko and the button asks the removal question.
        AppRun.post(me, 303, "target_u_persons_id", aiko);
        MainActivity a = AppRun.start();
        ViewGroup deck = openDeck(a, me);
        View v = top(a).getView();
        assertEquals("Aiko", topCardName(deck));

        favourite(v, a.getString(R.string.dialog_message_favoritedelete));
        AppRun.waitUntil(() -> !PersonCache.getInstance().hasPerson(aiko));
        // After the removal is confirmed, the server's type 3 list for this device must be empty
        // before the add question is expected.
        assertEquals(0, AppRun.post(me, 300, "type", "3").optJSONArray("list").length());
        favourite(v, a.getString(R.string.dialog_message_favorite));
        AppRun.waitUntil(() -> PersonCache.getInstance().hasPerson(aiko));
    }

    // ---- helpers ----

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View openInterestCheck(MainActivity a) {
        // The chat start sits under the tabTest tab; its start button opens the interest check,
        // whose root view is returned for box lookups.
        a.tabTest.performClick();
        AppRun.waitUntil(() -> top(a) instanceof ChatStartFragment);
        top(a).getView().findViewById(R.id.btnStart).performClick();
        AppRun.waitUntil(() -> top(a) instanceof InterestCheckFragment);
        return top(a).getView();
    }

    private static CheckBox box(View check, int index) {
        // Boxes are read by index from the llCheak group, so index order follows the layout's
        // child order.
        return (CheckBox) ((ViewGroup) check.findViewById(R.id.llCheak)).getChildAt(index);
    }

    /** Next on the interest check; returns the user grid once its cells are shown. */
    private static GridView next(MainActivity a, View check) {
        check.findViewById(R.id.btnNext).performClick();
        AppRun.waitUntil(() -> top(a) instanceof UserGridFragment);
        GridView grid = top(a).getView().findViewById(R.id.gridView);
        // An adapter alone is not enough: cell() and texts() only see laid-out children, so at
        // least one child is awaited.
        AppRun.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    private static View cell(GridView grid, String name) {
        // Only the grid's current children are searched; the AssertionError lists every text
        // shown, to make a missing name easy to read.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppRun.texts(grid.getChildAt(i)).contains(name)) return grid.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + AppRun.texts(grid));
    }

    private static String alertText() {
        // The first text in the latest dialog's window is taken as its message, and the dialog is
        // dismissed before the text is returned.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String text = AppRun.texts(d.getWindow().getDecorView()).get(0);
        d.dismiss();
        return text;
    }

    /**
     * MyPage -> card deck, once its cards are shown. PersonCache loads the favourites once a
     * process; it is given this test's device's list as that load would.
     */
    private static ViewGroup openDeck(MainActivity a, String me) {
        PersonCache.getInstance().hasPerson("");
        // The type 3 list from 300 for this device is handed to PersonCache before the deck opens,
        // so the favourite button reflects this test's account.
        PersonCache.getInstance().onListResponse(AppRun.post(me, 300, "type", "3"));
        a.tabHome.performClick();
        AppRun.waitUntil(() -> top(a) instanceof MyPageFragment);
        top(a).getView().findViewById(R.id.imgCard).performClick();
        AppRun.waitUntil(() -> top(a) instanceof CardSwipeFragment);
        ViewGroup deck = top(a).getView().findViewById(R.id.swipe_deck);
        // At least one card must be laid out before swipes or topCardName read the last child.
        AppRun.waitUntil(() -> deck.getChildCount() > 0);
        return deck;
    }

    private static String topCardName(ViewGroup deck) {
        // The top card is the last child; its first text is taken as the name.
        return AppRun.texts(deck.getChildAt(deck.getChildCount() - 1)).get(0);
    }

    /** A finger dragged across most of the deck's width. */
    private static void swipe(View deck, boolean right) {
        // The drag runs at half height from 10% to 90% of the width for right, and the reverse for
        // left; at a width of 1000 a right swipe passes 100, 500 and 900.
        float w = deck.getWidth(), y = deck.getHeight() / 2f;
        float from = right ? w * 0.1f : w * 0.9f, to = right ? w * 0.9f : w * 0.1f;
        // All four events share one down time, with event times 10 ms apart, so the deck sees a
        // single gesture.
        long t = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Taps favourite, checks the question asked and answers yes. */
    private static void favourite(View cardScreen, String question) {
        // The dialog shown before the tap is kept so the wait can tell a new dialog by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        cardScreen.findViewById(R.id.btnFavorite).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first text must be the expected question; the positive button then answers
        // yes.
        assertEquals(question, AppRun.texts(d.getWindow().getDecorView()).get(0));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The entry of a reply's list for this person, or null. */
    private static JSONObject find(JSONObject reply, String personId) {
        // The reply must carry a list; the first entry whose u_persons_id matches is returned, and
        // null if none does.
        JSONArray list = reply.optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (personId.equals(list.optJSONObject(i).optString("u_persons_id"))) return list.optJSONObject(i);
        }
        return null;
    }
}
