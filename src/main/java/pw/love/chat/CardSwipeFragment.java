/*
 * Shows a swipeable card stack of other users fetched with request 306, and lets the user open a
 * chat with, or change the favourite state of, the card last swiped right. The fetched list is
 * parsed into users, minus anyone held in UserListStore, and setupCards then binds it to the deck.
 * The card position is kept in the fragment's arguments, not in a field, so it survives a rebuild
 * of the view. Swipes write the position, the talk and favourite buttons read it, and reset writes
 * zero before refetching. Replies to the favourite requests are handed to PersonCache, whose
 * contents decide which request the next tap sends.
 */
package pw.love.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daprlabs.cardstack.SwipeDeck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.adapter.PersonListAdapter;
import store.UserListStore;
import app.chat.data.UserProfile2;
import app.chat.settings.PersonCache;
import info.androidhive.fontawesome.FontDrawable;

public class CardSwipeFragment extends ChatBaseFragment {

    /**
     * Card stack widget; it is given a fresh adapter on every 306 reply.
     */
    private SwipeDeck cardDeck;
    Button resetButton;
    Button talkButton;
    Button favoriteButton;

    /**
     * Cards shown by the deck, shared with its adapter. parseUsers clears and refills this list in
     * place, and the button handlers index it by the stored position.
     */
    ArrayList<UserProfile2> users = new ArrayList<UserProfile2>();

    @Override
    protected int getLayoutId() {
        return R.layout.lovechat_1021000_fgmt;
    }

    @Override
    protected void initViews(View view) {
        applyMenuVisibility(0,true,false,false,true,false,false,false);

        cardDeck = view.findViewById(R.id.swipe_deck);
        resetButton = view.findViewById(R.id.btnReset);
        talkButton = view.findViewById(R.id.btnTalk);
        favoriteButton = view.findViewById(R.id.btnFavorite);

        FontDrawable iconDrawableComment = new FontDrawable(mainActivity, R.string.fa_comment_dots, false, false);
        iconDrawableComment.setTextColor(ContextCompat.getColor(mainActivity, android.R.color.white));
        iconDrawableComment.setTextSize(15.0F);
        talkButton.setCompoundDrawables(iconDrawableComment, null, null, null);
        talkButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawableComment, null, null, null);
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position saved by the last right swipe, or 0 when none was saved, and
                // opens a chat room with that user's id and message type "1".
                int position = 0;
                Bundle bundle = getArguments();
                if(getArguments() != null) {
                    position = bundle.getInt("position", 0);
                }
                final String targetId = users.get(position).personsId;
                Bundle bundle2 = new Bundle();
                bundle2.putString("message_type", "1");
                bundle2.putString("target_id", targetId);
                bundle2.putBoolean("is_from_profile", false);
                bundle2.putBoolean("unread", false);

