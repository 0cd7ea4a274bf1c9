/*
 * Relays a click on a view inside a thumbnail cell to the grid's item-click listener. The
 * GridHolder tag supplies the position, and the clicked view's id is passed as the item id.
 */
package pw.love.chat.cstm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import app.chat.adapter.ThumbGridAdapter;

public class MultiControllThumGridView extends GridView implements View.OnClickListener {

    public MultiControllThumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Only views whose tag is a ThumbGridAdapter.GridHolder may use this grid as their click
        // listener.
        ThumbGridAdapter.GridHolder holder = (ThumbGridAdapter.GridHolder) v.getTag();

        performItemClick(v, holder.position, v.getId());
    }
}
