/*
 * Relays a click on a view inside a list row to the list's item-click listener. The view's
 * ItemHolder tag supplies the row position, and the view's id is passed as the item id.
 */
package pw.love.chat.cstm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import adapter.ItemHolder;

public class MultiControllListView extends ListView implements View.OnClickListener {

    public MultiControllListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // The clicked view must have this list as its click listener and an ItemHolder tag; any
        // other tag throws ClassCastException.
        ItemHolder holder = (ItemHolder) v.getTag();

        performItemClick(v, holder.position, v.getId());
    }
}
