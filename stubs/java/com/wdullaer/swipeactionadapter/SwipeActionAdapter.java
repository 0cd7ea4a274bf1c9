/*
 * Wraps a list adapter so rows can be swiped sideways to show per-direction backgrounds, and
 * reports each swipe to a listener. Rows move without animation: on release they jump straight
 * back, and a dismissed row is reported through onSwipe at once instead of first being animated
 * out as the library does.
 */
package com.wdullaer.swipeactionadapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the swipe-action list library's adapter, which no registry here serves. It wraps a
 * BaseAdapter for a ListView and detects a horizontal swipe on a row: a drag that starts sideways
 * moves the row and shows the background added for the direction under it; let go past a quarter
 * of the list's width it is a normal swipe, past half a far one, and the listener is told (if it
 * allows swipes that way). Shorter drags put the row back.
 */
public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);

        void onSwipeStarted(ListView listView, int position, SwipeDirection direction);

        void onSwipeEnded(ListView listView, int position, SwipeDirection direction);

        boolean shouldDismiss(int position, SwipeDirection direction);

        void onSwipe(int[] reverseSortedPositions, SwipeDirection[] directions);
    }

    /** Marks the row frames this adapter makes, so a recycled one is known again. */
    private static final Object ROW_TAG = new Object();

    private final BaseAdapter wrapped;
    private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<>(SwipeDirection.class);
    private ListView listView;
    private SwipeActionListener listener;

    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private boolean swiping;
    private FrameLayout swipedRow;

    public SwipeActionAdapter(BaseAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public BaseAdapter getAdapter() {
        return wrapped;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(this);
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int layoutRes) {
        backgrounds.put(direction, layoutRes);
        notifyDataSetChanged();
        return this;
    }

    public void setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    /**
     * Each row is a frame holding the direction backgrounds (hidden) under the wrapped adapter's
     * view, which is the last child. A recycled frame hands its row view back to the wrapped
     * adapter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frame = null;
        View content = null;
        if (convertView instanceof FrameLayout && convertView.getTag() == ROW_TAG) {
            FrameLayout recycled = (FrameLayout) convertView;
            content = recycled.getChildAt(recycled.getChildCount() - 1);
            recycled.removeView(content);
            if (recycled.getChildCount() == backgrounds.size()) {
                frame = recycled;
            }
        }
        if (frame == null) {
            frame = new FrameLayout(parent.getContext());
            frame.setTag(ROW_TAG);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            for (Map.Entry<SwipeDirection, Integer> entry : backgrounds.entrySet()) {
                View background = inflater.inflate(entry.getValue(), frame, false);
                background.setTag(entry.getKey());
                frame.addView(background);
            }
        }
        for (int i = 0; i < frame.getChildCount(); i++) {
            frame.getChildAt(i).setVisibility(View.GONE);
        }
        View row = wrapped.getView(position, content, parent);
        row.setTranslationX(0);
        frame.addView(row);
        return frame;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (listView == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = listView.pointToPosition((int) downX, (int) downY);
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && !startSwipe(ev, dx)) {
                    return false;
                }
                showSwipe(dx);
                return true;
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    return false;
                }
                finishSwipe(directionFor(dx));
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    finishSwipe(SwipeDirection.DIRECTION_NEUTRAL);
                }
                return false;
            default:
                return swiping;
        }
    }

    /** A sideways drag past the touch slop on a row starts a swipe, if the listener allows it. */
    private boolean startSwipe(MotionEvent ev, float dx) {
        int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        if (downPosition == ListView.INVALID_POSITION || Math.abs(dx) <= slop
                || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        SwipeDirection direction = dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
        if (listener == null || !listener.hasActions(downPosition, direction)) {
            return false;
        }
        View child = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
        swipedRow = child instanceof FrameLayout && child.getTag() == ROW_TAG
                ? (FrameLayout) child : null;
        swiping = true;
        // The list's own press and scroll handling of this gesture ends here.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        listView.onTouchEvent(cancel);
        cancel.recycle();
        listView.requestDisallowInterceptTouchEvent(true);
        listener.onSwipeStarted(listView, downPosition, direction);
        return true;
    }

    private void showSwipe(float dx) {
        if (swipedRow == null) {
            return;
        }
        SwipeDirection direction = directionFor(dx);
        int count = swipedRow.getChildCount();
        for (int i = 0; i < count - 1; i++) {
            View background = swipedRow.getChildAt(i);
            background.setVisibility(background.getTag() == direction ? View.VISIBLE : View.GONE);
        }
        swipedRow.getChildAt(count - 1).setTranslationX(dx);
    }

    /**
     * The quarter-width and half-width limits are fixed here, while the library lets them be
     * changed with setNormalSwipeFraction and setFarSwipeFraction.
     */
    private SwipeDirection directionFor(float dx) {
        float width = listView.getWidth();
        if (width <= 0) {
            return SwipeDirection.DIRECTION_NEUTRAL;
        }
        float fraction = Math.abs(dx) / width;
        if (fraction >= 0.5f) {
            return dx < 0 ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_FAR_RIGHT;
        }
        if (fraction >= 0.25f) {
            return dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
        }
        return SwipeDirection.DIRECTION_NEUTRAL;
    }

    private void finishSwipe(SwipeDirection direction) {
        int position = downPosition;
        swiping = false;
        downPosition = ListView.INVALID_POSITION;
        showSwipe(0);
        swipedRow = null;
        if (direction == SwipeDirection.DIRECTION_NEUTRAL || !listener.hasActions(position, direction)) {
            return;
        }
        listener.onSwipeEnded(listView, position, direction);
        if (listener.shouldDismiss(position, direction)) {
            listener.onSwipe(new int[]{position}, new SwipeDirection[]{direction});
        }
    }
}
