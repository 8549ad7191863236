/*
 * Hosts the on-air / up-next screen for one channel group. It keeps the group name passed through
 * newInstance, and once the activity is created it logs the screen, loads an ad banner into the
 * layout and sets an InOndaPagerAdapter for that group on the ViewPager. The banner is then
 * resumed, paused and destroyed in step with the fragment's lifecycle, and null checks guard those
 * calls in case it was never created.
 */
package app.guide.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.biz.AdBannerManager;
import com.dalleren.melronia.fr.R;
import app.melronia.core.AppLogger;
import logging.BannerLogger;

public class InOndaFragment extends Fragment {

    InOndaPagerAdapter pagerAdapter;
    private String groupName;
    ViewPager viewPager;
    AdBannerManager adBanner;

    public InOndaFragment() {
    }

    /**
     * The group name is stored under gruppoCanali, the key onCreate reads back.
     */
    public static InOndaFragment newInstance(String gruppoCanali) {
        InOndaFragment fragment = new InOndaFragment();
        Bundle args = new Bundle();
        args.putString("gruppoCanali", gruppoCanali);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLogger.logScreen("inonda_aseguire", "In Onda / A Seguire");

        adBanner = new AdBannerManager();
        // getView() is the layout returned by onCreateView, which runs before onActivityCreated,
        // so the ad container and pager can be found here.
        adBanner.load(getActivity(), getView().findViewById(R.id.adMobView), "inonda");

        // groupName was set in onCreate from the arguments; it stays null when the fragment was
        // created without them.
        pagerAdapter = new InOndaPagerAdapter(getFragmentManager(), groupName);
        viewPager = getView().findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupName = getArguments().getString("gruppoCanali");
        }


        // The subscription manager is initialised with the application context and its count reset
        // to zero each time this fragment is created.
        SubscriptionManager.init(AppController.getAppContext());
        SubscriptionManager.setCount(0);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_in_onda, container, false);

        return rootView;
    }


    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        BannerLogger.log("bannerBiz onResume");

        if (adBanner != null)
            adBanner.resume();

    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause(), mirroring onResume, where it is resumed
        // after the super call.
        BannerLogger.log("bannerBiz onPause");

        if (adBanner != null)
            adBanner.pause();

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (adBanner != null)
            adBanner.destroy();

        super.onDestroy();
    }

}
