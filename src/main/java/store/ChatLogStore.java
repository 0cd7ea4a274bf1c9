package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.chat.data.PushMessage;
import app.chat.net.WebApiClient;
import pw.love.chat.cmn.ChatApplication;

/**
 * One talk section as the server sends it (request 500 with "section" and "page", reply "list"
 * and "has_next"),
 * kept on the device in SharedPreferences. ChatHistoryStore, FavoriteDatabase and
 * TalkListRepository are its sections; each reports what it loads to one ChatDataListener.
 */
public abstract class ChatLogStore {

    public interface ChatDataListener {
        /**
         * @param clearList 1 when list is the whole section from its first page, 0 when list is a
         *                  further page to append
         */
        void onListLoaded(String section, List<PushMessage> list, int clearList);
    }

    static final String PREFS = "chat_store";

    /** The Bitmap field of PushMessage is never sent or kept. */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return c == Bitmap.class;
        }
    }).create();

    private final String section;
    /** null while closed; read back from the device on the next use. */
    private List<PushMessage> entries = null;
    private ChatDataListener listener = null;
    private boolean loaded = false;
    private boolean loading = false;
    private boolean lastPage = false;
    private int page = 1;
    /** Raised by each first-page request, so that a reply to an older one is dropped. */
    private int generation = 0;

    protected ChatLogStore(String section) {
        this.section = section;
    }

    public void setListener(ChatDataListener listener) {
        this.listener = listener;
    }

    /** True once a first page has come from the server. */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fetches the first page again; it replaces the list when it arrives. With clear, the
     * listener is given an empty list at once.
     */
    public synchronized void load(boolean clear) {
        if (clear && listener != null) {
            listener.onListLoaded(section, new ArrayList<PushMessage>(), 1);
        }
        request(1, ++generation);
    }

    /** Fetches the page after the last one loaded, unless one is on its way or none is left. */
    public synchronized void loadMore() {
        if (!loaded || loading || lastPage) {
            return;
        }
        request(page + 1, generation);
    }

    /** A push came: the first page is fetched again. */
    public void update() {
        load(false);
    }

    /** unread_count of the target's entry ("0": all read), or "" when the target isn't kept. */
    public synchronized String getUnreadFlag(String targetId) {
        PushMessage entry = find(targetId);
        return entry == null || entry.unreadCount == null ? "" : entry.unreadCount;
    }

    public synchronized boolean contains(String targetId) {
        return find(targetId) != null;
    }

    public synchronized void remove(String targetId) {
        List<PushMessage> kept = open();
        for (int i = kept.size() - 1; i >= 0; i--) {
            if (targetId != null && targetId.equals(kept.get(i).targetId)) {
                kept.remove(i);
            }
        }
        persist();
    }

    /**
     * After a send (reply of 504): the target's entry takes the sent text and moves to the top; a
     * target not kept yet gets a new entry from the reply, except target "0".
     */
    public synchronized void save(JSONObject reply, String text) {
        String targetId = reply.optString("target_id");
        List<PushMessage> kept = open();
        PushMessage entry = find(targetId);
        if (entry != null) {
            kept.remove(entry);
        } else {
            if ("".equals(targetId) || "0".equals(targetId)) {
                return;
            }
            entry = new PushMessage();
            entry.messageType = reply.optInt("message_type", 1);
            entry.targetId = targetId;
            entry.name = reply.optString("name");
            entry.age = reply.optString("age");
            entry.area = reply.optString("area");
            entry.pref = reply.optString("pref");
            entry.city = reply.optString("city");
            entry.sex = reply.optString("sex");
            entry.selfIntro = reply.optString("self_intro");
            entry.imageUrl = reply.optString("target_image_url");
            entry.unread = "";
            entry.unreadCount = "0";
            entry.infoType = "0";
            entry.attachedImage = "";
        }
        entry.message = text;
        entry.isMine = "1";
        entry.time = new SimpleDateFormat("HH時mm分", Locale.JAPAN).format(new Date());
        kept.add(0, entry);
        persist();
    }

    /** Writes the list to the device and lets it go; the next use reads it back. */
    public synchronized void close() {
        if (entries != null) {
            persist();
        }
        entries = null;
    }

    synchronized void add(PushMessage entry) {
        remove(entry.targetId);
        open().add(0, entry);
        persist();
    }

    private PushMessage find(String targetId) {
        for (PushMessage entry : open()) {
            if (targetId != null && targetId.equals(entry.targetId)) {
                return entry;
            }
        }
        return null;
    }

    private void request(final int pageNo, final int gen) {
        loading = true;
        Bundle params = new Bundle();
        params.putString("section", section);
        params.putString("page", String.valueOf(pageNo));
        new WebApiClient(ChatApplication.context, new WebApiClient.ApiResultListener() {
            @Override
            public void onResult(int type, int status, String message, JSONObject data) {
                received(gen, pageNo, data);
            }

            @Override
            public void onFailure(int type, int code, String message) {
                failed(gen, pageNo);
            }
        }, ChatApplication.bundleId, ChatApplication.packageName, ChatApplication.platformCode)
                .sendRequestWithBundle(500, params);
    }

    private synchronized void received(int gen, int pageNo, JSONObject data) {
        if (gen != generation) {
            return;
        }
        loading = false;
        JSONArray list = data.optJSONArray("list");
        List<PushMessage> got = list == null ? new ArrayList<PushMessage>()
                : GSON.<List<PushMessage>>fromJson(list.toString(), new TypeToken<List<PushMessage>>(){}.getType());
        List<PushMessage> kept = open();
        if (pageNo == 1) {
            kept.clear();
            loaded = true;
        }
        kept.addAll(got);
        page = pageNo;
        lastPage = got.isEmpty() || "0".equals(data.optString("has_next"));
        persist();
        if (listener != null) {
            listener.onListLoaded(section, pageNo == 1 ? new ArrayList<PushMessage>(kept) : got, pageNo == 1 ? 1 : 0);
        }
    }

    /** A first page that fails shows what the device keeps. */
    private synchronized void failed(int gen, int pageNo) {
        if (gen != generation) {
            return;
        }
        loading = false;
        if (pageNo == 1 && listener != null) {
            listener.onListLoaded(section, new ArrayList<PushMessage>(open()), 1);
        }
    }

    private List<PushMessage> open() {
        if (entries == null) {
            String json = prefs().getString("section_" + section, null);
            entries = json == null ? new ArrayList<PushMessage>()
                    : GSON.<List<PushMessage>>fromJson(json, new TypeToken<List<PushMessage>>(){}.getType());
        }
        return entries;
    }

    private void persist() {
        prefs().edit().putString("section_" + section, GSON.toJson(open())).apply();
    }

    static SharedPreferences prefs() {
        return ChatApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
