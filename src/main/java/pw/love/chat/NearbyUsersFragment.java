/*
 * Shows nearby users in a grid or a list, filled from request 301, whose response parseUsers turns
 * into UserProfile2 entries and hands to a new adapter. initViews wires up the search button,
 * swipe-to-refresh and the location permission, then sends request 301. onResult routes each
 * response by id and reloads the list after ids 502 and 401, and after a search result arrives.
 * The users list is shared by the adapters and the item click handler, so a tapped position
 * indexes the same entries the view shows. The scroll listener keeps swipe-to-refresh enabled only
 * while the view is scrolled to its very top.
 */
package pw.love.chat;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.adapter.ThumbGridAdapter;
import app.chat.adapter.ThumbListAdapter;
import app.chat.data.UserProfile2;
import app.chat.settings.PersonCache;
import store.UserListStore;

/**
 * Displays a list/grid of nearby users.
 */
public class NearbyUsersFragment extends ChatBaseFragment {
    private GridView gridView;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * First visible grid position and the top offset of that row, both recorded in onPause.
     */
    private int savedPosition = 0, savedOffset = 0;

    /**
     * Values for viewMode, which picks the view that initViews shows and parseUsers fills. It
     * starts in grid mode.
     */
    private final int listViewMode = 0;
    private final int gridViewMode = 1;
    private int viewMode= gridViewMode;

    private ArrayList<UserProfile2> users = new ArrayList<UserProfile2>();

    /**
     * Launched from initViews when the tracker lacks permission. On a grant it creates the
     * activity's tracker if there is none, starts locating unless it already is, and requests the
     * nearby list again. A denial does nothing, so the list comes only from the request that
     * initViews sends itself.
     */
    private final ActivityResultLauncher<String> locationPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        if (mainActivity.locationTracker == null) {
                            mainActivity.locationTracker = new LocationTracker(mainActivity);
                        }

                        if ( !mainActivity.locationTracker.isLocating()) {
                            mainActivity.locationTracker.startLocating();
                        }

