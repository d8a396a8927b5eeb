/*
 * Supplies the dashboard tabs. Position 0 builds a new Received fragment and position 1 a new Sent
 * fragment, while the page count comes from the constructor.
 */
package com.velsatec.wac.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsatec.wac.Fragment.Received;
import com.velsatec.wac.Fragment.Sent;

public class PagerAdapterDashboard extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapterDashboard(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // both fragments are created afresh.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new Received();
            case 1:
                return new Sent();

            // Only positions 0 and 1 have a fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
