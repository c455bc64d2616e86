/*
 * Builds the rides screen with two pages. Each time the view is created it first writes today's
 * date into the shared static field. It then attaches a pager adapter whose page 0 is
 * NextTripsFragment and page 1 is HistoryTripsFragment, and links the tab strip to that pager.
 */
package com.syvidor.adaniemployee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvidor.adaniemployee.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * "My rides": tabs over a pager with the upcoming trips and the trip history.
 */
public class MyRidesFragment extends Fragment {

    /**
     * Today's date as dd/MM/yyyy; HistoryTripsFragment loads the history for it.
     */
    public static String strSelectedDates = "";
    TabLayout tabs_rides;
    ViewPager viewpager_rides;

    public static MyRidesFragment newInstance() {
        return new MyRidesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_rides, container, false);
        // Runs before the adapter is set, so the history page created afterwards reads today's
        // value. Because the field is static, any value another screen stored is overwritten
        // whenever this view is recreated.
        strSelectedDates = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        tabs_rides = (TabLayout) view.findViewById(R.id.tabs_rides);
        viewpager_rides = (ViewPager) view.findViewById(R.id.viewpager_rides);
        // FragmentPagerAdapter calls setUserVisibleHint on the pages, which reloads the history.
        viewpager_rides.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The child fragment manager calls getItem only for a position it holds no
                // fragment for, so each call returns a fresh fragment. Every position other than 0
                // maps to history, and getCount limits that to position 1.
                return position == 0 ? new NextTripsFragment() : new HistoryTripsFragment();
            }

            @Override
            public int getCount() {
                // Must match the two cases that getItem and getPageTitle distinguish.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Next trips" : "History";
            }
        });
        // Called after setAdapter, so one tab is built per page from getPageTitle, and tab
        // selection and pager position stay in step.
        tabs_rides.setupWithViewPager(viewpager_rides);
        return view;
    }
}
