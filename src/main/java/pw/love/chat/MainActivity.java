/*
 * Hosts the main screen. It starts with a splash and sends request 201 after one second, and
 * WebApiClient reports results to onResult and failures to onFailure. A successful 201 stores the
 * profile, fetches the push token and registers it with request 202, requests 102 and 101, builds
 * the five footer tabs and removes the splash. Failure code 11 instead shows
 * RegisterAgreementFragment, and codes 1 and 2 show blocking dialogs. Tabs swap fragments in
 * R.id.container through showFragment, which clears the back stack first. Lifecycle callbacks
 * start and stop the location tracker and the PopUpMonitor service, and close three stores on
 * stop.
 */
package pw.love.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import app.chat.net.WebApiClient;
import billing.BillingManager;
import app.chat.settings.ProfileImageCache;
import app.chat.data.ProfileStore;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.services.PopUpMonitor;
import store.ChatHistoryStore;
import store.FavoriteDatabase;
import store.TalkListRepository;

public class MainActivity extends AppCompatActivity implements WebApiClient.ApiResultListener {
    public static ToggleButton tabTalk;
    private WebApiClient apiClient;

    /**
     * Created in onResume only when null, and stopped and set back to null in onPause, so at most
     * one tracker exists per resumed period.
     */
    public LocationTracker locationTracker = null;

