/*
 * Drives WebApiClient first against the shared server replacement at the app's configured address,
 * then against a local HttpServer. For that server, each test sets the status and body through
 * ownCode and ownReply, and it appends every request's path and body to sent. Replies are
 * delivered on the main looper, so Recorder idles that looper until the expected number of events
 * has arrived, keeping each event as text next to its data. setUp resets the replacement and
 * empties the client's static reply cache, and tearDown stops the local server and builds a client
 * again.
 */
package app.chat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubApiServer;

/**
 * WebApiClient: through the real client against the server replacement, then the reply, cache
 * and identity rules the screens rest on, against a server of the test's own that answers what
 * the test tells it and records what it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WebApiClientTest {

    /**
     * Every client a test builds reports to this one recorder, so events from all of them land in
     * a single ordered list.
     */
    private final Recorder listener = new Recorder();
    private HttpServer own;
    /**
     * Written from the server's handler thread and read from the test thread, hence a concurrent
     * list; each item is the request path, a space, then the body.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * volatile because the handler thread reads these values while the test changes them between
     * requests.
     */
    private volatile int ownCode = 200;
    private volatile String ownReply = "{\"result\":0}";

    @Before
    public void setUp() throws Exception {
        // started where the app's address setting points
        String address = RuntimeEnvironment.getApplication().getString(pw.love.chat.R.string.api_base_url);
        StubApiServer.start(URI.create(address).getPort()).reset();
        // The cache is a static map shared by every client, so without this a reply cached by an
        // earlier test could answer this one.
        cache().clear();
    }

    @After
    public void tearDown() {
        if (own != null) own.stop(0);
        client("reset");  // the address setting is read again
    }

    // ---- through the real client against the server replacement ----

    @Test
    public void registrationReachesOnResultWithItsData() {
        String device = newDevice();
        WebApiClient api = client(device);
        Bundle form = profileForm("Aki");
        // The registration fields go with an empty file name and no bytes, so only the form is
        // sent.
        api.uploadFile(202, form, "", null, false);
        JSONObject reply = listener.next(202);
        assertEquals(0, reply.optInt("status"));
        assertEquals("Aki", reply.optString("name"));
        String personId = reply.optString("u_persons_id");
        assertTrue(personId.length() > 0);

        // The same device asking for its profile must get back the u_persons_id just issued, so
        // the registration is tied to this device.
        api.sendRequest(201);
        assertEquals(personId, listener.next(201).optString("u_persons_id"));
    }

    @Test
    public void unknownDeviceReachesOnFailureWith11() {
        client(newDevice()).sendRequestNoBundle(201, false);
        // Only the prefix is checked, because the message text comes from the server replacement.
        assertTrue(listener.nextEvent().startsWith("failure 201 11 "));
    }

    @Test
    public void cachedReplyIsServedWithoutARequest() {
        String device = newDevice();
        WebApiClient api = client(device);
        // register uses its own client and type 202, so only the server's data changes; this first
        // cached call has nothing stored yet and goes to the server.
        register(device, "Before");
        api.sendRequestNoBundle(201, true);
        assertEquals("Before", listener.next(201).optString("name"));

        register(device, "After");
        api.sendRequestNoBundle(201, true);
        assertEquals("the server holds After, the cache Before", "Before", listener.next(201).optString("name"));
        api.sendRequestNoBundle(201, false);
        assertEquals("After", listener.next(201).optString("name"));
    }

    // ---- rules ----

    @Test
    public void resultCodesGoToOnFailureAndStatusesToOnResult() throws Exception {
        WebApiClient api = ownClient();
        // A nonzero result wins over status: it goes to onFailure with the result as the code,
        // even though status is 0.
        ownReply = "{\"result\":11,\"status\":0,\"message\":\"not registered\"}";
        api.sendRequest(201);
        assertEquals("failure 201 11 not registered", listener.nextEvent());
        ownReply = "{\"result\":14,\"status\":0,\"message\":\"points\"}";
        api.sendRequest(305);
        assertEquals("failure 305 14 points", listener.nextEvent());
        // With result 0, status and message go to onResult; this is the third event of the test,
        // index 2 in data, and its fields sit at the top level of the reply.
        ownReply = "{\"result\":0,\"status\":1,\"message\":\"update\",\"rest_pt\":\"40\"}";
        api.sendRequest(305);
        assertEquals("result 305 1 update", listener.nextEvent());
        assertEquals("data at the top level", "40", listener.data.get(2).optString("rest_pt"));
        ownReply = "{\"result\":0,\"status\":2,\"message\":\"stop\"}";
        api.sendRequest(514);
        assertEquals("result 514 2 stop", listener.nextEvent());
        // The flag is never reset within a test, so checking it last covers every callback of this
        // test.
        assertTrue("delivered on the main thread", listener.onMainThread);
    }

    @Test
    public void transportFailuresGoToOnFailureWithMinusOne() throws Exception {
        WebApiClient api = ownClient();
        // An HTTP 500 reaches onFailure as -1, and executeSync returns null instead of throwing.
        ownCode = 500;
        api.sendRequest(201);
        assertTrue(listener.nextEvent().startsWith("failure 201 -1"));
        assertNull(api.executeSync(201, new Bundle(), "", null));
        ownCode = 200;
        // A 200 whose body is not JSON is treated the same way as a bad status.
        ownReply = "<html>not json</html>";
        api.sendRequest(201);
        assertTrue(listener.nextEvent().startsWith("failure 201 -1"));
        assertNull(api.executeSync(201, new Bundle(), "", null));
        ownReply = "{\"result\":3,\"message\":\"bad\"}";
        assertNull("a result code is no reply either", api.executeSync(300, new Bundle(), "", null));
        ownReply = "{\"result\":0,\"list\":[]}";
        // Only result 0 makes executeSync return the parsed reply; here its empty list has length
        // 0.
        assertEquals(0, api.executeSync(300, new Bundle(), "", null).getJSONArray("list").length());
    }

    @Test
    public void cacheIsKeyedByTypeAndParameters() throws Exception {
        // The count in sent traces the cache: 1 after the first call, still 1 after the cached
        // repeat, 2 for other parameters, 3 for another type, 4 when useCache is false, then 6
        // after two failing calls.
        WebApiClient api = ownClient();
        ownReply = "{\"result\":0,\"n\":1}";
        api.sendRequestCached(501, params("target_id", "1001"), true);
        listener.next(501);
        ownReply = "{\"result\":0,\"n\":2}";
        api.sendRequestCached(501, params("target_id", "1001"), true);
        assertEquals("same type and parameters: from the cache", 1, listener.next(501).optInt("n"));
        assertEquals(1, sent.size());
        api.sendRequestCached(501, params("target_id", "1002"), true);
        assertEquals("other parameters", 2, listener.next(501).optInt("n"));
        // Type 307 with the same parameters misses the 501 entry, so the cache key includes the
        // type.
        api.sendRequestCached(307, params("target_id", "1001"), true);
        assertEquals("other type", 2, listener.next(307).optInt("n"));
        api.sendRequestCached(501, params("target_id", "1001"), false);
        assertEquals("useCache false always asks", 2, listener.next(501).optInt("n"));
        assertEquals(4, sent.size());
        ownReply = "{\"result\":14,\"message\":\"short\"}";
        // A failure stores nothing, so the identical second call goes to the server again and
        // fails the same way.
        api.sendRequestCached(308, new Bundle(), true);
        assertEquals("failure 308 14 short", listener.nextEvent());
        api.sendRequestCached(308, new Bundle(), true);
        assertEquals("failure 308 14 short", listener.nextEvent());
        assertEquals("failures are not cached", 6, sent.size());
    }

    @Test
    public void saveResponseStoresUnderTheLastParametersOfItsType() throws Exception {
        WebApiClient api = ownClient();
        // These are the parameters that saveResponse later stores under, even though a 504 with
        // other parameters comes in between.
        Bundle room = params("message_type", "1", "target_id", "1001");
        ownReply = "{\"result\":0,\"list\":[\"old\"]}";
        api.sendRequestCached(501, room, false);
        listener.next(501);
        api.sendRequest(504, params("target_id", "1001", "message", "hi"));
        listener.next(504);

        JSONObject after = new JSONObject("{\"result\":0,\"list\":[\"old\",\"hi\"]}");
        // saveResponse takes no parameters; the assertions show that it reuses those of the last
        // 501 request.
        api.saveResponse(501, after);
        assertSame(after, api.getCachedResponse(501, room));
        api.sendRequestCached(501, room, true);
        // The stored object itself is delivered, not a copy, and sent stays at 2: one 501 and one
        // 504.
        assertSame(after, listener.next(501));
        assertEquals(2, sent.size());
    }

    @Test
    public void everyBodyFormCarriesTheIdentity() throws Exception {
        WebApiClient api = ownClient();
        // The four calls cover, in the order own[] follows, a plain form, a multipart upload with
        // named files, a single multipart file and a synchronous request.
        api.sendRequest(401, params("sex", "2", "keyword", "a b"));
        listener.nextEvent();
        Bundle files = new Bundle();
        files.putByteArray("sub1.png", new byte[]{1, 2});
        api.upload(202, params("name", "N"), files);
        listener.nextEvent();
        api.uploadFile(504, params("message", "m"), "image.jpg", new byte[]{3}, false);
        listener.nextEvent();
        api.executeSync(300, params("type", "1"), "", null);

        assertEquals(4, sent.size());
        // For the plain form a key=value pair is checked; for multipart bodies only the field
        // name, because the value sits on a later line of the part.
        String[] own = {"sex=2", "name", "message", "type=1"};
        for (int i = 0; i < sent.size(); i++) {
            String body = sent.get(i);
            assertTrue(body, body.contains("dev-own"));
            assertTrue(body, body.contains("pw.love.chat"));
            assertTrue(body, body.contains("bundle_id") && body.contains("package_name") && body.contains("platform_code"));
            assertTrue(body, body.contains(own[i]));
        }
        // Form encoding turns the space in "a b" into "+", and the request type becomes the last
        // segment of the path.
        assertTrue(sent.get(0), sent.get(0).startsWith("/api/401 ") && sent.get(0).contains("keyword=a+b"));
        // The part name is the file key without its extension: "sub1.png" gives the name "sub1".
        assertTrue(sent.get(1).contains("name=\"sub1\"; filename=\"sub1.png\""));
        assertTrue(sent.get(2).contains("name=\"image\"; filename=\"image.jpg\""));
    }

    // ---- helpers ----

    private WebApiClient client(String device) {
        return new WebApiClient(RuntimeEnvironment.getApplication(), listener, device, "pw.love.chat", "1");
    }

    /** A client talking to the test's own server (the address is the one setting, read at construction). */
    private WebApiClient ownClient() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // address.
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            // The request is recorded before the reply is sent, so sent.size() counts the requests
            // the server actually received.
            sent.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ownReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ownCode, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        own.start();
        WebApiClient api = client("dev-own");
        // The address is set after construction, because construction reads the setting and would
        // overwrite an earlier change.
        setBaseUrl("http://localhost:" + own.getAddress().getPort() + "/");
        return api;
    }

    private static void setBaseUrl(String url) throws Exception {
        Field f = WebApiClient.class.getDeclaredField("baseUrl");
        f.setAccessible(true);
        f.set(null, url);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> cache() throws Exception {
        Field f = WebApiClient.class.getDeclaredField("responseCache");
        f.setAccessible(true);
        return (Map<String, JSONObject>) f.get(null);
    }

    private static String newDevice() {
        return "dev-" + UUID.randomUUID();
    }

    private static Bundle params(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    private static Bundle profileForm(String name) {
        return params("name", name, "sex", "1", "birthday", "1990-04-01", "m_prefectures_id", "13",
                "m_citys_id", "131016", "self_introduction", "Hello");
    }

    /** Registers or updates the device's profile as its registration screen would, synchronously. */
    private static void register(String device, String name) {
        // This client is built without the test's recorder, so the registration reply reaches only
        // this helper.
        JSONObject reply = new WebApiClient(device, "pw.love.chat", "1").executeSync(202, profileForm(name), "", null);
        assertEquals(name, reply.optString("name"));
    }

    /** Records what reaches the listener. */
    private static final class Recorder implements WebApiClient.ApiResultListener {
        final List<String> events = new ArrayList<>();
        final List<JSONObject> data = new ArrayList<>();
        boolean onMainThread = true;

        @Override
        public void onResult(int type, int status, String message, JSONObject reply) {
            // &= keeps a false once set: a single callback off the main thread is enough to fail
            // the check.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(("result " + type + " " + status + " " + message).trim());
            data.add(reply);
        }

        @Override
        public void onFailure(int type, int code, String message) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(("failure " + type + " " + code + " " + message).trim());
            // null keeps data aligned with events, so data.get(i) always belongs to events.get(i).
            data.add(null);
        }

        /** Runs the main looper until n events have arrived. */
        List<String> await(int n) {
            long end = System.currentTimeMillis() + 10_000;
            while (events.size() < n) {
                // Ten seconds in all; the failure message lists what did arrive.
                if (System.currentTimeMillis() > end) fail("timed out waiting; got " + events);
                // Posted replies run only when the main looper is idled; the short sleep gives the
                // network threads time to deliver.
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return events;
        }

        String nextEvent() {
            // The index is read after await returns, so the result is the latest recorded event,
            // which is the awaited one when events arrive one at a time.
            return await(events.size() + 1).get(events.size() - 1);
        }

        /** The data of the next event, which must be a result of this type. */
        JSONObject next(int type) {
            String event = nextEvent();
            // Fails and shows the event text when the next event is a failure or belongs to
            // another type.
            assertTrue(event, event.startsWith("result " + type + " "));
            return data.get(data.size() - 1);
        }
    }
}
