/*
 * Stores reminders as a JSON array under "programmi" in a private preferences file, and uses
 * AlarmManager to fire AlarmReceiver at a programme's start. getNotifications rereads the array on
 * each call and keeps the list, so remove can act on a position the caller saw. setNotification
 * adds a programme unless its key is already saved and can schedule its alarm. Alarms are
 * addressed by a PendingIntent whose request code is the hash of the programme key, and
 * AlarmReceiver rebuilds the programme from a JSON extra to post its notification.
 */
package app.melronia.core;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalleren.melronia.NotificationActivity;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.fr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import model.NotificationList;

/**
 * The saved programme reminders, kept in the order saved, and the alarms that notify at each
 * programme's start.
 */
public class NotificationRepository {

    private static final String TAG = "NotificationRepository";
    /**
     * The notification channel id; it is created on API 26 and later before each notification.
     */
    private static final String CHANNEL_ID = "promemoria";
    private final Context context;
    private final SharedPreferences prefs;
    /** The list last handed out, which remove() addresses by position. */
    private NotificationList notifications;

    public NotificationRepository(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("com.dalleren.melronia.notifiche", Context.MODE_PRIVATE);
    }

    public NotificationList getNotifications() {
        // Replaces the remembered list on every call, so positions given to remove refer to the
        // latest read.
        NotificationList list = notifications = new NotificationList();
        try {
            // A missing key reads as "[]". An unreadable entry ends the loop, and the list keeps
            // the entries read before it.
            JSONArray saved = new JSONArray(prefs.getString("programmi", "[]"));
            for (int i = 0; i < saved.length(); i++)
                list.add(new ProgrammaTV(saved.getJSONObject(i)));
        } catch (JSONException e) {
            Log.e(TAG, "saved reminders unreadable", e);
        }
        return list;
    }

    private void save(NotificationList list) {
        JSONArray array = new JSONArray();
        for (ProgrammaTV programma : list)
            array.put(programma.toJson());
        // commit writes synchronously, so a following getNotifications reads the new array.
        prefs.edit().putString("programmi", array.toString()).commit();
    }

    /** Removes the reminder at this position of the list last handed out, and cancels its alarm. */
    public void remove(int position) {
        // Reads first when no list was handed out yet, so the positions then follow the saved
        // order.
        if (notifications == null)
            getNotifications();
        ProgrammaTV removed = notifications.remove(position);
        save(notifications);
        // The rebuilt PendingIntent matches the scheduled one by component and request code, and
        // extras do not affect the match, so the alarm for this key is cancelled.
        alarmManager().cancel(alarmIntent(removed));
    }

    /** Saves the programme once, and with conAllarme sets the alarm for its start. */
    public void setNotification(ProgrammaTV programma, boolean conAllarme) {
        NotificationList list = getNotifications();
        boolean saved = false;
        // Duplicates are found by program key; the scan does not stop at a match.
        for (ProgrammaTV p : list)
            saved |= p.getProgramKey().equals(programma.getProgramKey());
        if (!saved) {
            list.add(programma);
            save(list);
        }
        // The alarm is set even when the programme was already saved, and setting it again with an
        // equal PendingIntent replaces the earlier alarm.
        if (conAllarme) {
            try {
                // RTC_WAKEUP counts wall-clock time and wakes the device; a start time already
                // past fires right away.
                alarmManager().set(AlarmManager.RTC_WAKEUP, getStartMillis(programma), alarmIntent(programma));
            } catch (ParseException e) {
                Log.e(TAG, "no start time for " + programma.getProgramKey());
            }
        }
    }

    /** The programme's start, from its date and start time. */
    public static long getStartMillis(ProgrammaTV programma) throws ParseException {
        // Date and start time are joined with a space and must match this pattern in the device's
        // default time zone, or ParseException is thrown.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .parse(programma.getData() + " " + programma.getOraInizio()).getTime();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent alarmIntent(ProgrammaTV programma) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The programme travels as JSON text, which AlarmReceiver parses back.
        intent.putExtra("programmaTV", programma.toJson().toString());
        // The same key always gives the same request code, which is how remove and a repeated
        // setNotification reach this alarm.
        return PendingIntent.getBroadcast(context, programma.getProgramKey().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts the reminder at the programme's start; its tap opens NotificationActivity. */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ProgrammaTV programma;
            try {
                programma = new ProgrammaTV(new JSONObject(intent.getStringExtra("programmaTV")));
            } catch (JSONException e) {
                Log.e(TAG, "reminder without programme", e);
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26; creating a channel whose id already
            // exists does not add a second one.
            if (Build.VERSION.SDK_INT >= 26)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notifiche), NotificationManager.IMPORTANCE_DEFAULT));

            Intent open = new Intent(context, NotificationActivity.class);
            // The activity gets the programme as a Parcelable, unlike the alarm, which carries
            // JSON text.
            open.putExtra("programmaTV", (Parcelable) programma);
            open.putExtra("normalExit", false);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The notification and its tap intent share this id, so a second reminder for the same
            // programme replaces the first.
            int id = programma.getProgramKey().hashCode();
            PendingIntent content = PendingIntent.getActivity(context, id, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The text shows start and end times, and auto-cancel removes the notification once it
            // is tapped.
            manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(programma.getTitolo())
                    .setContentText(programma.getOraInizio() + " - " + programma.getOraFine())
                    .setContentIntent(content)
                    .setAutoCancel(true)
                    .build());
        }
    }
}
