/*
 * Caches ChatUser records in a singleton map keyed by u_persons_id. The constructor takes the
 * semaphore's only permit and starts a thread that fetches list type 3 with request 300. That
 * thread parses the reply into the map and then releases the permit. hasPerson first waits for
 * that release through awaitLoaded. clear and onListResponse do not wait.
 */
package app.chat.settings;

import android.os.Bundle;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.data.ChatUser;
import app.chat.net.WebApiClient;
import pw.love.chat.cmn.ChatApplication;

public class PersonCache {
    private final HashMap<String, ChatUser> persons;
    /**
     * Has one permit, held from construction until fetchList finishes. If starting the thread
     * fails, the catch releases it, so awaitLoaded does not block forever.
     */
    private final Semaphore loadLock;
    private static final PersonCache instance = new PersonCache();

    private PersonCache() {
        persons = new HashMap<>();
        loadLock = new Semaphore(1);
        try {
            loadLock.acquire();
            WebApiClient client = new WebApiClient(ChatApplication.bundleId,ChatApplication.packageName,ChatApplication.platformCode);
            Thread thread = new Thread(() -> fetchList(client));
            thread.start();
        }catch(Exception exception) {
            exception.printStackTrace();
            loadLock.release();
        }
    }

    public static PersonCache getInstance() {
        return instance;
    }

    private void fetchList(WebApiClient client) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "3");
        // Runs on the background thread. A null response leaves the map empty.
        JSONObject response = client.executeSync(300, bundle, "", null);
        onListResponse(response);
        // onListResponse catches its own exceptions, so the permit is released even after a failed
        // parse.
        loadLock.release();
    }

    private void putPerson(String personsId, ChatUser chatUser) {
        persons.put(personsId, chatUser);
    }

    private void parsePersons(JSONArray jsonArray) throws JSONException {
        // The map is emptied before parsing. A later entry with the same u_persons_id replaces an
        // earlier one.
        clear();
        for(int i = 0; i < jsonArray.length(); ++i) {
            ChatUser chatUser = new ChatUser();
            // A missing key throws JSONException and ends the loop. Entries put before that point
            // stay in the map.
            chatUser.personsId = jsonArray.getJSONObject(i).getString("u_persons_id");
            chatUser.type = jsonArray.getJSONObject(i).getInt("type");
            chatUser.name = jsonArray.getJSONObject(i).getString("name");
            chatUser.area = jsonArray.getJSONObject(i).getString("area");
            chatUser.age = jsonArray.getJSONObject(i).getString("age");
            chatUser.favoriteType = jsonArray.getJSONObject(i).getString("favorite_type");
            chatUser.job = jsonArray.getJSONObject(i).getString("job");
            chatUser.hobby = jsonArray.getJSONObject(i).getString("hobby");
            chatUser.selfIntro = jsonArray.getJSONObject(i).getString("self_intro");
            chatUser.imageUrl = jsonArray.getJSONObject(i).getString("image_url");
            putPerson(chatUser.personsId, chatUser);
        }
    }

    // Blocks until the background load has released the lock
    private void awaitLoaded() {
        try {
            // Taking the permit and giving it back at once waits for the load and lets every later
            // caller pass without blocking. The map read itself happens outside the lock.
            loadLock.acquire();
            loadLock.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void clear() {
        persons.clear();
    }

    public boolean hasPerson(String personsId) {
        awaitLoaded();
        return persons.containsKey(personsId);
    }

    public void onListResponse(JSONObject response) {
        try {
            // Clearing comes before the null check, so a null response empties the cache.
            clear();
            if(response == null) {
                return;
            }
            JSONArray personsList = response.getJSONArray("list");
            parsePersons(personsList);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
