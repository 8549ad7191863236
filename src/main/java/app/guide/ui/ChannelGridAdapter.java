/*
 * Builds the cells of a channel grid from a ListaCanali. Each cell shows the channel name,
 * optionally its channel number, and either its logo or, when logos are off, a larger name drawn
 * in the channel's own color. The night-mode preference is read once in the constructor to set up
 * the logo loader, and the title color is resolved once from the theme, so a change to either
 * reaches only a newly built adapter.
 */
package app.guide.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaCanali;
import com.dalleren.melronia.fr.R;
import app.melronia.core.AppSettings;
import app.melronia.core.ChannelLogoLoader;
import app.melronia.core.ChannelNumberFormatter;
import config.AppConfig;

public class ChannelGridAdapter extends BaseAdapter {
    private Context context;
    private ListaCanali channels;
    private int textColor;
    private ChannelLogoLoader logoLoader;


    public ChannelGridAdapter(Context context, ListaCanali channels) {

        this.context = context;

        this.channels = channels;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.D_APP_NIGHT_MODE);

        logoLoader = new ChannelLogoLoader(context, nightMode);


        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute titoloColore; with resolveRefs true, typedValue.data holds
        // the final color value used as the default name color.
        this.context.getTheme().resolveAttribute(R.attr.titoloColore, typedValue, true);
        textColor = typedValue.data;

    }


    public int getCount() {
        return channels.size();
    }

    public Object getItem(int position) {
        return channels.get(position);
    }

    public long getItemId(int position) {
        // The row id is the channel id, so AdapterView listeners receive it as their id argument.
        return channels.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        // Each call inflates a new cell, so every binding starts from the layout's defaults rather
        // than from a previous cell's state.
        grid = inflater.inflate(R.layout.canale_grid_cella, null);
        TextView textView = grid.findViewById(R.id.grid_item_label);
        textView.setText(channels.get(position).getName());

        Canale canale;

        TextView lcnLabel = grid.findViewById(R.id.grid_item_lcn);

        if (AppSettings.showLcn()) {
            lcnLabel.setText(ChannelNumberFormatter.format(channels.get(position)));
        }
        else {
            lcnLabel.setVisibility(View.GONE);
        }


        ImageView imageView = grid.findViewById(R.id.grid_item_image);

        // The theme color is applied first; the no-logo branch below may replace it with the
        // channel's color.
        textView.setTextColor(textColor);



        if (  AppSettings.showLogos() ) {
            logoLoader.load(imageView, channels.get(position).getId());
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            canale = channels.get(position);

            // getColor() holds hex digits without the leading '#', so a value of ff0000 becomes
            // #ff0000 before parsing; an empty value keeps the theme color.
            if (canale != null && !canale.getColor().isEmpty()) {
                textView.setTextColor(Color.parseColor("#" + canale.getColor()));
            }

            imageView.setVisibility(View.GONE);
            // Without a logo the name is the only content of the cell, so it is enlarged to 20sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }



        return grid;

    }

}
