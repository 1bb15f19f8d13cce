package com.syrano.sdk.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syrano.sdk.R;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;

/**
 * Pages of the gallery's tabs, in tab order: 0 recent, 1 favorites, 2 not sent. The titles are
 * given here because the tab layout, set up with the pager, takes its tabs from the adapter.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final int numOfTabs;

    public PagerAdapter(Context context, FragmentManager fm, int numOfTabs) {
        super(fm);
        this.context = context;
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must match those of getPageTitle. Any position other than 1 or 2 gives a
        // recent page, so a numOfTabs above 3 repeats it.
        switch (position) {
            case 1:
                return new FavoriteView();
            case 2:
                return new NoSentView();
            default:
                return new RecentView();
        }
    }

    @Override
    public int getCount() {
        // Not checked against the three pages that getItem knows.
        return numOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 1:
                return context.getString(R.string.favorite);
            case 2:
                return context.getString(R.string.no_sent);
            default:
                return context.getString(R.string.recent);
        }
    }
}
