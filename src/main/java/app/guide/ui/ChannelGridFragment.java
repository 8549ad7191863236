/*
 * Shows one group of channels as a grid and opens a channel's schedule when a cell is tapped. The
 * channel list arrives in the arguments under the key object, and the same list backs both the
 * ChannelGridAdapter and the click handler, so grid positions index it directly.
 */
package app.guide.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalleren.melronia.CanalePalinsestoActivity;
import com.dalleren.melronia.entities.ListaCanali;
import com.dalleren.melronia.fr.R;

public class ChannelGridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_canali_grid, container, false);

        // The arguments must carry the list under object before the view is created, as
        // GroupPagerAdapter.getItem arranges.
        final ListaCanali channels = getArguments().getParcelable("object");

        GridView gridview = rootView.findViewById(R.id.gridview);
        gridview.setAdapter(new ChannelGridAdapter(getActivity(), channels));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Intent intent = new Intent(getActivity(), CanalePalinsestoActivity.class);
                // The position from the grid indexes the same list the adapter shows, and the
                // channel id is passed as idCanale.
                intent.putExtra("idCanale", channels.get(position).getId());
                startActivity(intent);
            }
        });

        return rootView;
    }

}
