/*
 * Checks the chat list store, block list store, FormField and ValueSelector against a stub API
 * server started fresh for each test. setUp registers this device's user, and helpers register
 * other users who post messages to it over WebApiClient's synchronous path, so the stores have
 * server data to load. Store listeners append one string per event to the shared loaded list, and
 * the tests either wait on its size or read the stores directly. The form tests tap a bare row
 * view, then work the dialog or picker that opens, and compare the listener calls recorded in
 * order.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.chat.data.PushMessage;
import app.chat.net.WebApiClient;
import app.ui.FormField;
import app.ui.ValueSelector;
import pw.love.chat.R;
import pw.love.chat.cmn.ChatApplication;
import stubs.server.StubApiServer;

/**
 * The rules the talk, block and form jobs rest on: a talk section's paging from 500, its unread
 * flag, keeping it across close(), the block list from 502/517 replies, and FormField's modes
 * reporting a choice.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * One entry per list event, written as "section [target ids] clearList" in arrival order; the
     * tests count entries to know a load has finished.
     */
    private final List<String> loaded = new ArrayList<>();
    /**
     * This device's id, a random "dev-" string made anew in each setUp.
     */
    private String me;
    /**
     * The user id the server returned on registering this device; other users send their messages
     * to it.
     */
    private String myId;

    @Before
    public void setUp() {
        // started where the app's address setting points, which the client reads
        String address = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        // reset() clears what earlier tests left on the server, so counts such as 21 talks hold
        // within each test.
        StubApiServer.start(URI.create(address).getPort()).reset();
        me = "dev-" + UUID.randomUUID();
        new WebApiClient(RuntimeEnvironment.getApplication(), null, me, "pw.love.chat", "1");
        // The app-side code is handed the same device id that this test's own requests send as me.
        ChatApplication.bundleId = me;
        myId = register(me, "Me");
    }

    // ---- talk sections ----

    @Test
    public void sectionPagesReplaceThenAppendAndGoOnAfterClose() {
        // 21 senders against a page of 20: page 1 holds senders 20 down to 1 and page 2 holds only
        // sender 0.
        List<String> senders = new ArrayList<>();
        for (int i = 0; i < 21; i++) senders.add(sendsMe("Sender" + i, "hello " + i));
        ChatLogStore store = ChatHistoryStore.getInstance();
        store.setListener(this::onListLoaded);

        // load(true) first reports an empty list with clearList 1, before the server replies.
        store.load(true);
        assertEquals("cleared at once", "0 [] 1", loaded.get(0));
        waitUntil(() -> loaded.size() == 2);
        assertEquals("page 1 replaces: the 20 newest talks", 20, count(loaded.get(1)));
        assertTrue(loaded.get(1), loaded.get(1).startsWith("0 [" + senders.get(20) + ",") && loaded.get(1).endsWith(" 1"));
        assertTrue(store.isLoaded());
        assertFalse(store.contains(senders.get(0)));

        store.close();
        // Paging goes on after close(): the next page is fetched and appended with clearList 0.
        store.loadMore();
        waitUntil(() -> loaded.size() == 3);
        assertEquals("page 2 is appended", "0 [" + senders.get(0) + "] 0", loaded.get(2));
        assertTrue(store.contains(senders.get(0)) && store.contains(senders.get(20)));

        store.loadMore();
        // idle rather than waitUntil, because no event is expected; 300 ms gives a late event time
        // to show up.
        idle(300);
        assertEquals("no page after the last", 3, loaded.size());

        store.load(false);
        waitUntil(() -> loaded.size() == 4);
        assertEquals(20, count(loaded.get(3)));
        assertTrue(loaded.get(3).endsWith(" 1"));
        // load(false) brings page 1 back and replaces the list, so sender 0, who came from page 2,
        // drops out.
        assertFalse("page 1 replaced the whole list", store.contains(senders.get(0)));
    }

    @Test
    public void unreadFlagFollowsTheServerAndIsKeptOnTheDevice() throws Exception {
        String friend = sendsMe("Friend", "hi");
        ChatLogStore store = ChatHistoryStore.getInstance();
        store.setListener(this::onListLoaded);
        store.load(false);
        waitUntil(() -> loaded.size() == 1);
        assertEquals("1", store.getUnreadFlag(friend));
        // An id with no entry reads back as the empty string.
        assertEquals("not kept", "", store.getUnreadFlag("999999"));

        store.close();
        assertEquals("read back after close", "1", store.getUnreadFlag(friend));
        // close() writes the section to preferences under "section_0" as JSON holding each talk's
        // target_id, and the flag is read back from there.
        assertTrue(ChatLogStore.prefs().getString("section_0", "").contains("\"target_id\":\"" + friend + "\""));

        // Type 501 with message_type 1 marks the talk as read on the server; the store's flag
        // changes only after update() reloads.
        post(me, 501, "message_type", "1", "target_id", friend);
        store.update();
        waitUntil(() -> loaded.size() == 2);
        assertEquals("read in the room", "0", store.getUnreadFlag(friend));

        store.save(new JSONObject().put("target_id", friend), "thanks");
        assertEquals("a send keeps the entry", "0", store.getUnreadFlag(friend));
    }

    @Test
    public void blockListFollows502And517Replies() {
        String a = sendsMe("A", "a");
        String b = sendsMe("B", "b");
        UserListStore blocks = UserListStore.getInstance();
        // With no blocks yet, a 517 reply lists nobody.
        blocks.update(post(me, 517));
        assertFalse(blocks.contains(a) || blocks.contains(b));

        // update() takes a 502 reply as one block added.
        blocks.update(post(me, 502, "target_id", a));
        assertTrue(blocks.contains(a));
        assertFalse(blocks.contains(b));

        post(me, 502, "target_id", b);  // a block made elsewhere reaches the device with 517
        blocks.update(post(me, 517));
        assertTrue(blocks.contains(a) && blocks.contains(b));

        String other = "dev-" + UUID.randomUUID();
        register(other, "Other");
        // A 517 reply sets the whole list: the new user has blocked nobody, so a and b drop out.
        blocks.update(post(other, 517));
        assertFalse("517 replaces the whole list", blocks.contains(a) || blocks.contains(b));
    }

    // ---- FormField ----

    @Test
    public void dialogModeOpensSingleChoiceDialogAndItsResultSetsTheValue() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> reported = new ArrayList<>();
        View row = row(activity);
        FormField field = new FormField(activity, listener(reported), 24, row);
        field.setDisplayMode(FormField.DisplayMode.DIALOG);
        // Value "0" is listed in the items, so the text shown is that item's label.
        field.setTextValue("都道府県", "0");
        field.setItems(Arrays.asList(new Pair<>("0", "指定しない"), new Pair<>("13", "東京都"),
                new Pair<>("27", "大阪府")), "0");
        field.setFragmentManager(fm);
        assertEquals("指定しない", field.getText());
        // as the screens take it
        fm.setFragmentResultListener("data", activity, (key, result) -> {
            // The result carries the field id under "menu_id" and the chosen key under "sel_val";
            // only a matching id sets the value.
            if (result.getInt("menu_id") == field.getFieldId()) field.setValue(result.getString("sel_val"));
        });

        touch(row);
        // The tap reports only the click; the dialog's choice comes back through the fragment
        // result and not through the listener.
        assertEquals(Arrays.asList("click 24"), reported);
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("FormField");
        View content = dialog.getDialog().getWindow().getDecorView();
        assertEquals("都道府県", ((TextView) content.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = content.findViewById(R.id.listView);
        // The checked row matches the current value "0", at position 0.
        assertEquals(0, list.getCheckedItemPosition());
        // Position 2 is the third item, "27"/大阪府.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        content.findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("27", field.getValue());
        assertEquals("大阪府", field.getText());
        assertEquals("大阪府", field.getSelectedText());
        // setValue from the result adds no apply call, so the only report is the click.
        assertEquals("the screen applies a dialog's choice itself", 1, reported.size());
    }

    @Test
    public void keyboardAndDateModesReportThroughApplyFieldValue() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> reported = new ArrayList<>();
        View nameRow = row(activity);
        FormField name = new FormField(activity, listener(reported), 0, nameRow);
        name.setDisplayMode(FormField.DisplayMode.KEYBORD);
        name.setTextValue("Old", "Old");

        touch(nameRow);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = find(input.getWindow().getDecorView(), EditText.class);
        assertEquals("Old", text.getText().toString());
        text.setText("Mika");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button reports the new text through applyFieldValue, after the click report
        // from the tap.
        assertEquals(Arrays.asList("click 0", "apply 0 Mika"), reported);
        assertEquals("Mika", name.getValue());

        touch(nameRow);
        input = (AlertDialog) ShadowDialog.getLatestDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("Nope");
        input.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel keeps the text", "Mika", name.getText());
        // The second tap adds "click 0", and the cancel adds nothing.
        assertEquals(3, reported.size());

        View dateRow = row(activity);
        FormField birthday = new FormField(activity, listener(reported), 2, dateRow);
        birthday.setDisplayMode(FormField.DisplayMode.DATETIME);
        birthday.setTextValue("1990年04月05日", "");
        touch(dateRow);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 1990年04月05日 reads back as 1990, 3, 5 and the sum is
        // 19900305.
        assertEquals("the picker starts at the shown date", 1990 * 10000 + 3 * 100 + 5,
                picker.getDatePicker().getYear() * 10000 + picker.getDatePicker().getMonth() * 100
                        + picker.getDatePicker().getDayOfMonth());
        // Month 0 is January: the picker is set to 2 January 2000, which the text shows as
        // 2000年01月02日 and the value stores as 2000-01-02.
        picker.updateDate(2000, 0, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("apply 2 2000年01月02日", reported.get(reported.size() - 1));
        assertEquals("2000-01-02", birthday.getValue());
    }

    /** A plain selector opens its date picker on no value, and tells its listener the date picked. */
    @Test
    public void aSelectorReportsThePickedDateAfterItsTouch() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> reported = new ArrayList<>();
        View row = row(activity);
        ValueSelector day = new ValueSelector(activity, selector -> reported.add(selector.getSelectedValue()), 2, row);
        day.setDisplayMode(ValueSelector.DisplayMode.DATETIME);
        touch(row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 0, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The first report, an empty value, comes from the touch before any date is chosen; the
        // second comes from the positive button.
        assertEquals(Arrays.asList("", "2000-01-02"), reported);
    }

    // ---- helpers ----

    private void onListLoaded(String section, List<PushMessage> list, int clearList) {
        List<String> ids = new ArrayList<>();
        for (PushMessage m : list) ids.add(m.targetId);
        loaded.add(section + " [" + String.join(",", ids) + "] " + clearList);
    }

    private static int count(String event) {
        // Counts the comma-separated ids between the brackets; it is used only on non-empty pages,
        // since an empty "[]" would still split into one element.
        return event.substring(event.indexOf('[') + 1, event.indexOf(']')).split(",").length;
    }

    /** A new user who sends this device's user a message; returns that user's id. */
    private String sendsMe(String name, String text) {
        String device = "dev-" + UUID.randomUUID();
        // Each sender is a new device and user, so every message opens its own talk.
        String id = register(device, name);
        // Type 504 sends a text message (message_type 1) to this device's user.
        post(device, 504, "target_id", myId, "message_type", "1", "message", text);
        return id;
    }

    private static String register(String device, String name) {
        // Type 202 registers the device with a fixed profile; the reply's u_persons_id is the new
        // user's id.
        return post(device, 202, "name", name, "sex", "1", "birthday", "1990-04-01",
                "m_prefectures_id", "13", "m_citys_id", "131016").optString("u_persons_id");
    }

    /** A request as the device would send it, over the app's synchronous path. */
    private static JSONObject post(String device, int type, String... keyValues) {
        Bundle params = new Bundle();
        // Keys and values alternate; an odd count runs past the end of the array and throws.
        for (int i = 0; i < keyValues.length; i += 2) params.putString(keyValues[i], keyValues[i + 1]);
        // A new client for each call, so each request goes out under the given device id.
        JSONObject reply = new WebApiClient(device, "pw.love.chat", "1").executeSync(type, params, "", null);
        if (reply == null) fail("request " + type + " failed");
        return reply;
    }

    private static void waitUntil(BooleanSupplier done) {
        // Waits on wall-clock time, at most 10 seconds, idling the main looper between checks so
        // posted callbacks run.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            idle(10);
        }
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // do/while, so even idle(0) drains the main looper once; the 5 ms sleep lets the store's
        // background work and the stub server move along.
        do {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    private static FormField.FieldListener listener(List<String> reported) {
        // Records each callback as a string so a test can compare the whole sequence: "click id"
        // and "apply id text".
        return new FormField.FieldListener() {
            @Override
            public void applyFieldValue(FormField field) {
                reported.add("apply " + field.getFieldId() + " " + field.getText());
            }

            @Override
            public void onFieldClick(FormField field) {
                reported.add("click " + field.getFieldId());
            }
        };
    }

    /** A form row as the screens lay it out: a view holding a tvMenu. */
    private static View row(FragmentActivity activity) {
        LinearLayout row = new LinearLayout(activity);
        TextView text = new TextView(activity);
        // The field looks up tvMenu inside the row for its text, so the row needs a view with that
        // id.
        text.setId(R.id.tvMenu);
        row.addView(text);
        return row;
    }

    /** A tap on the row: the field acts on the touch's release. */
    private static void touch(View row) {
        // A lone ACTION_UP at (0, 0) with zero times and no ACTION_DOWN before it; the looper is
        // then drained so any dialog it opens is showing.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order: the view itself first, then each child's subtree, returning
        // the first match or null when none is found.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
