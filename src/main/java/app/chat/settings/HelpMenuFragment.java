/*
 * Help menu screen that opens a different screen for each selected row. initViews builds three
 * fixed rows with ids 1 to 3 and requests help list type 1 with code 901. The result goes through
 * onResult to showHelpList, which adds one row per entry title, and every such row has id 4.
 * onSelected sends id 1 to help detail doc_type 2, id 2 to doc_type 4, and id 3 to ResignFragment.
 * Id 4 opens help detail doc_type 1 with the row text as help_title. initViews sets rootView and
 * menuItems, which showHelpList uses, so it must run before the 901 result arrives.
 */
package app.chat.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ValueSelector;
import pw.love.chat.ChatBaseFragment;
import pw.love.chat.R;
import pw.love.chat.ResignFragment;

public class HelpMenuFragment extends ChatBaseFragment implements ValueSelector.SelectionListener {
    /**
     * Holds the fixed rows and the rows added by showHelpList. It is created in initViews.
     */
    List<ValueSelector> menuItems;
    private View rootView;
    /**
     * These ids are passed to each ValueSelector and returned by getIndex. All dynamic rows share
     * fourthMenuId, so they are told apart only by their menu text.
     */
    private final int firstMenuId = 1,secondMenuId=2,thirdMenuId=3,fourthMenuId=4;


    @Override
    public void onSelected(ValueSelector target) {
        int id = target.getIndex();

        Bundle bundle;
        Fragment fragment;

        switch(id){
            // doc_type 2 makes HelpDetailFragment show the first entry of its list.
            case firstMenuId:
                bundle = new Bundle();
                bundle.putInt("doc_type",2);
                fragment = new HelpDetailFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
                break;
            // doc_type 4 also shows the first entry of its list.
            case secondMenuId:
                bundle = new Bundle();
                bundle.putInt("doc_type",4);
                fragment = new HelpDetailFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
                break;
            case thirdMenuId:
                fragment = new ResignFragment();
                replaceFragment(fragment, true);
                break;
            case fourthMenuId:
                // The row's own text identifies the entry. Example: a row labelled "X" sends
                // help_title "X". The detail screen then requests type 1 and shows the entry whose
                // title is "X".
                String help_title = target.getMenuText();
                bundle = new Bundle();
                bundle.putInt("doc_type",1);
                bundle.putString("help_title", help_title);
                fragment = new HelpDetailFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
            default:
                break;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, String resultReason, JSONObject response) {
        super.onResult(requestCode, resultCode, resultReason, response);
        switch (requestCode) {
            case 901:
                try {
                    showHelpList(response);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int resultCode, String resultReason) {
        super.onFailure(requestCode, resultCode, resultReason);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_p2101201_fgmt;
    }

    @Override
    public void initViews(View view) {
        applyMenuVisibility(R.string.a101201_lbl_title,true,false,false,true,false,false,false);

        rootView = view;

        menuItems = new ArrayList<>();

        ValueSelector obj = new ValueSelector(mainActivity, this, firstMenuId, view.findViewById(R.id.menu02));
        obj.setMenuText(getString(R.string.a101201_menu_2_2));
        menuItems.add(obj);

        obj = new ValueSelector(mainActivity, this, secondMenuId, view.findViewById(R.id.menu03));
        obj.setMenuText(getString(R.string.a101201_menu_2_3));
        menuItems.add(obj);

        obj = new ValueSelector(mainActivity, this, thirdMenuId, view.findViewById(R.id.menu04));
        obj.setMenuText(getString(R.string.a101201_menu_2_4));
        // Among the fixed rows, only this last one gets setRequired(false). showHelpList does the
        // same for the last dynamic row.
        obj.setRequired(false);
        menuItems.add(obj);

        Bundle bundle = new Bundle();
        // Type 1 is the same list that HelpDetailFragment searches for doc_type 1, so every title
        // listed here can be matched there.
        bundle.putString("type", String.valueOf(1));
        api.sendRequestWithBundle(901, bundle);
    }

    public void showHelpList(JSONObject response)
    {
        try {
            // All titles are collected first, so an entry without a title throws before any row is
            // added.
            List<String> titles = new ArrayList<>();
            JSONArray list = response.getJSONArray("list");
            for (int j = 0; j < list.length(); j++) {
                titles.add(list.getJSONObject(j).getString("title"));
            }
            ViewGroup lnLayout = (LinearLayout) rootView.findViewById(R.id.helplist);
            ValueSelector obj = null;
            LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(String title: titles) {
                // Each title inflates one row, which is appended after the container's existing
                // children.
                View view = inflater.inflate(R.layout.lovechat_litm_menu, null);
                lnLayout.addView(view, lnLayout.getChildCount());
                obj = new ValueSelector(mainActivity, this, fourthMenuId, view);
                obj.setMenuText(title);
                menuItems.add(obj);
            }
            // After the loop obj is the last row added. The size check keeps obj from being null
            // when the list is empty.
            if(titles.size() > 0) obj.setRequired(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
