/*
 * Turns touches on a RecyclerView into item click and long-press callbacks for a
 * RecyclerItemListener. A GestureDetector built in the constructor is fed every event that reaches
 * onInterceptTouchEvent. When a single tap completes, that method reports onItemClick for the
 * child under the finger, while a long press is reported from inside the detector's own callback.
 * Events are never consumed, so scrolling and the children's own handling carry on as before.
 */
package app.guide.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChannelGestureListener implements RecyclerView.OnItemTouchListener {


    private GestureDetector detector;
    private RecyclerItemListener listener;

    public ChannelGestureListener(Context context, final RecyclerView recyclerView, final RecyclerItemListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes detector.onTouchEvent return true on the up
                // event of a tap, which onInterceptTouchEvent then treats as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event, so a press that moves off the items is cancelled.
        if (detector.onTouchEvent(e) && child != null && listener != null) {
            listener.onItemClick(child, rv.getChildPosition(child));
        }

        // Returning false leaves the gesture with the RecyclerView and its children; this listener
        // only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }



}