                Fragment fragment = new ChatRoomFragment();
                fragment.setArguments(bundle2);
                replaceFragment(fragment, true);
            }
        });

        FontDrawable iconDrawableHeart = new FontDrawable(mainActivity, R.string.fa_heart_solid, true, false);
        iconDrawableHeart.setTextColor(ContextCompat.getColor(mainActivity, android.R.color.white));
        iconDrawableHeart.setTextSize(15.0F);
        favoriteButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawableHeart, null, null, null);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = 0;
                Bundle bundle = getArguments();
                if(getArguments() != null) {
                    position = bundle.getInt("position", 0);
                }
                // The favourite state is read once here, so the dialog label and the request sent
                // on confirmation always agree, even if the cache changes while the dialog is
                // open.
                final String targetId = users.get(position).personsId;
                final boolean isFavorited = PersonCache.getInstance().hasPerson(targetId);
                String strFavoriteLabel = mainActivity.getString(isFavorited ? R.string.dialog_message_favoritedelete : R.string.dialog_message_favorite);

                showYesNoDialog(strFavoriteLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An already favourited user gets request 304, any other user 303. Both
                        // carry the target id, and both replies go through PersonCache in
                        // onResult.
                        if (isFavorited) {
                            Bundle bundle = new Bundle();
                            bundle.putString("target_u_persons_id", targetId);
                            api.sendRequestWithBundle(304, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("target_u_persons_id", targetId);
                            api.sendRequestWithBundle(303, bundle);
                        }
                    }
                });
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting the stored position to 0 before the refetch makes setupCards start
                // again from the first card. The false flag, unlike the true passed in initViews,
                // does not reuse the cached reply.
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                setArguments(bundle);
                api.sendRequestCached(306, new Bundle(), false);
            }

        });

        // Initial load with the cache flag set; the reply arrives in onResult, which builds the
        // cards.
        api.sendRequestCached(306, new Bundle(), true);
    }

    @Override
    public void onResult(int type, int resultCode, String message, JSONObject result) {
        super.onResult(type,resultCode,message,result);
        try {
            // A 306 reply rebuilds the list and the deck. Any exception thrown by either step is
            // caught below and only logged.
            if (type == 306) {
                parseUsers(result);
                setupCards();
            }
            if (type == 303) {
                PersonCache.getInstance().onListResponse(result);
            }
            if (type == 304) {
                PersonCache.getInstance().onListResponse(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFailure(int type, int resultCode, String message) {
        super.onFailure(type,resultCode,message);
    }

    private void setupCards() {

        // A new adapter over the same users list is set each time, so the deck redraws from
        // whatever parseUsers left in that list.
        PersonListAdapter adapter = new PersonListAdapter(users, mainActivity);
        cardDeck.setAdapter(adapter);


        int position = 0;
        Bundle bundle = getArguments();
        if(bundle != null) {
            position = bundle.getInt("position", 0);
        }
        // The action buttons are forced visible only when resuming past the first card. At
        // position 0 they keep their current visibility until a swipe. A position past a list
        // that came back shorter leaves no card on top, so talk and favourite go.
        if(position >= users.size()){
            talkButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        } else if(position > 0){
            talkButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
        }
        // Example: five users come back and two of them are held in UserListStore, so users has
        // three entries; a stored position of 4 hides both buttons, and the deck is still asked to
        // select 4.
        cardDeck.setSelection(position);

        cardDeck.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            // A card has been swiped away: remember the new position
            @Override
            public void cardSwipedRight(int position) {
                // Only a right swipe records a position. The value saved here is what talk and
                // favourite act on and what a rebuilt view resumes from.
                talkButton.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                setArguments(bundle);
                cardDeck.setSelection(position);
            }
            @Override
            public void cardSwipedLeft(int position) {
                // A left swipe hides the buttons but leaves the stored position unchanged, so a
                // rebuilt view still resumes at the last right swipe.
                talkButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
            }

            // No card is left on top: talk and favourite have no user to act on.
            @Override
            public void cardsDepleted() {
                talkButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
            }

            @Override
            public void cardActionUp() {
                Log.i("TAG", "CARDS MOVED UP");
            }

            @Override
            public void cardActionDown() {
                Log.i("TAG", "CARDS MOVED DOWN");
            }


        });

    }

    private void parseUsers(JSONObject result) {
        try {

            // A missing "list" throws before the clear, so the old users stay. A missing field in
            // a record stops the loop, so only the entries added before that record stay.
            JSONArray jsonArry = result.getJSONArray("list");
            users.clear();

            for (int index = 0; index < jsonArry.length(); index++) {
                UserProfile2 up = new UserProfile2();

                up.personsId = jsonArry.getJSONObject(index).getString("u_persons_id");
                up.name = jsonArry.getJSONObject(index).getString("name");
                up.area = jsonArry.getJSONObject(index).getString("area");
                up.age = jsonArry.getJSONObject(index).getString("age");
                up.favoriteType = jsonArry.getJSONObject(index).getString("favorite_type");
                up.job = jsonArry.getJSONObject(index).getString("job");
                up.sex = jsonArry.getJSONObject(index).getString("sex");
                up.hobby = jsonArry.getJSONObject(index).getString("hobby");
                up.selfIntro = jsonArry.getJSONObject(index).getString("self_intro");
                up.imageUrl = jsonArry.getJSONObject(index).getString("image_url");

                // Users held in UserListStore are skipped only after their fields are read, so
                // their records must still have every field.
                if (!UserListStore.getInstance().contains(up.personsId)) {
                    users.add(up);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
