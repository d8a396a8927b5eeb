package com.velsatec.wac.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsatec.wac.Fragment.Received;
import com.velsatec.wac.Fragment.Sent;

public class PagerAdapterDashboard extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapterDashboard(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        // Only positions 0 and 1 build a fragment, so a tab count above 2 gets null pages.
        switch (position) {
            case 0:
                Received tab1 = new Received();
                return tab1;
            case 1:
                Sent tab2 = new Sent();
                return tab2;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
