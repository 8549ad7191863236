/*
 * Binds a NotificationList of TV programs to RecyclerView rows. Each row shows the channel as a
 * logo or a colored name, the title, date, start and end times, an optional channel number, the
 * genre, and a progress bar while the program is on air. Channel details come from the shared
 * ChannelRepository by channel id, and AppSettings decides between logo and name and whether the
 * number appears. onBindViewHolder fills the text fields, then calls bindProgress, which parses
 * the program's start and end and asks GuideTimeUtils how far along it is.
 */
package app.guide.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.biz.GuideTimeUtils;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.fr.R;
import app.melronia.core.AppSettings;
import app.melronia.core.CalendarManager;
import app.melronia.core.ChannelLogoLoader;
import app.melronia.core.ChannelNumberFormatter;
import app.melronia.core.ChannelRepository;
import app.melronia.core.PeriodicTasks;
import config.AppConfig;
import model.NotificationList;
import model.ProgressInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    private NotificationList notifications;
    /**
     * Debug messages from this adapter are logged under PeriodicTasks' simple class name.
     */
    private String tag = PeriodicTasks.class.getSimpleName();
    private ChannelLogoLoader logoLoader;
    private ChannelRepository channelRepository;

    /**
     * Holds the row's views, looked up once when the row is inflated so that binding does no
     * further lookups.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView channelName;
        public ImageView logo;
        public TextView startTime;
        public TextView endTime;
        public TextView genre;
        public TextView date;
        public ProgressBar progressBar;
        public TextView lcn;

        public NotificationViewHolder(View view) {
            super(view);

            logo = view.findViewById(R.id.iconaCanale);
            channelName = view.findViewById(R.id.nomeCanale);
            title = view.findViewById(R.id.titolo);
            genre = view.findViewById(R.id.genere);
            date = view.findViewById(R.id.data);
            startTime = view.findViewById(R.id.ora);
            endTime = view.findViewById(R.id.oraFine);
            lcn = view.findViewById(R.id.lcn);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    public NotificationsAdapter(NotificationList notifications) {
        this.notifications = notifications;

        // Night mode is read once here to configure the logo loader; a later change of the
        // preference reaches only a new adapter.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext());

        boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.D_APP_NIGHT_MODE);

        logoLoader = new ChannelLogoLoader(AppController.getAppContext(), nightMode);
        channelRepository = ChannelRepository.getInstance(AppController.getAppContext());
    }



    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself while
        // layout params still come from the parent.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gestione_notifiche_elemento_lista, parent, false);

        return new NotificationViewHolder(itemView);
    }

    // shows how much of the program has aired, hidden when it is not on air
    private void bindProgress(NotificationViewHolder holder, int position) {
        Date now, start = null, end = null;
        Calendar currentDate;
        SimpleDateFormat dateFormat;
        ProgressInfo progress;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        currentDate = Calendar.getInstance();

        try {
            // Formatting the current time and parsing it back drops seconds and milliseconds, so
            // 21:15:42 becomes 21:15, the same minute precision as the program times.
            now = dateFormat.parse(dateFormat.format(currentDate.getTime()));
            // Start and end are built as date, space, time. For example, a start of 21:00 and an
            // end of 22:30 on the same day give a 90-minute span. A malformed part makes parse
            // throw and lands in the catch.
            start = dateFormat.parse(notifications.get(position).getStartDate() + " " + notifications.get(position).getStartTime());
            end = dateFormat.parse(notifications.get(position).getEndDate() + " " + notifications.get(position).getEndTime());

            progress = GuideTimeUtils.getProgress(start, end, now);

            if (progress != null) {
                // Max and progress are zeroed before the new pair is set, so the bar starts from
                // empty whatever it showed for the row's previous program.
                holder.progressBar.setMax(0);
                holder.progressBar.setProgress(0);
                holder.progressBar.setMax(progress.getMax());
                holder.progressBar.setProgress(progress.getProgress());
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setMax(0);
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            // An unparsable date or time hides the bar rather than leaving a value from another
            // program.
            holder.progressBar.setVisibility(View.GONE);
            if (AppConfig.DEBUG)
                Log.d(tag, e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        ProgrammaTV programma;
        Canale canale;


        programma = notifications.get(position);

        // The grey default is set on every bind, so a recycled row does not keep the previous
        // channel's color when this channel has none.
        holder.channelName.setTextColor(Color.parseColor("#ff8b8680"));

        // The repository may not know the channel id; the else branch then blanks the name and the
        // logo's description.
        canale = channelRepository.getChannel(programma.getChannelId());

        if (canale != null) {
            holder.logo.setContentDescription(canale.getName());
            holder.channelName.setText(canale.getName());

            // Channel colors are stored as hex digits without '#'; an empty string keeps the grey
            // default.
            if (!canale.getColor().isEmpty()) {
                holder.channelName.setTextColor(
                        Color.parseColor("#" + canale.getColor()));
            }
        } else {
            holder.logo.setContentDescription(null);
            holder.channelName.setText("");
        }

        // With logos on, the logo replaces the name; otherwise the name is shown at 15sp and the
        // logo is hidden.
        if ( AppSettings.showLogos() ) {

            logoLoader.load(holder.logo, programma.getChannelId());
            holder.logo.setVisibility(View.VISIBLE);
            holder.channelName.setVisibility(View.GONE);

        }
        else {
            holder.logo.setVisibility(View.GONE);
            holder.channelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.channelName.setVisibility(View.VISIBLE);
        }

        holder.title.setText(programma.getTitle());


        String programmaData;
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // Only the start date is shown; a date that fails to parse leaves the field empty
            // instead of failing the bind.
            Date dataProgramma = dateFormater.parse(programma.getStartDate());
            programmaData = GuideTimeUtils.formatDate(dataProgramma);
        } catch (ParseException e) {
            programmaData = "";
        }

        holder.date.setText(programmaData);


        holder.startTime.setText(CalendarManager.formatTime(programma.getStartTime(), AppController.getAppContext()));
        holder.endTime.setText(CalendarManager.formatTime(programma.getEndTime(), AppController.getAppContext()));

        if (!AppSettings.showLcn()) {
            holder.lcn.setVisibility(View.GONE);
        }
        else {
            // The channel is looked up again here; ChannelNumberFormatter receives null when the
            // id is unknown.
            String strLcn = ChannelNumberFormatter.format(channelRepository.getChannel(programma.getChannelId()));
            holder.lcn.setText(strLcn);
        }

        // Programs without a genre hide the field; otherwise genre and sub-genre are joined with a
        // space, so Film and Drama give Film Drama.
        if (programma.getGenre().isEmpty()) {
            holder.genre.setVisibility(View.GONE);
        }
        else {
            holder.genre.setText(programma.getGenre() + " " + programma.getSubGenre());
            holder.genre.setVisibility(View.VISIBLE);
        }

        // Runs last, so the bar reflects the time at the moment of binding; it changes only when
        // the row is bound again.
        bindProgress(holder, position);
    }


    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