    /**
     * Base class for the talk tab's listener, which reads the static menuType (initially "0") into
     * the TalkListFragment arguments. Its own onClick does nothing, so subclasses supply the
     * behaviour.
     */
    public static class MenuTypeListener implements View.OnClickListener {
        static String menuType = "0";
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Checks only the toggle whose id matches the clicked view and unchecks the other four, so the
     * tabs act as a radio group. A view with none of these ids leaves all five unchecked.
     */
    private void selectTab(View v, ToggleButton homeTab, ToggleButton searchTab
            , ToggleButton talkTab, ToggleButton testTab, ToggleButton pointTab) {
        int id = v.getId();

        homeTab.setChecked(id == R.id.tglHome);
        searchTab.setChecked(id == R.id.tglSearch);
        talkTab.setChecked(id == R.id.tglTalk);
        testTab.setChecked(id == R.id.tglTest);
        pointTab.setChecked(id == R.id.tglPoint);
    }

    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued rather
        // than run at once.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Asks Firebase for the current token asynchronously, and handleToken runs when the task
     * completes. The 201 success path passes true so the token is sent to the server; the code-11
     * path passes false so it is only stored.
     */
    public void requestPushToken(final boolean registerProfile) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleToken(registerProfile, task));
    }

    private void handleToken(boolean registerProfile, Task<String> task) {
        // On failure ProfileStore.deviceToken keeps its previous value and nothing is sent.
        if (!task.isSuccessful()) {
            Log.w("FIREBASE", "getInstanceId failed.", task.getException());
            return;
        }

        // get new instanceID token
        String token = "";
        // A null result leaves the token as the empty string, which sendPushToken then declines to
        // send.
        if (task.getResult() != null) { token = task.getResult(); }
        ProfileStore.deviceToken = token;

        // post the token to server
        if (registerProfile) {
            sendPushToken(token);
        }

        // print recent token
        Log.i("FIREBASE", "[CALLBACK] Token = " + token);

    }

    private void sendPushToken(final String token) {
        // With an empty token no request 202 is made, so the server never receives an empty
        // push_notification_id.
        if ("".equals(token)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("push_notification_id", token);
        apiClient.sendRequestWithBundle(202, bundle);
    }

    /**
     * True shows the splash drawable as the background and hides the top and footer menus. False
     * removes the drawable, paints the background white and shows both menus.
     */
    public void setSplashMode(boolean showSplash) {
        final RelativeLayout base_layout = findViewById(R.id.base_layout);
        if (showSplash) {
            base_layout.setBackgroundResource(R.drawable.img_splash);
        } else {
            base_layout.setBackgroundResource(0);
            base_layout.setBackground(null);
            base_layout.setBackgroundColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.white));
        }

        findViewById(R.id.llTopMenu).setVisibility(showSplash ? View.GONE : View.VISIBLE);
        findViewById(R.id.llFooterMenu).setVisibility(showSplash ? View.GONE : View.VISIBLE);
    }


    public ToggleButton tabHome;
    public ToggleButton tabTest;

    /**
     * Called after a successful 201 and from onRegistCompleted. Each tab builds a new fragment and
     * shows it without adding a back stack entry. The final performClick runs the talk listener,
     * so the talk tab ends up checked and TalkListFragment is shown.
     */
    public void setupTabs() {
        findViewById(R.id.imgAllowLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops one back stack entry; with an empty stack this does nothing.
                getSupportFragmentManager().popBackStack();
            }
        });

        tabHome = findViewById(R.id.tglHome);
        final ToggleButton tabSearch = findViewById(R.id.tglSearch);
        tabTalk = findViewById(R.id.tglTalk);
        tabTest = findViewById(R.id.tglTest);
        final ToggleButton tabPoint = findViewById(R.id.tglPoint);

        tabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, tabHome, tabSearch, tabTalk, tabTest, tabPoint);
                showFragment(new MyPageFragment(), false);
            }
        });

        tabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, tabHome, tabSearch, tabTalk, tabTest, tabPoint);
                showFragment(new NearbyUsersFragment(), false);
            }
        });

        tabTalk.setOnClickListener(new MenuTypeListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, tabHome, tabSearch, tabTalk, tabTest, tabPoint);
                Fragment fragment = new TalkListFragment();

                Bundle bundle = new Bundle();
                // menu_type comes from the static MenuTypeListener.menuType, and is_cache_read is
                // always true when opened from this tab.
                bundle.putString("menu_type", menuType);
                bundle.putBoolean("is_cache_read", true);
                fragment.setArguments(bundle);
                showFragment(fragment, false);
            }
        });

        tabTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, tabHome, tabSearch, tabTalk, tabTest, tabPoint);
                showFragment(new ChatStartFragment(), false);
            }
        });

        tabPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, tabHome, tabSearch, tabTalk, tabTest, tabPoint);
                showFragment(new WebViewFragment2(), false);
            }
        });
        // make sure the popup monitor is started
        if(!PopUpMonitor.isRunning()) {
            // onStop stops this service and onResume starts it again, so the monitor runs only
            // between resume and stop.
            Intent intent = new Intent(this, PopUpMonitor.class);
            startService(intent);
        }

        // the first menu is always talk
        tabTalk.performClick();
    }

    /**
     * Called by RegistFragment once 202 has registered this device: the registration screens
     * give way to the main tabs.
     */
    public void onRegistCompleted() {
        // The splash is not touched here because the code-11 branch of onFailure already turned it
        // off before showing the registration screens.
        setupTabs();
    }

    /**
     * Skips the request when a fragment tagged with this fragment's toString() is already
     * registered. Only the replace branch sets that tag; the first add into an empty container
     * uses no tag.
     */
    public void showFragment(Fragment fragment, boolean addToBackstack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(fragment.toString()) != null) {
                return;
            }

            // if fragment hasn't been added yet, add it and show it.
            clearBackStack();
            FragmentTransaction ft = fm.beginTransaction();
            // An empty container takes a plain add; otherwise the current fragment is replaced and
            // the new one is tagged for the lookup above.
            if (fm.findFragmentById(R.id.container) == null) {
                ft.add(R.id.container, fragment);
            } else {
                ft.replace(R.id.container, fragment, fragment.toString());
            }
            // Every call in this class passes false, so these screens leave the back stack empty
            // and the back key reaches the exit dialog in onKeyDown.
            if (addToBackstack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }catch (Exception e){
            // Any exception from the transaction, such as a commit after the state has been saved,
            // is only printed, and the screen stays unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int requestType, int resultCode, String resultMessage, JSONObject data) {
        switch (requestType) {
            case 101:
                try {
                    ProfileStore.parsePrefList(data);
                 } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            case 102:
                try {
                    ProfileStore.parseMasterList(data);
                 } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            case 201:
                try {
                    // parse member data
                    ProfileStore.parseProfile(data);
                    requestPushToken(true);
                    ProfileImageCache.getInstance().loadSubImages(data);
                    // Both list requests pass true, and their results come back through cases 102
                    // and 101 above.
                    this.apiClient.sendRequestNoBundle(102, true);
                    this.apiClient.sendRequestNoBundle(101, true);
                    ProfileStore.hasNewMessage = true;
                    setupTabs();
                    setSplashMode(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onFailure(int requestType, int errorCode, String errorMessage) {
        try {
            switch (errorCode) {
                case 1:
                    // The alert's button opens the update page and ends the app.
                    DialogInterface.OnClickListener forceUpdate = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog cannot be cancelled, so its only way out opens
                            // ProfileStore.updateUrl in a viewer and finishes the activity.
                            Uri uri = Uri.parse(ProfileStore.updateUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            finish();
                        }
                    };
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_message_force_update))
                            .setPositiveButton("閉じる", forceUpdate).setCancelable(false).show();
                    break;
                case 2:
                    // The alert's button ends the app unless this account may go on.
                    DialogInterface.OnClickListener forceStop = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A limit of -1 keeps trailing empty entries. For example, with
                            // "12,34" and user id "34", contains becomes true and the activity
                            // finishes; with id "56", only the dialog closes.
                            String[] ids = ProfileStore.forceStopUserIds.split(",", -1);

                            boolean contains = false;
                            for (String id : ids) {
                                if (id.equals(ProfileStore.ProfileDefaults.userPersonsId)) {
                                    contains = true;
                                    break;
                                }
                            }
                            // An empty user id also ends the activity, whether or not the list
                            // contains it.
                            if(ProfileStore.ProfileDefaults.userPersonsId.isEmpty() || contains) {
                                finish();
                            }
                        }
                    };
                    new AlertDialog.Builder(this).setMessage(errorMessage)
                            .setPositiveButton("閉じる", forceStop).setCancelable(false).show();
                    break;
                case 11:
                    // The user is not yet registered, so setupTabs is not run. The lists are still
                    // fetched, the back arrow is wired here, and the push token is stored but not
                    // sent.
                    apiClient.sendRequestNoBundle(102, true);
                    apiClient.sendRequestNoBundle(101, true);
                    setSplashMode(false);
                    findViewById(R.id.imgAllowLeft).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSupportFragmentManager().popBackStack();
                        }
                    });
                    requestPushToken(false);
                    showFragment(new RegisterAgreementFragment(), false);
                    break;
                default:
                    // treat as Toast
                    if (errorMessage.isEmpty()) {
                        break;
                    }
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiError.");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, since window features cannot
        // change once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE makes the system treat the window as secure, which blocks screenshots and
        // display on non-secure screens.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.lovechat_activity_main);

        setSplashMode(true);

        // Passing this as the listener routes every request's outcome into onResult or onFailure.
        apiClient = new WebApiClient(getApplicationContext(),
                this
                , ChatApplication.bundleId
                , ChatApplication.packageName
                , ChatApplication.platformCode);

        // load the app config after a short delay while the splash screen is shown
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The outcome of 201 decides the next screen: success builds the tabs, and failure
                // code 11 shows the registration flow.
                apiClient.sendRequest(201);
            }
        }, 1000);

        // initialize billing
        BillingManager.getInstance().connect(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The dialog appears only when the back stack is empty, and super is skipped in that case,
        // so only the dialog's buttons decide whether the activity ends.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.dialog_app_finish))
                    .setPositiveButton(getString(R.string.dialog_btn_end),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.dialog_btn_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setCancelable(true)
                    .show();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() calls see the newest one rather than
        // the launch intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (locationTracker != null) {
                // Dropping the tracker lets onResume create a fresh one on the next resume.
                locationTracker.stopLocating();
                locationTracker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (locationTracker == null) {
                locationTracker = new LocationTracker(this);
                // Without permission the tracker is kept but never started, and it is not retried
                // until the next pause clears it.
                if (locationTracker.hasLocationPermission()) {
                    locationTracker.startLocating();
                }
            }
            if(!PopUpMonitor.isRunning()) {
                Intent intent = new Intent(this, PopUpMonitor.class);
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes the three store singletons on every stop, even when the activity will come back.
        ChatHistoryStore.getInstance().close();
        FavoriteDatabase.getInstance().close();
        TalkListRepository.getInstance().close();
        if(PopUpMonitor.isRunning()) {
            Intent intent = new Intent(this, PopUpMonitor.class);
            stopService(intent);
        }
    }


}
