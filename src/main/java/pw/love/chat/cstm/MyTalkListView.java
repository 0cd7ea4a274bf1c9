package pw.love.chat.cstm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of a chat room.
 */
public class MyTalkListView extends ListView {

    public MyTalkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
