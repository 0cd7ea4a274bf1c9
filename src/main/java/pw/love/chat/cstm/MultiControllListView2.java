/*
 * Relays a click on a view inside a message row to the list's item-click listener. The
 * MessageHolder tag supplies the position, and the clicked view's id is passed as the item id.
 */
package pw.love.chat.cstm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import app.chat.adapter.MessageAdapter;

public class MultiControllListView2 extends ListView implements View.OnClickListener {

    public MultiControllListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Only views whose tag is a MessageAdapter.MessageHolder may use this list as their click
        // listener.
        MessageAdapter.MessageHolder holder = (MessageAdapter.MessageHolder) v.getTag();

        performItemClick(v, holder.position, v.getId());
    }
}