                        api.sendRequestNoBundle(301, false);
                    }
                }
            });


    /**
     * Builds the list from the response's "list" array and leaves out every user whose
     * u_persons_id UserListStore already contains. It then installs a new adapter for the current
     * view mode and re-attaches the click and scroll listeners to both views. A missing key or a
     * wrong type raises JSONException, which is logged and leaves the shown list as it was.
     */
    private void parseUsers(JSONObject response) {
        try {
            JSONArray jsonArray=response.getJSONArray("list");

            // The list is rebuilt from scratch on every response, and it is the same list the
            // adapters below are given. It takes the new entries only once all of them parsed.
            ArrayList<UserProfile2> parsed = new ArrayList<UserProfile2>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // For example, three entries where the store already holds the second id give a
                // two-item list.
                boolean isTargetContain=UserListStore.getInstance().contains(jsonArray.getJSONObject(i).getString("u_persons_id"));
                if(!isTargetContain) {
                    UserProfile2 user = new UserProfile2();
                    user.personsId = jsonArray.getJSONObject(i).getString("u_persons_id");
                    user.name = jsonArray.getJSONObject(i).getString("name");
                    user.pref = jsonArray.getJSONObject(i).getString("pref");
                    user.city = jsonArray.getJSONObject(i).getString("city");
                    user.age = jsonArray.getJSONObject(i).getString("age");
                    user.prefAlt = jsonArray.getJSONObject(i).getString("pref");
                    user.distance = jsonArray.getJSONObject(i).getString("distance");
                    user.selfIntro = jsonArray.getJSONObject(i).getString("self_intro");
                    user.latitude = jsonArray.getJSONObject(i).getDouble("lati");
                    user.longitude = jsonArray.getJSONObject(i).getDouble("long");
                    user.imageUrl = jsonArray.getJSONObject(i).getString("image_url");
                    user.sexId = jsonArray.getJSONObject(i).getString("sex_id");

                    parsed.add(user);
                }
            }
            users.clear();
            users.addAll(parsed);

            // A new adapter is built for each response on users itself. Only the view matching
            // viewMode is given one.
            if (viewMode == listViewMode) {
                ThumbListAdapter adapter = new ThumbListAdapter(mainActivity, R.layout.lovechat_litm_thumblist, users);
                listView.setAdapter(adapter);
            } else {
                ThumbGridAdapter thumbAdapter = new ThumbGridAdapter(mainActivity, R.layout.lovechat_litm_thumbgrid, users);
                gridView.setAdapter(thumbAdapter);
            }

            // Reads users when the click happens, so it indexes the latest parsed list. It opens
            // the profile with message_type "1" and is_from_talk set.
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message_type", "1");
                    bundle.putString("target_id", users.get(position).personsId);
                    bundle.putBoolean("is_from_talk",true);

                    Fragment fragment = new ProfileFragment();
                    fragment.setArguments(bundle);

                    replaceFragment(fragment, true);
                }

            };

            // Both views get the same listeners, whichever one is visible.
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setOnScrollListener(scrollListener);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(scrollListener);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Enables swipe-to-refresh only when the first visible row is row 0 and its top sits at 0. For
     * example, row 0 with a top of -12 disables it, so a downward drag scrolls the view instead of
     * refreshing. With no child view, the setting is left as it was.
     */
    AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view.getChildAt(0) != null) {
                refreshLayout.setEnabled(view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    @Override
    public void onResult(int requestId, int resultCode, String resultMessage, JSONObject response){
        super.onResult(requestId,resultCode,resultMessage,response);

        try {
            // A 502 response updates UserListStore and then reloads the list, so parseUsers
            // filters against the updated store. Responses 303 and 304 go to PersonCache, 401
            // reloads the list, and 301 is the list itself. Other ids are ignored, and any
            // exception is logged rather than thrown.
            switch (requestId) {
                case 502:
                    UserListStore.getInstance().update(response);
                    api.sendRequestNoBundle(301,true);
                    break;

                case 303:
                    PersonCache.getInstance().onListResponse(response);
                    break;

                case 304:
                    PersonCache.getInstance().onListResponse(response);
                    break;

                case 401:
                    api.sendRequestNoBundle(301,false);
                    break;

                case 301:
                    parseUsers(response);
                    // refreshLayout is assigned late in initViews, after the location branch may
                    // already have sent request 301, so it can still be null here.
                    if(refreshLayout!=null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }


    @Override
    public void onFailure(int requestId,int resultCode, String resultMessage){
        super.onFailure(requestId,resultCode,resultMessage);
        // Any failed request stops the refresh spinner, and the shown list stays as it was.
        if(refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_1060000_fgmt;
    }

    @Override
    public void initViews(View view) {
        // The search button is looked up in the activity, not in this fragment's view. Each tap
        // registers a listener for the "search" result key with this fragment as lifecycle owner,
        // replacing any earlier listener for that key, and then shows the filter screen. When that
        // screen sets the result, the list is requested again.
        ImageButton searchConditionButton = mainActivity.findViewById(R.id.btnSearchCondition);
        searchConditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFilterFragment searchFragment = new SearchFilterFragment();
                getParentFragmentManager().setFragmentResultListener("search", NearbyUsersFragment.this,
                  new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(String key, Bundle b) {
                        api.sendRequest(301);
                    }
                });
                replaceFragment(searchFragment, true);
            }
        });

        applyMenuVisibility(R.string.a060000_lbl_title,true,true,false,false,true,false, false);

        gridView = view.findViewById(R.id.gridView);
        listView = view.findViewById(R.id.listView);

        // Both views start hidden, and then only the one for viewMode is shown.
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);

        if(viewMode==listViewMode){
            listView.setVisibility(View.VISIBLE);
        }
        if(viewMode==gridViewMode){
            gridView.setVisibility(View.VISIBLE);
        }

        // Without a location tracker, no permission is requested and no tracking starts. The list
        // is still requested at the end of this method.
        if(mainActivity.locationTracker!=null){
            if (!mainActivity.locationTracker.hasLocationPermission()) {
                locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (mainActivity.locationTracker.hasLocationPermission()) {
                if ( !mainActivity.locationTracker.isLocating()) {
                    mainActivity.locationTracker.startLocating();
                }
                api.sendRequestNoBundle(301, true);
            }
        }

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull to refresh re-sends request 301, and onResult or onFailure stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                api.sendRequestNoBundle(301,false);
            }
        });

        api.sendRequestNoBundle(301,true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the grid's first visible position and the top offset of its first child. When
        // the grid has no children, the previous offset is kept.
        savedPosition = gridView.getFirstVisiblePosition();
        if (gridView.getChildCount() > 0) {
            savedOffset = gridView.getChildAt(0).getTop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
