/*
 * Lists the user's saved program notifications; a tap opens the notification screen for a program
 * and a right swipe deletes it. Everything is set up in onActivityCreated: the ad banner, the
 * RecyclerView with a linear layout, and the list read from a NotificationRepository. When that
 * list is empty only the placeholder text is shown, and no adapter, touch listener or swipe helper
 * is attached. The ad banner follows the fragment lifecycle through resume, pause and destroy.
 */
package app.guide.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.NotificationActivity;
import com.dalleren.melronia.biz.AdBannerManager;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.fr.R;
import app.melronia.core.AppLogger;
import app.melronia.core.NotificationRepository;
import model.NotificationList;

public class NotificationsFragment extends Fragment {


    AdBannerManager adBanner;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;


    public NotificationsFragment() {
    }


    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLogger.logScreen("gestione_notifiche", "Gestione Notifiche");

        adBanner = new AdBannerManager();
        // getView() here is the layout from onCreateView, so the ad container and the list can be
        // found.
        adBanner.load(getActivity(), getView().findViewById(R.id.adMobView), "gestionenotifiche");

        recyclerView = getView().findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        final NotificationList notifications;
        final NotificationRepository repository;

        repository = new NotificationRepository(getActivity());
        // The repository and list are kept in final locals so the click handler and swipe callback
        // below can use them.
        notifications = repository.getNotifications();

        TextView noNotifications = getView().findViewById(R.id.no_notifiche);

        // With an empty list no adapter is set, so the RecyclerView stays empty beneath the
        // placeholder text.
        if (notifications.isEmpty()) {
            noNotifications.setVisibility(View.VISIBLE);
        }
        else {
            noNotifications.setVisibility(View.GONE);
            adapter = new NotificationsAdapter(notifications);

            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // ChannelGestureListener reports a tap or long press with the position of the row
            // under the finger.
            recyclerView.addOnItemTouchListener(
                    new ChannelGestureListener(getActivity(), recyclerView, new RecyclerItemListener() {
                        @Override
                        public void onItemClick(View childView, int position) {
                            // Any exception, such as a position outside the list, ends the handler
                            // without opening a screen.
                            try {
                                ProgrammaTV programmaTV = notifications.get(position);

                                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                                // The program is passed whole as programmaTV, with normalExit set
                                // to true for the receiving activity.
                                intent.putExtra("programmaTV", programmaTV);
                                intent.putExtra("normalExit", true);
                                startActivity(intent);
                            } catch (Exception ex) {
                                return;
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                            // A long press deletes nothing; it only shows a hint about swiping
                            // right.
                            Toast.makeText(getActivity(),
                                    getString(R.string.swipe_dx_notifica),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }));



            // swiping an item to the right deletes the notification
            ItemTouchHelper.SimpleCallback itemTouchHelperCallback =
                    new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

                        // onMove returns false and no drag directions are given to the
                        // constructor, so rows can be swiped but not reordered.
                        @Override
                        public boolean onMove(RecyclerView recyclerView,
                                                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                            return false;
                        }

                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                            // The position is read from the holder when the swipe ends, before
                            // anything is removed.
                            final int swipePosition = viewHolder.getAdapterPosition();

                            if (direction == ItemTouchHelper.RIGHT) {

                                // The row is removed from the view and the same index is passed to
                                // the repository, so the repository's order has to match the list
                                // the adapter shows.
                                adapter.notifyItemRemoved(swipePosition);
                                repository.remove(swipePosition);
                            }
                        }

                    };

            // Attaching the helper is what turns the swipe on; without this call the callback is
            // never used.
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_gestione_notifiche, container, false);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        if (adBanner != null)
            adBanner.resume();

    }

    @Override
    public void onPause() {
        // Paused before super.onPause() here and resumed after super.onResume() above, so the two
        // mirror each other.
        if (adBanner != null)
            adBanner.pause();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only a banner created in onActivityCreated is destroyed; the null check covers a
        // fragment that never reached that step.
        if (adBanner != null)
            adBanner.destroy();

        super.onDestroy();
    }
}
