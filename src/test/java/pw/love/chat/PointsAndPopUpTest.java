/*
 * Drives MainActivity and its points page against the server replacement that AppRun posts to,
 * covering the pop-up monitor service, the points purchase bridge and the pop-up dialog's display
 * rules. Each test starts from freshDevice, which registers a new device, clears the billing test
 * purchases and empties the shared UserListStore, because those singletons would otherwise carry
 * state between tests. Purchase tests press a page button through pressPageButton, which calls the
 * JavaScript bridge on its own thread. They then read the effects from
 * ProfileStore.ProfileDefaults.pt, the server's rest_pt in the 201 reply, the page's reload count
 * and owned(). startedMonitor, waitForPopUp and confirmDialog do what Android would do here:
 * create the started service, catch the launched pop-up activity and find its dialog fragment.
 */
package pw.love.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.chat.data.ProfileStore;
import app.ui.ConfirmDialog;
import app.ui.ProfileMenuDialog;
import pw.love.chat.http.ChatJavaScriptInterface;
import pw.love.chat.services.PopUpMonitor;
import store.UserListStore;

/**
 * The pop-up monitor and the points purchase (with the purchase prompt on error 14), run from
 * MainActivity against the server replacement; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsAndPopUpTest {

    /**
     * Robolectric's application; its shadow queues the services and activities started, which
     * startedMonitor and waitForPopUp drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Device id from AppRun.newDevice; every AppRun.post in these tests acts as this user.
     */
    private String me;

    @Before
    public void freshDevice() throws Exception {
        me = AppRun.newDevice();
        AppRun.register(me, "Me");
        // Test purchases are static, so without clearing them owned() and the purchase flow could
        // see purchases left by an earlier test.
        a_2.clearTestPurchases();
        // UserListStore is a singleton that outlives a test, so it is emptied here to let the
        // monitor test see 1002 arrive.
        UserListStore.getInstance().update(new JSONObject("{\"list\":[]}"));
    }

    // ---- the pop-up monitor ----

    @Test
    public void monitorFillsBlockListAndPopsUpServerMessage() throws Exception {
        // Set on the server before the app starts, so the monitor's first fill of UserListStore
        // has 1002 to bring in.
        AppRun.post(me, 502, "target_id", "1002");
        MainActivity activity = AppRun.start();
        // Must run after AppRun.start, since it looks for the PopUpMonitor intent that
        // MainActivity started.
        ServiceController<PopUpMonitor> monitor = startedMonitor();
        try {
            AppRun.waitUntil(() -> UserListStore.getInstance().contains("1002"));
            // Spends points on the server. From the 100 a new registration holds (see
            // unpaidFlowGivesNoPoints), this leaves the 40 checked below.
            AppRun.post(me, 305, "target_u_persons_id", "1003");
            // the first points poll comes 30 s after the start, from the timer thread
            Intent popUp = waitForPopUp(40_000);
            assertEquals("0", popUp.getStringExtra("info_type"));
            // Built from the very intent the monitor started, so its extras reach the dialog as
            // they would on a device.
            PopUpDialogActivity dialogActivity = Robolectric.buildActivity(PopUpDialogActivity.class, popUp).setup().get();
            ConfirmDialog dialog = confirmDialog(dialogActivity);
            String shown = ((TextView) dialog.getDialog().findViewById(R.id.txtInfoMessage)).getText().toString();
            assertTrue(shown, shown.contains("ご登録ありがとうございます"));
            // Closing the dialog must also end its host activity; idling lets the click's queued
            // work run before the check.
            dialog.getDialog().findViewById(R.id.btnClose).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialogActivity.isFinishing());
            // The poll also copied the server's rest_pt of 40 into the shared profile defaults.
            assertEquals("40", ProfileStore.ProfileDefaults.pt);
        } finally {
            // Destroyed in finally so the monitor's timer stops polling even when an assertion
            // above fails.
            monitor.destroy();
        }
        // isRunning is static, so this shows destroy reset it.
        assertFalse(PopUpMonitor.isRunning());
        assertFalse(activity.isFinishing());
    }

    // ---- points purchase ----

    @Test
    public void pointTabPageBridgePurchaseGivesPoints() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tglPoint).performClick();
        WebView page = pointPage(activity);
        String url = shadowOf(page).getLastLoadedUrl();
        // The u parameter carries the user. The page HTML is then fetched straight from the server
        // replacement to prove its pt100 button calls the bridge named jsinterface.
        assertTrue(url, url.startsWith(AppRun.baseUrl + "web/chat_system/mobile_purchase/puroduct_item_data?u="));
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("jsinterface.launchPurchaseFlow('pt100')"));

        // Without an owned test purchase the flow ends unpaid and grants nothing, as
        // unpaidFlowGivesNoPoints shows.
        Purchase bought = a_2.addTestPurchase(app, "pt100");
        pressPageButton(page, "pt100");
        // 100 from registration plus 100 for pt100 gives 200, seen first locally and then in the
        // server's 201 reply.
        AppRun.waitUntil(() -> "200".equals(ProfileStore.ProfileDefaults.pt));
        assertEquals("200", AppRun.post(me, 201).getString("rest_pt"));
        // Once the server accepts the purchase it is consumed, so the account owns nothing
        // afterwards.
        AppRun.waitUntil(() -> owned().isEmpty());
        // The page reloads exactly once after the purchase.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // the server takes one purchase once
        assertEquals("0", AppRun.post(me, 801, "product_id", "pt100", "action_name", "google_purchase",
                "message", "signature:" + bought.e() + ",json:" + bought.a()).getString("purchased"));
    }

    @Test
    public void tooFewPointsPromptOpensPointPage() throws Exception {
        // From 100 this leaves 40. The limit action below then fails for too few points, and that
        // error raises the buy prompt.
        AppRun.post(me, 305, "target_u_persons_id", "1003");
        MainActivity activity = AppRun.start();
        Bundle args = new Bundle();
        args.putString("target_id", "1002");
        ProfileFragment profile = new ProfileFragment();
        profile.setArguments(args);
        activity.showFragment(profile, true);
        // The menu is used only after the fragment has loaded 1002 into ChatCache.
        AppRun.waitUntil(() -> ChatCache.getInstance().contains("1002"));
        activity.findViewById(R.id.btnMenu).performClick();
        ShadowLooper.idleMainLooper();
        ProfileMenuDialog menu = null;
        // The menu is a dialog fragment found by type among the activity's fragments; if several
        // matched, the last would win.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileMenuDialog) menu = (ProfileMenuDialog) f;
        }
        assertNotNull(menu);
        menu.getDialog().findViewById(R.id.btn_limit).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click's request answers later, so a newer latest alert marks the prompt's
        // arrival.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("購入", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebView page = pointPage(activity);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("puroduct_item_data"));
        // Opening the page spends nothing: rest_pt is still 40.
        assertEquals("40", AppRun.post(me, 201).getString("rest_pt"));
        // opened from the prompt, the page offers the way back
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // The back arrow shows only after the page load callbacks above, and it returns to the
        // profile that raised the prompt.
        View back = activity.findViewById(R.id.imgAllowLeft);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
    }

    // ---- rules of the purchase ----

    @Test
    public void unpaidFlowGivesNoPoints() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tglPoint).performClick();
        WebView page = pointPage(activity);
        // No test purchase was added, so pressing pt500 must leave this value unchanged.
        String before = ProfileStore.ProfileDefaults.pt;
        pressPageButton(page, "pt500");
        // There is no event to wait on when nothing should happen. Instead, 20 rounds of idling
        // and 25 ms sleeps (about 500 ms) give any background handling time to finish before the
        // checks.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(before, ProfileStore.ProfileDefaults.pt);
        assertEquals(0, shadowOf(page).getReloadInvocations());
        // 100 is what a newly registered user holds on the server.
        assertEquals("100", AppRun.post(me, 201).getString("rest_pt"));
    }

    @Test
    public void refusedPurchaseStaysUnconsumed() throws Exception {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tglPoint).performClick();
        WebView page = pointPage(activity);
        // pt999 is bought in the store, yet the checks below show the server grants nothing:
        // points stay 100 and the purchase stays owned.
        a_2.addTestPurchase(app, "pt999");
        pressPageButton(page, "pt999");
        // The page still reloads once, which marks the end of the flow.
        AppRun.waitUntil(() -> shadowOf(page).getReloadInvocations() == 1);
        assertEquals(1, owned().size());
        assertEquals("100", AppRun.post(me, 201).getString("rest_pt"));
    }

    @Test
    public void unconsumedPurchaseIsSentWhenPageOpens() throws Exception {
        // Owned before the app starts and never pressed on the page: opening the point tab alone
        // sends it, so 100 + 1000 = 1100.
        a_2.addTestPurchase(app, "pt1000");
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.tglPoint).performClick();
        AppRun.waitUntil(() -> "1100".equals(ProfileStore.ProfileDefaults.pt));
        AppRun.waitUntil(() -> owned().isEmpty());
        assertEquals("1100", AppRun.post(me, 201).getString("rest_pt"));
    }

    // ---- rules of the pop-up: info type 0 is text, 1 a web page ----

    @Test
    public void popUpShowsTextForType0AndPageForType1() {
        ConfirmDialog text = confirmDialog(popUp("<b>Hello</b> there", "0"));
        assertEquals(View.VISIBLE, text.getDialog().findViewById(R.id.sc_normal).getVisibility());
        assertEquals(View.GONE, text.getDialog().findViewById(R.id.webview).getVisibility());
        // The <b> markup is rendered, so the shown text has no tags.
        assertEquals("Hello there", ((TextView) text.getDialog().findViewById(R.id.txtInfoMessage)).getText().toString());

        ConfirmDialog web = confirmDialog(popUp("<html><body>Page</body></html>", "1"));
        WebView webView = web.getDialog().findViewById(R.id.webview);
        assertEquals(View.GONE, web.getDialog().findViewById(R.id.sc_normal).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Type 1 hands the message to the WebView as page data with a base URL, unchanged.
        assertEquals("<html><body>Page</body></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // a second pop-up made before the first one's dialog is: each shows its own text
        Intent first = new Intent(app, PopUpDialogActivity.class).putExtra("result_message", "First").putExtra("info_type", "0");
        // Only created, so its dialog is finished after a second pop-up is fully set up; each must
        // still show its own intent's message.
        org.robolectric.android.controller.ActivityController<PopUpDialogActivity> early =
                Robolectric.buildActivity(PopUpDialogActivity.class, first).create();
        ConfirmDialog second = confirmDialog(popUp("Second", "0"));
        ConfirmDialog firstDialog = confirmDialog(early.start().resume().visible().get());
        assertEquals("First", ((TextView) firstDialog.getDialog().findViewById(R.id.txtInfoMessage)).getText().toString());
        assertEquals("Second", ((TextView) second.getDialog().findViewById(R.id.txtInfoMessage)).getText().toString());
    }

    // ---- helpers ----

    /** Android would run the service MainActivity started; here the host creates it. */
    private ServiceController<PopUpMonitor> startedMonitor() {
        Intent started;
        Intent found = null;
        // Drains the whole started-service queue. The last PopUpMonitor intent found is used and
        // any others are dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (PopUpMonitor.class.getName().equals(started.getComponent().getClassName())) found = started;
        }
        assertNotNull("MainActivity starts the monitor", found);
        // startCommand(0, 1) delivers onStartCommand with flags 0 and start id 1 after create, as
        // the system would.
        return Robolectric.buildService(PopUpMonitor.class, found).create().startCommand(0, 1);
    }

    private Intent waitForPopUp(long timeoutMs) throws InterruptedException {
        // Waits in wall-clock time because the monitor polls from a timer thread. Each round idles
        // the main looper, then drains started activities and skips any that are not
        // PopUpDialogActivity.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (PopUpDialogActivity.class.getName().equals(next.getComponent().getClassName())) return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no pop-up");
    }

    private PopUpDialogActivity popUp(String message, String infoType) {
        Intent intent = new Intent(app, PopUpDialogActivity.class);
        intent.putExtra("result_message", message);
        intent.putExtra("info_type", infoType);
        // setup takes the activity through create, start, resume and visible, so its dialog
        // fragment has been committed.
        return Robolectric.buildActivity(PopUpDialogActivity.class, intent).setup().get();
    }

    private static ConfirmDialog confirmDialog(PopUpDialogActivity activity) {
        // Idles first so fragments committed during setup are attached, then returns the first
        // ConfirmDialog found.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) return (ConfirmDialog) f;
        }
        throw new AssertionError("no dialog");
    }

    private static WebView pointPage(MainActivity activity) {
        // Waits until the container shows WebViewFragment2; requireView throws if that fragment
        // has no view yet.
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebViewFragment2);
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return f.requireView().findViewById(R.id.webview);
    }

    /** The page's button calls the bridge, as WebView does, off the main thread. */
    private static void pressPageButton(WebView page, String productId) throws InterruptedException {
        // The shadow returns the object registered under jsinterface, the name the page's script
        // calls.
        ChatJavaScriptInterface bridge = (ChatJavaScriptInterface) shadowOf(page).getJavascriptInterface("jsinterface");
        Thread js = new Thread(() -> bridge.launchPurchaseFlow(productId));
        js.start();
        // join makes the bridge call finish first; work it posts to the main looper still needs
        // idling or AppRun.waitUntil.
        js.join();
    }

    /** The purchases the store account still owns, asked of the billing client as the app asks. */
    private List<Purchase> owned() {
        // Filled only inside the callback passed to client.e. The looper is idled before returning
        // so that callback can run, and the list is returned as it stands then.
        List<Purchase> out = new ArrayList<>();
        a_2 client = a_2.c(app).b().c((result, purchases) -> { }).a();
        client.f(new r0.b_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
            }

            @Override
            public void b() {
            }
        });
        client.e(r0.i_2.a().b("inapp").a(), (result, purchases) -> out.addAll(purchases));
        ShadowLooper.idleMainLooper();
        return out;
    }
}
