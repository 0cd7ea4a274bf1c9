/*
 * Handles Firebase messages and token refreshes for the chat app. A data message whose is_notify
 * is "1" posts a notification that opens MainActivity. The chat history, favourites and talk list
 * stores are then updated and the app's listeners dispatched. A new token is stored in
 * ProfileStore and sent with request 202, adding GPS when known. The reply is parsed back into
 * ProfileStore and listeners are dispatched again. The web client is created in onCreate, which
 * must run before onNewToken uses it.
 */
package pw.love.chat.fcm;

import app.chat.net.WebApiClient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import store.FavoriteDatabase;
import store.ChatHistoryStore;
import store.TalkListRepository;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import pw.love.chat.MainActivity;
import pw.love.chat.R;
import pw.love.chat.cmn.ChatApplication;

import app.chat.data.ProfileStore;

public class FcmListenerService extends FirebaseMessagingService implements WebApiClient.ApiResultListener {

    private static final String TAG = "FcmListenerService";

    private WebApiClient webApi = null;

    private void showNotification(String name, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already at the top of its task gets the
        // intent through onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message", message);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent. Its "message" extra is replaced by the newest push. From API 31 a
        // PendingIntent must say whether it is mutable; this one is immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating a channel with an existing id does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("my_channel_id_01","My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms and vibrates 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
          // The fixed id 0 makes each push replace the previous notification instead of stacking.
          // The push title appears only as the expanded title, above the message.
          notificationManager.notify(0, new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01")
                                .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(name).bigText(message))
                                .setContentIntent(pendingIntent)
                                .build()
        );

        // The stores are asked to update before listeners are dispatched, so listeners run after
        // the updates are requested.
        ChatHistoryStore.getInstance().update();
        FavoriteDatabase.getInstance().update();
        TalkListRepository.getInstance().update();

        ChatApplication.dispatchListeners();
    }

    @Override
    public void onResult(int reqId, int status, String message, JSONObject json) {
        // Only request 202, the token registration sent from onNewToken, is handled. A parse error
        // is logged and skips the listener dispatch.
        if (reqId == 202) {
            try {
                ProfileStore.parseProfile(json);
                ChatApplication.dispatchListeners();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CHAT", "[Exception] onWebApiSuccess.");
            }
        }
    }

    @Override
    public void onFailure(int reqId, int code, String message) {
        // Failures are only logged; the token is not resent here.
        Log.e("CHAT", "[Exception] onWebApiError.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // The service passes itself as both the context and the result listener, so replies come
        // back to onResult and onFailure.
        webApi = new WebApiClient(this, this,
                 ChatApplication.bundleId,
                 ChatApplication.packageName,
                 ChatApplication.platformCode
        );
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        // All four keys must be present, because a missing key returns null and toString then
        // throws.
        String type = data.get("type").toString();
        String notify = data.get("is_notify").toString();
        String title = data.get("title").toString();
        String body = data.get("message").toString();

        // Only the exact string "1" shows a notification; any other value skips it and the store
        // refresh in showNotification.
        if ("1".equals(notify)) {
            showNotification(title, body);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("NEW_TOKEN", "token refreshed");

        Bundle param = new Bundle();
        // A coordinate of exactly 0.0 is treated as unknown, so GPS is sent only when both values
        // are nonzero.
        if (0.0 != ProfileStore.latitude && 0.0 != ProfileStore.longitude) {
            param.putString("gps_latitude", String.valueOf(ProfileStore.latitude));
            param.putString("gps_longitude", String.valueOf(ProfileStore.longitude));
        }

        // The token is stored before the request is made, so ProfileStore holds it even if the
        // upload fails.
        ProfileStore.deviceToken = token;
        param.putString("push_notification_id", token);

        webApi.sendRequestWithLoading(202, param, false, false);
    }
}
