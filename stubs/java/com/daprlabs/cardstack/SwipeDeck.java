package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the card stack view SwipeDeck, which no registry here serves. It shows the
 * adapter's views as a stack, the card at the selected position on top and the next ones under it.
 * The top card follows a horizontal drag; let go past a third of the deck's width it is swiped
 * away and the next card comes up, else it goes back. The event callback is told:
 * cardSwipedRight(position) on a swipe to the right and cardSwipedLeft(position) on a swipe to the
 * left, each with the position of the card now on top; cardsDepleted() when no card is left;
 * cardActionDown() when a touch goes down and cardActionUp() when it goes up.
 */
public class SwipeDeck extends FrameLayout {

    public interface SwipeEventCallback {
        /** A card was swiped away to the right; position is the card now on top. */
        void cardSwipedRight(int position);

        /** A card was swiped away to the left; position is the card now on top. */
        void cardSwipedLeft(int position);

        /** The deck ran out of cards. */
        void cardsDepleted();

        /** A touch went up. */
        void cardActionUp();

        /** A touch went down. */
        void cardActionDown();
    }

    private static final int VISIBLE_CARDS = 3;

    private final int touchSlop;
    private final float density;

    private Adapter adapter;
    private int position;
    private SwipeEventCallback callback;
    private View topCard;

    private float downX;
    private float downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            render();
        }

        @Override
        public void onInvalidated() {
            render();
        }
    };

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        position = 0;
        render();
    }

    public void setSelection(int position) {
        this.position = Math.max(0, position);
        render();
    }

    public void setEventCallback(SwipeEventCallback callback) {
        this.callback = callback;
    }

    /** Lays the cards from position on, the top one added last so it is drawn over the others. */
    private void render() {
        removeAllViews();
        topCard = null;
        dragging = false;
        if (adapter == null) {
            return;
        }
        int last = Math.min(adapter.getCount(), position + VISIBLE_CARDS) - 1;
        for (int i = last; i >= position; i--) {
            View card = adapter.getView(i, null, this);
            int depth = i - position;
            card.setTranslationY(depth * 8 * density);
            card.setScaleX(1f - depth * 0.04f);
            card.setScaleY(1f - depth * 0.04f);
            addView(card);
            topCard = card;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && callback != null) {
            callback.cardActionDown();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && callback != null) {
            callback.cardActionUp();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                startDragIfHorizontal(ev);
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topCard == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfHorizontal(ev);
                if (dragging) {
                    topCard.setTranslationX(dx);
                    topCard.setRotation(15f * dx / Math.max(1, getWidth()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && Math.abs(dx) > swipeThreshold()) {
                    swipe(dx > 0);
                } else {
                    settle();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    private void startDragIfHorizontal(MotionEvent ev) {
        if (dragging || topCard == null) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private float swipeThreshold() {
        return getWidth() > 0 ? getWidth() / 3f : 100 * density;
    }

    private void settle() {
        dragging = false;
        if (topCard != null) {
            topCard.setTranslationX(0);
            topCard.setRotation(0);
        }
    }

    private void swipe(boolean toRight) {
        position++;
        render();
        if (callback == null) {
            return;
        }
        int now = position;
        if (toRight) {
            callback.cardSwipedRight(now);
        } else {
            callback.cardSwipedLeft(now);
        }
        if (adapter == null || now >= adapter.getCount()) {
            callback.cardsDepleted();
        }
    }
}
