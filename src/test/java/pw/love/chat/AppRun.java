package pw.love.chat;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.chat.net.WebApiClient;
import pw.love.chat.cmn.ChatApplication;
import stubs.server.StubApiServer;

/**
 * What the job tests share: the API server replacement on this machine, a fresh device for the
 * app, requests made as another user's device would, and waiting for replies on the main looper.
 */
final class AppRun {
    /** The app's own setting names where its server is: the replacement is started there. */
    static final String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
    static final StubApiServer server = StubApiServer.start(java.net.URI.create(baseUrl).getPort());

    private AppRun() {
    }

    /**
     * Resets the server to its seed users and gives the app a device it has never seen, with the
     * client's reply cache as empty as in a fresh process.
     */
    static String newDevice() {
        server.reset();
        try {
            Field cache = WebApiClient.class.getDeclaredField("responseCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ChatApplication.bundleId = "dev-" + UUID.randomUUID();
        return ChatApplication.bundleId;
    }

    /** Posts a request as the given device would and returns the reply. */
    static JSONObject post(String device, int type, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder("bundle_id=").append(device)
                    .append("&package_name=pw.love.chat&platform_code=1");
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append('&').append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "api/" + type).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends one profile image of a registered device with 202 multipart, as its registration screen would. */
    static void uploadImage(String device, String part, byte[] image) {
        try {
            String b = "----b" + UUID.randomUUID();
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "api/202").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            try (OutputStream out = c.getOutputStream()) {
                String[] fields = {"bundle_id", device, "package_name", "pw.love.chat", "platform_code", "1"};
                for (int i = 0; i < fields.length; i += 2) {
                    out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                            + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + part
                        + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(image);
                out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            if (reply.getInt("result") != 0) fail("202 refused: " + reply);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a device with a plain profile, as its registration screen would. */
    static JSONObject register(String device, String name) {
        return post(device, 202, "name", name, "sex", "1", "birthday", "1990-04-01",
                "m_prefectures_id", "13", "m_citys_id", "131016", "self_introduction", "Hello");
    }

    /** Runs the main looper until the condition holds, while replies arrive from the server. */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Launches MainActivity and runs it through the 1 s splash until its first screen is up. */
    static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return activity;
    }

    /** The texts shown on screen, in view order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
