package app.chat.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import pw.love.chat.R;

/**
 * Client of the app's web API. Each request is a POST to {api_base_url}api/{type} carrying the
 * caller's parameters plus bundle_id, package_name and platform_code. The reply is a JSON object:
 * result != 0 goes to onFailure(type, result, message), result 0 to onResult(type, status,
 * message, reply), and a transport failure or unreadable body to onFailure(type, -1, message).
 * Results always reach the listener on the main thread.
 * <p>
 * Successful replies are kept in a process-wide cache keyed by the type and the caller's
 * parameters; the useCache forms answer from it without a request when it holds the key.
 */
public class WebApiClient {

    public interface ApiResultListener {
        void onResult(int type, int status, String message, JSONObject data);

        void onFailure(int type, int code, String message);
    }

    private static final String TRANSPORT_ERROR = "通信エラーが発生しました";

    /** Read from R.string.api_base_url by the last Context constructor. */
    private static String baseUrl = "http://localhost:18089/";
    private static final Map<String, JSONObject> responseCache = new ConcurrentHashMap<>();
    private static final AtomicLong nextRequestId = new AtomicLong();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final ApiResultListener listener;
    private final String bundleId;
    private final String packageName;
    private final String platformCode;

    /** Cache key each type was last sent or looked up with; saveResponse stores under it. */
    private final Map<Integer, String> lastKeys = new ConcurrentHashMap<>();
    private final Map<Long, String> pendingKeys = new ConcurrentHashMap<>();
    private final Map<Long, AlertDialog> loadingDialogs = new HashMap<>();

