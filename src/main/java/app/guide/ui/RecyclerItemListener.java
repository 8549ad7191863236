/*
 * Receives a tap or long press on a list row, with the row's position.
 */
package app.guide.ui;

import android.view.View;

public interface RecyclerItemListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
