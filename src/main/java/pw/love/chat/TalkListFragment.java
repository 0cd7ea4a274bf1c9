/*
 * Shows one of three sections (chat history, favorites or notices) in a single swipeable list,
 * with the static menuType deciding which one. sendRequest asks that section's store to load.
 * Every store reports back through onListLoaded, which ignores other sections and hands the
 * entries to populateList to replace or extend the adapter. A far-left swipe opens a confirm
 * dialog that sends a block, delete or favorite request, and onResult updates the local stores and
 * reloads the section from scratch. refreshCallback is registered with ChatApplication only
 * between onResume and onPause, and those two methods also save and restore the scroll position.
 */
package pw.love.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.adapter.MessageAdapter;
import app.chat.data.ChatUser;
import app.chat.data.UserProfile;
import app.chat.data.PushMessage;
import common.ChatListener;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.MultiControllListView2;
import store.ChatHistoryStore;
import store.ChatLogStore;
import store.FavoriteDatabase;
import store.TalkListRepository;
import store.UserListStore;
import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

/**
 * Displays the list of user chats.
 */
public class TalkListFragment extends ChatBaseFragment implements ChatLogStore.ChatDataListener {

    /**
     * Section toggles. A tap on one checks it, unchecks the other two and reloads the list.
     */
    public ToggleButton talkAllButton;
    public ToggleButton talkListButton;
    public ToggleButton talkInfoButton;
    private SwipeRefreshLayout refreshLayout;
    private MultiControllListView2 listView;

    /**
     * The selected section, shared by every instance because it is static: "0" is chat history,
     * "1" is favorites and "2" is the notices. The buttons in initViews also copy it into
     * MainActivity.MenuTypeListener.menuType.
     */
    public static String menuType="0";

    /**
     * First visible row and its top offset, saved in onPause and restored in onResume.
     */
    private int savedPosition = 0, savedOffset = 0;

    List<PushMessage> entries=new ArrayList<PushMessage>();
    List<ChatUser> userList = new ArrayList<ChatUser>();

    /** Listener registered with the application to refresh the list. */
    ChatListener refreshCallback = new ChatListener() {
        @Override
        public void notifyChanged() {
            // A change notification reloads the current section without clearing it.
            sendRequest(false);
        }
    };

    /**
     * A pull to refresh reloads the current section without clearing it. onListLoaded, onResult or
     * onFailure then stops the spinner.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			sendRequest(false);
		}
    };

    /**
     * Request new items for the selected menu.
     */
    private void sendRequest(Boolean clear) {
        // The clear flag is passed straight to the store's load. Each of "0", "1" and "2" matches
        // exactly one store, and any other menuType loads nothing.
        if("0".equals(menuType)) {
            ChatHistoryStore.getInstance().load(clear);
        }
        if("2".equals(menuType)) {
            TalkListRepository.getInstance().load(clear);
        }
        if("1".equals(menuType)) {
            FavoriteDatabase.getInstance().load(clear);
        }
        Log.d("CHAT","sendRequest");
    }

    /**
     * Open the chat room with the given target.
     * @param targetId Target user
     * @param messageType Type of chat section
     * @param unread Whether the conversation has unread messages
     */
    private void openMessages(String targetId, int messageType, boolean unread) {
        // Only these message types open a conversation.
        if(messageType==1||messageType==3) {
            // ChatRoomFragment receives the type as a string and the unread state as a boolean.
            Bundle bundle = new Bundle();
            bundle.putString("target_id", targetId);
            bundle.putString("message_type", String.valueOf(messageType));
            bundle.putBoolean("unread", unread);
            Fragment fragment = new ChatRoomFragment();
            fragment.setArguments(bundle);
            replaceFragment(fragment, true);
        }
    }

