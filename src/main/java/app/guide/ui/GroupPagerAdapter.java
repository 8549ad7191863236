/*
 * Feeds a pager with one ChannelGridFragment per channel group, taking groups and channels from
 * the shared ChannelRepository. The constructor registers itself as the repository's listener and
 * starts a load; until onDataLoaded fires, getCount() is 0 and the pager shows no pages.
 * onDataLoaded copies the group names and their count, then notifies the pager, which asks getItem
 * for each page's fragment.
 */
package app.guide.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dalleren.melronia.entities.ListaCanali;
import app.melronia.core.ChannelRepository;

import java.util.ArrayList;

public class GroupPagerAdapter extends FragmentStatePagerAdapter implements ChannelRepository.ChannelRepositoryListener {


    private ArrayList<String> groupNames;
    /**
     * Kept apart from groupNames so getCount() can return 0 while groupNames is still null.
     */
    private int groupCount = 0;
    ChannelRepository channelRepository;


    public GroupPagerAdapter(FragmentManager fragmentManager, Context context, String mainGroupName) {
        super(fragmentManager);

        channelRepository = ChannelRepository.getInstance(context);
        // The listener is set before load() so the completion callback reaches this adapter.
        channelRepository.setListener(this);
        channelRepository.load();
    }


    @Override
    public Fragment getItem(int position) {

        String groupName;

        groupName = groupNames.get(position);

        ListaCanali channels = channelRepository.getChannels(groupName);

        Fragment fragment = new ChannelGridFragment();

        Bundle b = new Bundle();
        // The list goes under the key object, which ChannelGridFragment reads back.
        b.putParcelableArrayList("object", channels);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public int getCount() {
        return groupCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String groupName;

        if (position >= groupNames.size())
            return "";

        groupName = groupNames.get(position);

        // Capitalizes only the first letter: a group named sport gets the title Sport.
        return groupName.substring(0, 1).toUpperCase() + groupName.substring(1);
    }


    @Override
    public void onDataLoaded() {
        groupNames = channelRepository.getGroupNames();
        // Names and count are updated together before notifyDataSetChanged() is called.
        groupCount = groupNames.size();

        notifyDataSetChanged();
    }

    public void reload() {
        // Delegates to the repository; groupNames and groupCount change only when onDataLoaded
        // runs again.
        if (channelRepository != null)
            channelRepository.refresh();
    }

}
