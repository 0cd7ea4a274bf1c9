/*
 * Sets up process-wide static state in onCreate: the app context, a device identifier, package and
 * version data, a Volley request queue, and Adjust tracking. Adjust's pause and resume are tied to
 * every activity's lifecycle. A static list of ChatListener objects is kept, and dispatchListeners
 * notifies each of them. The static fields keep their initial values until onCreate runs.
 */
package pw.love.chat.cmn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import app.ui.BitmapLruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import common.AdjustEventTokens;
import common.ChatListener;
import common.DeviceIds;

public class ChatApplication extends Application {
    /**
     * A copy-on-write list, so dispatchListeners iterates a snapshot, and listeners may add or
     * remove themselves during notifyChanged without a ConcurrentModificationException.
     */
    private static List<ChatListener> callbacks = new CopyOnWriteArrayList<ChatListener>();
    /** The application context, for the stores (store.*) that no screen hands one. */
    public static Context context = null;
    public static String bundleId = "";
    public static String packageName = "";
    public static String platformCode = "1";
    public static int versionCode = 0;
    public static String versionName = "";
    public static RequestQueue requestQueue = null;
    /**
     * Created when the class loads, unlike requestQueue, which stays null until onCreate.
     */
    public static BitmapLruCache imageCache = new BitmapLruCache();

    public static void addListener(ChatListener listener) {
        callbacks.add(listener);
    }

    public static void dispatchListeners() {
        for (ChatListener listener : callbacks) {
            listener.notifyChanged();
        }
    }

    public static void removeListener(ChatListener listener) {
        callbacks.remove(listener);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        // BundleID 読み込み
        if (new File(getFilesDir(), "BUNDLE_ID").exists()) {
            bundleId = DeviceIds.getDeviceId(getApplicationContext());
        } else {
            bundleId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        packageName = this.getPackageName();
        platformCode = "1";

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // キーハッシュ取得用
        try {
            // If this lookup fails, versionCode and versionName keep 0 and the empty string, since
            // both catch blocks do nothing.
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionCode = info.versionCode;
            versionName = info.versionName;
            // The SHA digest of each signing certificate is logged Base64-encoded at error level.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {
        }
        try {
            // Loads and initializes AsyncTask on the thread running onCreate; a missing class is
            // ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        String appToken = AdjustEventTokens.appToken;
        String environment = AdjustEventTokens.environment;
        AdjustConfig adjustConfig = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(adjustConfig);
        // Registered once for the process; only the pause and resume callbacks forward to Adjust,
        // and the rest do nothing.
        registerActivityLifecycleCallbacks(new ApplicationLifecycleCallbacks());
        super.onCreate();
    }

    private static final class ApplicationLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(final Activity activity, final Bundle bundle) { }

        @Override
        public void onActivityPaused(final Activity activity) { Adjust.onPause(); }

        @Override
        public void onActivityResumed(final Activity activity) { Adjust.onResume(); }

        @Override
        public void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) { }

        @Override
        public void onActivityDestroyed(final Activity activity) { }

        @Override
        public void onActivityStarted(final Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) { }
    }
}
