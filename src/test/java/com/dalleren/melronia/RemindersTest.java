/*
 * Robolectric tests for programme reminders: saving one from the detail screen's bell, keeping
 * saved reminders through NotificationRepository, posting the notification when the alarm fires,
 * and the reminder list with its tap, long-press hint and swipe-to-remove. Every test starts from
 * the launcher with its channels loaded. Reminders are saved and read through new
 * NotificationRepository instances each time, so the assertions check what was stored rather than
 * what one instance holds in memory.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.fr.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import app.melronia.core.NotificationRepository;
import model.NotificationList;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = GuideTestSupport.startApp();
    }

    private static ProgrammaTV programme(int id, String title, String date, String start) throws Exception {
        // Builds the entity from the JSON keys ProgrammaTV parses; the channel is always 1, and
        // the programme ends at 23:00 on its start date.
        return new ProgrammaTV(new JSONObject().put("idCanale", 1).put("idProgramma", id).put("titolo", title)
                .put("data", date).put("oraInizio", start).put("dataFine", date).put("oraFine", "23:00")
                .put("genere", "Film").put("sottogenere", "Comédie"));
    }

    private static void touch(View view, int action, long downTime) {
        // The down time comes from the caller, so a down and an up given the same value form one
        // gesture at (20, 20), inside the first view or row.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 20, 20, 0));
    }

    @Test
    public void bellSavesTheProgrammeAndSetsItsReminderAtTheStart() throws Exception {
        // Made before the click; reading through it afterwards shows the bell stored the
        // programme.
        NotificationRepository repository = new NotificationRepository(main);
        ProgrammaTV film = programme(5, "Le Film", "2030-01-02", "21:05");
        com.dalleren.melronia.entities.ListaProgrammiTV list = new com.dalleren.melronia.entities.ListaProgrammiTV();
        list.add(film);
        // Starting only records the intent with position 0 in a one-item list; the detail screen
        // is built from it below.
        com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2.Companion.start(main, 0, "", list);
        com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2 detail = Robolectric.buildActivity(
                com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View bell = detail.findViewById(R.id.programma_dettaglio_notification);
        long t = SystemClock.uptimeMillis();
        touch(bell, MotionEvent.ACTION_DOWN, t);
        // A down and an up at the same point with no delay act as a tap on the bell.
        touch(bell, MotionEvent.ACTION_UP, t);

        assertEquals("Rappel enregistré", ShadowToast.getTextOfLatestToast());
        assertEquals("Le Film", repository.getNotifications().get(0).getTitolo());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set for the programme's start instant as getStartMillis computes it.
        assertEquals(NotificationRepository.getStartMillis(film), alarms.getNextScheduledAlarm().triggerAtTime);
        // That instant is the date and start time read in the default time zone, since this
        // SimpleDateFormat sets none.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-02 21:05").getTime(),
                NotificationRepository.getStartMillis(film));
    }

    @Test
    public void remindersSurviveARestartInTheOrderSavedAndOnceEach() throws Exception {
        new NotificationRepository(main).setNotification(programme(1, "Premier", "2030-01-02", "20:00"), false);
        new NotificationRepository(main).setNotification(programme(2, "Deuxième", "2030-01-01", "20:00"), false);
        // Saving the first programme again adds no second entry.
        new NotificationRepository(main).setNotification(programme(1, "Premier", "2030-01-02", "20:00"), false);
        NotificationList saved = new NotificationRepository(main).getNotifications();
        assertEquals(2, saved.size());
        // Saved order is kept even though the second reminder starts a day earlier, so the list is
        // not sorted by start time.
        assertEquals("Premier", saved.get(0).getTitolo());
        assertEquals("Deuxième", saved.get(1).getTitolo());

        // Removing index 0 drops the first saved reminder, leaving the other at the head.
        new NotificationRepository(main).remove(0);
        assertEquals("Deuxième", new NotificationRepository(main).getNotifications().get(0).getTitolo());
    }

    @Test
    public void reminderPostsANotificationThatOpensTheProgrammeAndThenTheLauncher() throws Exception {
        ProgrammaTV film = programme(5, "Le Film", "2030-01-02", "21:05");
        // The alarm carries the programme as a JSON string under programmaTV; calling onReceive
        // directly stands in for the alarm firing.
        Intent alarm = new Intent(main, NotificationRepository.AlarmReceiver.class).putExtra("programmaTV", film.toJson().toString());
        new NotificationRepository.AlarmReceiver().onReceive(main, alarm);

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Le Film", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        // The default is true, so this fails both when the extra is true and when it is missing.
        assertFalse(open.getBooleanExtra("normalExit", true));

        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        assertEquals("Le Film", ((TextView) page.findViewById(R.id.programma_dettaglio_titolo)).getText().toString());
        // Leaving a page opened from a notification starts the launcher.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyListShowsItsMessage() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifiche));
        // Runs the main looper's pending work so the list screen is in place before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_notifiche).getVisibility());
    }

    @Test
    public void listShowsTheRemindersAndItsGesturesOpenHintAndRemove() throws Exception {
        new NotificationRepository(main).setNotification(programme(1, "Premier", "2030-01-02", "20:00"), false);
        new NotificationRepository(main).setNotification(programme(2, "Deuxième", "2030-01-03", "21:00"), false);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifiche));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        assertEquals(View.GONE, main.findViewById(R.id.no_notifiche).getVisibility());
        // These calls size the list to 1000 by 2000 pixels and place it, so the RecyclerView
        // creates its row views and getChildAt(0) is the first reminder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("Premier", ((TextView) first.findViewById(R.id.titolo)).getText().toString());
        assertEquals("Film Comédie", ((TextView) first.findViewById(R.id.genere)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.lcn)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());

        long t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, t);
        // A tap at (20, 20) lands on the first row and opens it in NotificationActivity with
        // normalExit set and the programme attached.
        touch(list, MotionEvent.ACTION_UP, t);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("normalExit", false));
        assertEquals("Premier", ((ProgrammaTV) open.getParcelableExtra("programmaTV")).getTitolo());

        // a press that moves off the rows and lifts below them is neither a tap nor a long press
        t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, t);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 1900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 1900, 0));
        // Idling a full second lets any long-press timeout run; no toast and no started activity
        // show the gesture was ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());

        touch(list, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        // A down held for a second of looper time is a long press, which shows the swipe hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Glissez vers la droite pour supprimer le rappel", ShadowToast.getTextOfLatestToast());
        // Cancel ends the long press so later gestures start fresh.
        touch(list, MotionEvent.ACTION_CANCEL, SystemClock.uptimeMillis());

        // The swipe is applied by finding the ItemTouchHelper among the list's decorations and
        // calling its private callback's onSwiped for row 0 to the right.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
            }
        }
        // Storage already holds only the second reminder right after the swipe.
        NotificationList left = new NotificationRepository(main).getNotifications();
        assertEquals(1, left.size());
        assertEquals("Deuxième", left.get(0).getTitolo());
        // Lets the adapter's change settle, then lays the list out again so the remaining row is
        // bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Deuxième", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titolo)).getText().toString());
    }
}
