/*
 * Turns a long press into a held row: the long-press listener records its position and view, and
 * onTouchEvent then consumes every touch until the finger lifts or the gesture is cancelled. On
 * lift it finds the row under the finger and reports from and to; a cancel, a lift over no row or
 * over the same row only restores the dimmed row.
 */
package com.calvaza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be reordered: a long press picks a row up (it dims), and lifting the
 * finger over another row hands both positions to the DropListener, which reorders the data.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    /**
     * INVALID_POSITION means no row is held; any other value means dragView is that row's view.
     */
    private int dragFrom = INVALID_POSITION;
    private View dragView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragFrom = position;
                dragView = view;
                view.setAlpha(0.5f);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            // No row held, so normal list scrolling and clicks apply.
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Row under the lift point, INVALID_POSITION when the finger is over no row.
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragFrom;
            dragView.setAlpha(1f);
            // Held state is cleared before drop is called, so the list is ready for a new drag
            // whatever the listener does.
            dragFrom = INVALID_POSITION;
            dragView = null;
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from) {
                dropListener.drop(from, to);
            }
        }
        // While a row is held every event is consumed and none reaches ListView, so the list does
        // not scroll during the drag.
        return true;
    }
}