    /**
     * Fill in the list of chats.
     * @param type Section the list belongs to.
     * @param userList List of chats
     * @param forceReplace Should the existing list be replace
     */
    private void populateList(final String type, final List<PushMessage> userList, int forceReplace){
        try {
            // Only the value 1 replaces the adapter. Every other value appends to the adapter
            // already installed.
            if(forceReplace==1) {
                // The adapter gets its own copy, so later changes to the caller's list don't alter
                // it. The click handler below indexes the same copy, which keeps positions in step
                // with the rows.
                final List<PushMessage> copy = new ArrayList<PushMessage>(userList);
                MessageAdapter adapter = new MessageAdapter(mainActivity.getApplicationContext(), R.layout.lovechat_litm_history2, copy);
                // SwipeActionAdapter wraps the MessageAdapter, takes the list view and draws the
                // two left-swipe backgrounds. swipeListener decides what a swipe does.
                SwipeActionAdapter swipeAdapter = new SwipeActionAdapter(adapter);
                swipeAdapter.setListView(listView);
                listView.setAdapter(swipeAdapter);
                swipeAdapter.addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.row_bg_left_far)
                        .addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.row_bg_left);
                swipeAdapter.setSwipeActionListener(swipeListener);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String unread_flag = "";
                        // The section the list was loaded with ("0" all, "1" favourites, "2"
                        // notices) decides which store supplies the unread flag. A target the store
                        // doesn't keep gives an empty flag, which the check further down treats as
                        // unread.
                        if (type.equals("0")) {
                            unread_flag = ChatHistoryStore.getInstance().getUnreadFlag(copy.get(position).targetId);
                            FavoriteDatabase.getInstance().getUnreadFlag(copy.get(position).targetId);
                        }
                        if (type.equals("1")) {
                            unread_flag = FavoriteDatabase.getInstance().getUnreadFlag(copy.get(position).targetId);
                            ChatHistoryStore.getInstance().getUnreadFlag(copy.get(position).targetId);
                        }
                        if (type.equals("2")) {
                            unread_flag = TalkListRepository.getInstance().getUnreadFlag(copy.get(position).targetId);
                        }
                        Bundle bundle = new Bundle();
                        Fragment fragment;
                        // A click whose view id is imgAvatar opens the profile. Any other click
                        // opens the entry according to its message type.
                        if (view.getId() == R.id.imgAvatar) {
                            bundle.putString("target_id", copy.get(position).targetId);
                            fragment = new ProfileFragment();
                        } else {
                            PushMessage item = copy.get(position);
                            int mtype = item.messageType;
                            // Types other than 2 go to openMessages, which opens only types 1 and
                            // 3, so any other type makes the click do nothing.
                            if (mtype != 2) {
                                openMessages(item.targetId, mtype,
                                        !"0".equals(unread_flag));
                                return;
                            }
                            // A notice whose infoType is "1" opens in a web view. Any other
                            // infoType opens the message detail screen. Both receive the same
                            // three arguments.
                            if (item.infoType.equals("1")) {
                                Fragment webFragment = new WebViewFragment();
                                bundle.putString("section", String.valueOf(copy.get(position).messageType));
                                bundle.putString("target_id", String.valueOf(item.targetId));
                                bundle.putBoolean("unread", !"0".equals(unread_flag));
                                webFragment.setArguments(bundle);
                                replaceFragment(webFragment, true);
                                return;
                            } else {
                                bundle.putString("section", String.valueOf(copy.get(position).messageType));
                                bundle.putString("target_id", String.valueOf(item.targetId));
                                bundle.putBoolean("unread", !"0".equals(unread_flag));
                                fragment = new MessageDetailFragment();
                            }
                        }
                        fragment.setArguments(bundle);
                        replaceFragment(fragment, true);
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // True once the last row is on screen. For example, 20 rows with first
                        // visible 15 and 5 visible gives 15 + 5 = 20.
                        if (view.getAdapter().getCount() == firstVisibleItem
                                + visibleItemCount) {
                            atBottom = true;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // More items load only when a scroll comes to rest after reaching the
                        // bottom, and they come from the store for the section shown at that
                        // moment. The flag is cleared on every state change, so the next load
                        // needs another scroll to the bottom.
                        if (atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if ("0".equals(menuType)) {
                                Log.i("CHAT", "bottom");
                                ChatHistoryStore.getInstance().loadMore();
                            }
                            if ("1".equals(menuType)) {
                                Log.i("CHAT", "bottom");
                                FavoriteDatabase.getInstance().loadMore();
                            }
                            if ("2".equals(menuType)) {
                                Log.i("CHAT", "bottom");
                                TalkListRepository.getInstance().loadMore();
                            }
                        }

                        atBottom = false;
                    }
                });
            }else{
                // Appending adds nothing for an empty page. It relies on an earlier replace having
                // installed a SwipeActionAdapter that wraps a MessageAdapter.
                if(userList.size()>0){
                    MessageAdapter messageAdapter = (MessageAdapter) ((SwipeActionAdapter) listView.getAdapter()).getAdapter();
                    messageAdapter.addAll(userList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResult(int requestId, int resultCode, String resultMessage, JSONObject response){
        super.onResult(requestId,resultCode,resultMessage,response);
        // clear becomes true for each handled id, and each handled id then reloads with it. Other
        // ids return before any reload.
        Boolean clear=false;
    	try {
            // The spinner stops for every response, including ids this method otherwise ignores.
            refreshLayout.setRefreshing(false);

            switch (requestId) {
                case 502:
                    // A block response: the blocked target_id is dropped from history and
                    // favorites before the section reloads.
                    UserListStore.getInstance().update(response);
                    String blockedId=response.getString("target_id");
                    ChatHistoryStore.getInstance().remove(blockedId);
                    FavoriteDatabase.getInstance().remove(blockedId);
                    clear=true;
                    break;

                case 516:
                    // Each entry of "list" names a removed notice by target_u_info_ids, and that
                    // id is dropped from TalkListRepository.
                    JSONArray deletedList = response.getJSONArray("list");
                    for (int i = 0; i < deletedList.length(); i++) {
                        JSONObject deleted=deletedList.getJSONObject(i);
                        String deleteId=deleted.getString("target_u_info_ids");
                        TalkListRepository.getInstance().remove(deleteId);
                    }
                    clear=true;
                    break;

                case 304:
                    // An unfavorite response removes the id from FavoriteDatabase. A cached
                    // profile, if there is one, gets its favorite flag set to "0" and is stored
                    // again.
                    String unfavoritedId=response.getString("target_id");
                    FavoriteDatabase.getInstance().remove(unfavoritedId);
                    UserProfile profile = ChatCache.getInstance().get(unfavoritedId);
                    if (profile != null) {
                        profile.targetFavoriteFlag="0";
                        ChatCache.getInstance().register(unfavoritedId,profile);
                    }
                    clear=true;
                    break;

                default:
                    return;
            }
    		 // Reached only for the handled ids. An exception above, such as a missing key, skips
    		 // the reload.
    		 sendRequest(clear);
			
		} catch (Exception e) {
			e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFailure(int requestId,int resultCode, String resultMessage){
        super.onFailure(requestId,resultCode,resultMessage);
        // Any failed request stops the spinner, and nothing is reloaded.
        refreshLayout.setRefreshing(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_1050100_fgmt;
    }

    @Override
    public void initViews(View view) {
        // Listen for list updates from the stores
        ChatHistoryStore.getInstance().setListener(this);
        // All three stores report to this fragment, and onListLoaded takes the section on show.
        TalkListRepository.getInstance().setListener(this);
        FavoriteDatabase.getInstance().setListener(this);

        talkAllButton = view.findViewById(R.id.btnTalkAll);
        talkListButton = view.findViewById(R.id.btnTalkList);
        talkInfoButton = view.findViewById(R.id.btnTalkInfo);

        // With no arguments, a new Bundle takes the section the toggles store.
        final Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.getBoolean("is_cache_read");
        // The arguments override the static menuType, so an instance created without a menu_type
        // starts on section "0".
        menuType = arguments.getString("menu_type","0");

        refreshLayout = view.findViewById(R.id.Refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(
                R.color.gray,
                R.color.gray,
                R.color.gray,
                R.color.gray);

        // Each toggle writes its section into the arguments, so a later initViews on this instance
        // reads it back. It also copies the section to MainActivity.MenuTypeListener and reloads
        // the list from scratch.
        talkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkAllButton.setChecked(true);
                talkListButton.setChecked(false);
                talkInfoButton.setChecked(false);
                menuType = "0";

                arguments.putString("menu_type", menuType);
                setArguments(arguments);

                MainActivity.MenuTypeListener.menuType=menuType;

                sendRequest(true);
            }
        });

        talkListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkAllButton.setChecked(false);
                talkListButton.setChecked(true);
                talkInfoButton.setChecked(false);
                menuType = "1";

                arguments.putString("menu_type",menuType);
                setArguments(arguments);

                MainActivity.MenuTypeListener.menuType=menuType;

                sendRequest(true);
            }
        });

        talkInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkAllButton.setChecked(false);
                talkListButton.setChecked(false);
                talkInfoButton.setChecked(true);
                menuType = "2";

                arguments.putString("menu_type",menuType);
                setArguments(arguments);

                MainActivity.MenuTypeListener.menuType=menuType;

                sendRequest(true);
            }
        });

        listView = view.findViewById(R.id.listView);

        // Checks the toggle that matches the section read from the arguments.
        if ("0".equals(menuType)) {
            talkAllButton.setChecked(true);
        }

        if ("1".equals(menuType)) {
            talkListButton.setChecked(true);
        }

        if ("2".equals(menuType)) {
            talkInfoButton.setChecked(true);
        }

        applyMenuVisibility(R.string.main_btn_talk,true,true,false,false,false,false, false);

        // This first load clears only when ChatHistoryStore has not loaded yet, whichever section
        // is shown.
        sendRequest(!ChatHistoryStore.getInstance().isLoaded());
    }


    /**
     * Swipe handling for the list: a far-left swipe asks for confirmation before it sends any
     * request.
     */
    SwipeActionAdapter.SwipeActionListener swipeListener = new SwipeActionAdapter.SwipeActionListener() {

        @Override
        public void onSwipeStarted(ListView listView, final int position, SwipeDirection direction) {
        }

        @Override
        public void onSwipeEnded(ListView listView, int position, final SwipeDirection direction) {

            // Only a far-left swipe acts. The target id comes from the MessageAdapter row at the
            // swiped position.
            if (direction == SwipeDirection.DIRECTION_FAR_LEFT) {

                final String targetId = ((MessageAdapter) ((SwipeActionAdapter) listView.getAdapter()).getAdapter()).getItem(position).targetId;

                //Confirm before blocking user
                if ("0".equals(menuType)&&!"0".equals(targetId)) {
                    // In section "0", a target id of "0" gets no block dialog. Confirming sends
                    // request 502 with message_type "5", and onResult handles its response.
                    showYesNoDialog(mainActivity.getString(R.string.dialog_message_block), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Bundle bundle = new Bundle();
                            bundle.putString("message_type","5");
                            bundle.putString("target_id",targetId);
                            api.sendRequestWithBundle(502,bundle);
                        }
                    });


                }

                //Confirm before deleting message
                if ("2".equals(menuType)) {
                    // Confirming sends request 516 for this notice's id, and onResult removes the
                    // ids listed in the response.
                    showYesNoDialog(mainActivity.getString(R.string.dialog_message_delete_info), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Bundle bundle = new Bundle();
                            bundle.putString("target_u_info_ids",targetId);
                            api.sendRequestWithBundle(516, bundle);
                        }
                    });
                }

                //Confirm before adding or removing a favorite
                if ("1".equals(menuType)) {
                    // Membership is read at swipe time, not at confirmation. A favorite gets the
                    // removal message and request 304, and any other target gets the add message
                    // and request 303.
                    final boolean isFavorite=FavoriteDatabase.getInstance().contains(targetId);

                    String msg = mainActivity.getString(R.string.dialog_message_favorite);
                    if(isFavorite){
                        msg = mainActivity.getString(R.string.dialog_message_favoritedelete);
                    }
                    showYesNoDialog(msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Bundle bundle;
                            if(isFavorite){
                                bundle = new Bundle();
                                bundle.putString("target_u_persons_id", targetId);
                                api.sendRequestWithBundle(304, bundle);
                            }else{
                                bundle = new Bundle();
                                bundle.putString("target_u_persons_id",targetId);
                                api.sendRequestWithBundle(303, bundle);
                            }

                        }
                    });
                }
            }
        }

        @Override
        public boolean hasActions(int position, SwipeDirection direction) {
            // Left swipes report actions, and every other direction reports none.
            if (direction.isLeft()) {
                return true;
            } else {
                direction.isRight();
            }
            return false;
        }

        @Override
        public void onSwipe(int[] reverseSortedPositions, SwipeDirection[] directions) {
            for (int i = 0; i < reverseSortedPositions.length; i++) {
                SwipeDirection dir = directions[i];
                switch (dir) {
                    case DIRECTION_NORMAL_RIGHT:
                        new AlertDialog.Builder(mainActivity).setTitle("Test Dialog").setMessage("You swiped right").create().show();
                        break;
                }
            }
        }

        @Override
        public boolean shouldDismiss(int position, SwipeDirection direction) {
            // No swipe ever dismisses a row. Swipes only trigger the confirm dialogs in
            // onSwipeEnded.
            return false;
        }
    };

    /**
     * Set by the list's onScroll when the last row is visible, then read and cleared in
     * onScrollStateChanged.
     */
    boolean atBottom = false;

    @Override
    public void onPause() {
        super.onPause();

        // Saves the scroll position for onResume and stops app-wide change notifications while the
        // fragment is paused.
        savedPosition = listView.getFirstVisiblePosition();
        if (listView.getChildCount() > 0) {
            savedOffset = listView.getChildAt(0).getTop();
        }

        ChatApplication.removeListener(refreshCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved scroll position and resumes change notifications. It reloads without
        // clearing once the history store has loaded, since the first load comes from initViews.
        listView.setSelectionFromTop(savedPosition, savedOffset);

        ChatApplication.addListener(refreshCallback);

        if (ChatHistoryStore.getInstance().isLoaded()) {
            sendRequest(false);
        }
    }

    @Override
    public void onListLoaded(String section, List<PushMessage> entries, int clearList) {
        // All three stores report here (a push reloads each of them): only the section on show
        // fills the list.
        if (!section.equals(menuType)) {
            return;
        }
        // clearList is passed on as forceReplace, so 1 replaces the adapter and any other value
        // appends.
        populateList(section,entries,clearList);
        refreshLayout.setRefreshing(false);
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            bundle.putString("target_id",userList.get(position).personsId);

            Fragment fragment = new ProfileFragment();
            fragment.setArguments(bundle);

            replaceFragment(fragment, true);
        }

    };
}
