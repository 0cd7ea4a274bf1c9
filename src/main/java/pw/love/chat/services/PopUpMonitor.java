/*
 * Background Android service that polls a web API while a user id is set. Each start command
 * requests code 517 once, then arms a timer that requests 514 every minute after a 30-second
 * delay. Results return through onResult, which either refreshes the stored points or updates the
 * user list store and chains request 300 with type 1. When a response carries a non-empty message,
 * onResult opens a popup activity. The static instance field is set in onCreate and cleared on
 * destroy or early stop, and isRunning reads it.
 */
package pw.love.chat.services;

import app.chat.net.WebApiClient;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import store.UserListStore;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pw.love.chat.PopUpDialogActivity;
import pw.love.chat.cmn.ChatApplication;

import app.chat.data.ProfileStore.ProfileDefaults;

public class PopUpMonitor extends Service implements WebApiClient.ApiResultListener {

    private static PopUpMonitor instance = null;

    /**
     * Returns true only while instance is set; a NullPointerException from the check yields false.
     */
    public static boolean isRunning() {
        try {
            return instance != null && instance.isActive();
        } catch (NullPointerException e) {
            return false;
        }
    }

    private boolean isActive() {
        return true;
    }

    private WebApiClient webApi = null;
    Timer timer = null;
    final int monitorIntervalMs = 60 * 1000;
    final int initialDelayMs = 30 * 1000;

    @Override
    public void onResult(int requestCode, int methodResult, String msg, JSONObject jo) {

        try {
            switch (requestCode) {

                case 514:
                    // ポイントの更新
                    ProfileDefaults.pt = jo.getString("rest_pt");
                    if (msg == null || "".equals(msg)) return;
                    break;

                case 517:
                    // 受信内容をストアに反映し、type=1 で再要求する
                    UserListStore store = UserListStore.getInstance();
                    store.update(jo);

                    Bundle args = new Bundle();
                    args.putString("type", "1");
                    webApi.requestWithArgs(300, args, false, false);
                    break;

                default: break;
            }

            // A null or empty message means no popup. Otherwise jo must also contain info_type, or
            // getString throws and the catch below logs the failure.
            if (msg == null || "".equals(msg)) return;

            Intent intent = new Intent(PopUpMonitor.this, PopUpDialogActivity.class);
            intent.putExtra("result_message", msg);
            intent.putExtra("info_type", jo.getString("info_type"));

            // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK, since no caller
            // task exists.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFailure(int requestCode, int responseCode, String responseMessage) {
        Log.e("CHAT", "[Exception] onWebApiError.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("CHAT", "onCreate");
        webApi = new WebApiClient(this, this, ChatApplication.bundleId, ChatApplication.packageName, ChatApplication.platformCode);
        instance = this;
    }

    @Override
    public void onDestroy() {
        Log.i("CHAT", "onDestroy");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With an empty user id, the service stops itself and clears instance so isRunning reports
        // false; no request is sent.
        if ("".equals(ProfileDefaults.userPersonsId)) {
            stopSelf();
            instance = null;
            return START_STICKY;
        }

        // Recreated here because a sticky restart may call onStartCommand with webApi still unset.
        if (webApi == null) {
            webApi = new WebApiClient(this, this, ChatApplication.bundleId, ChatApplication.packageName, ChatApplication.platformCode);
        }
        webApi.request(517, false, false);

        // Cancelling the previous timer keeps repeated start commands from stacking parallel 514
        // polls.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // The first 514 request fires 30,000 ms after start, then every 60,000 ms at a fixed rate
        // on the timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                webApi.request(514, false, false); // 定期的にポイントを更新する
            }
        }, initialDelayMs, monitorIntervalMs);

        return START_STICKY;
    }
}