    private final HttpUploadTask.ResultCallback callback = new HttpUploadTask.ResultCallback() {
        @Override
        public void onResult(long request, int type, int resultType, String response, boolean showLoading) {
            String key = pendingKeys.remove(request);
            if (showLoading) {
                AlertDialog dialog = loadingDialogs.remove(request);
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
            if (resultType != 0) {
                listener.onFailure(type, -1, TRANSPORT_ERROR);
                return;
            }
            JSONObject reply;
            try {
                reply = new JSONObject(response);
                reply.getInt("result");
            } catch (JSONException e) {
                listener.onFailure(type, -1, TRANSPORT_ERROR);
                return;
            }
            dispatch(type, key, reply);
        }
    };

    public WebApiClient(Context context, ApiResultListener listener, String bundleId, String packageName, String platformCode) {
        this.context = context;
        this.listener = listener;
        this.bundleId = bundleId;
        this.packageName = packageName;
        this.platformCode = platformCode;
        baseUrl = context.getString(R.string.api_base_url);
    }

    /** For executeSync only: no listener, the server address last read by a Context constructor. */
    public WebApiClient(String bundleId, String packageName, String platformCode) {
        this.context = null;
        this.listener = null;
        this.bundleId = bundleId;
        this.packageName = packageName;
        this.platformCode = platformCode;
    }

    public void sendRequest(int type) {
        sendRequestWithLoading(type, new Bundle(), false, false);
    }

    public void sendRequest(int type, Bundle params) {
        sendRequestWithLoading(type, params, false, false);
    }

    public void sendRequestWithBundle(int type, Bundle params) {
        sendRequestWithLoading(type, params, false, false);
    }

    public void send(int type, Bundle params) {
        sendRequestWithLoading(type, params, false, false);
    }

    public void request(int type) {
        sendRequestWithLoading(type, new Bundle(), false, false);
    }

    public void request(int type, Bundle params) {
        sendRequestWithLoading(type, params, false, false);
    }

    public void sendRequestNoBundle(int type, boolean useCache) {
        sendRequestWithLoading(type, new Bundle(), useCache, false);
    }

    public void request(int type, boolean useCache) {
        sendRequestWithLoading(type, new Bundle(), useCache, false);
    }

    public void sendRequestCached(int type, Bundle params, boolean useCache) {
        sendRequestWithLoading(type, params, useCache, false);
    }

    public void requestWithParams(int type, Bundle params, boolean useCache) {
        sendRequestWithLoading(type, params, useCache, false);
    }

    public void sendRequestWithLoadingFlag(int type, boolean useCache, boolean showLoading) {
        sendRequestWithLoading(type, new Bundle(), useCache, showLoading);
    }

    public void request(int type, boolean useCache, boolean showLoading) {
        sendRequestWithLoading(type, new Bundle(), useCache, showLoading);
    }

    public void requestWithArgs(int type, Bundle params, boolean useCache, boolean showLoading) {
        sendRequestWithLoading(type, params, useCache, showLoading);
    }

    /**
     * useCache: answer from the cache when it holds a reply for this type and these parameters,
     * without a request. showLoading: show a loading indicator over the activity until the reply.
     */
    public void sendRequestWithLoading(int type, Bundle params, boolean useCache, boolean showLoading) {
        enqueue(type, params, null, "", null, useCache, showLoading);
    }

    /** Multipart with several images; each files key is a file name such as "image.png". */
    public void upload(int type, Bundle params, Bundle files) {
        enqueue(type, params, files, "", null, false, false);
    }

    /** Multipart with one image under the part name "image"; without data a plain form. */
    public void uploadFile(int type, Bundle params, String fileName, byte[] fileData, boolean showLoading) {
        enqueue(type, params, null, fileName, fileData, false, showLoading);
    }

    public void enqueueRequest(int type, Bundle params, String fileName, byte[] fileData, boolean showLoading) {
        uploadFile(type, params, fileName, fileData, showLoading);
    }

    /**
     * Sends on the calling thread and returns the whole reply, or null on a transport failure, an
     * unreadable body or a result code other than 0.
     */
    public JSONObject executeSync(int type, Bundle params, String fileName, byte[] fileData) {
        try {
            String body = new HttpPostRequest((int) nextRequestId.incrementAndGet(), urlOf(type),
                    withIdentity(params), fileName, fileData).execute();
            JSONObject reply = new JSONObject(body);
            return reply.getInt("result") == 0 ? reply : null;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The cached reply for this type and these parameters, or null. */
    public JSONObject getCachedResponse(int type, Bundle params) {
        String key = cacheKey(type, params);
        lastKeys.put(type, key);
        return responseCache.get(key);
    }

    /** Stores a reply under the parameters this type was last sent or looked up with. */
    public void saveResponse(int type, JSONObject response) {
        String key = lastKeys.get(type);
        responseCache.put(key != null ? key : cacheKey(type, null), response);
    }

    public void storeResult(int type, JSONObject response) {
        saveResponse(type, response);
    }

    private void enqueue(final int type, Bundle params, Bundle images, String fileName, byte[] fileData,
                         boolean useCache, boolean showLoading) {
        final String key = cacheKey(type, params);
        lastKeys.put(type, key);
        if (useCache) {
            final JSONObject cached = responseCache.get(key);
            if (cached != null) {
                // Posted, so a cached reply arrives after the caller returns, like a sent one.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(type, null, cached);
                    }
                });
                return;
            }
        }

        long id = nextRequestId.incrementAndGet();
        HttpUploadTask task;
        if (images != null) {
            task = new HttpUploadTask(id, type, urlOf(type), withIdentity(params), images, callback, showLoading);
        } else {
            task = new HttpUploadTask(id, type, urlOf(type), withIdentity(params), fileName, fileData, callback, showLoading);
        }
        pendingKeys.put(id, key);
        if (showLoading && context instanceof Activity) {
            loadingDialogs.put(id, new AlertDialog.Builder(context)
                    .setView(R.layout.lovechat_layout_loading_dialog)
                    .setCancelable(false)
                    .show());
        }
        task.start();
    }

    /** The one place replies reach the listener; a fresh success (key set) is cached first. */
    private void dispatch(int type, String key, JSONObject reply) {
        int result = reply.optInt("result");
        String message = reply.optString("message", "");
        if (result != 0) {
            listener.onFailure(type, result, message);
            return;
        }
        if (key != null) responseCache.put(key, reply);
        listener.onResult(type, reply.optInt("status"), message, reply);
    }

    private String urlOf(int type) {
        return baseUrl + "api/" + type;
    }

    private Bundle withIdentity(Bundle params) {
        Bundle form = params == null ? new Bundle() : new Bundle(params);
        form.putString("bundle_id", bundleId);
        form.putString("package_name", packageName);
        form.putString("platform_code", platformCode);
        return form;
    }

    /** The type and the caller's parameters as the form sends them, sorted by name. */
    private static String cacheKey(int type, Bundle params) {
        StringBuilder key = new StringBuilder().append(type);
        if (params != null) {
            for (String name : new TreeSet<>(params.keySet())) {
                String value = params.getString(name);
                if (value == null) {
                    ArrayList<String> list = params.getStringArrayList(name);
                    if (list == null) continue;
                    value = String.join(",", list);
                }
                key.append('&').append(name).append('=').append(value);
            }
        }
        return key.toString();
    }
}
