/*
 * Supplies the pages of a fragment pager, one OfferDTHFragment per tab, each told which plan group
 * to show through its "index" argument. The page count comes from the constructor and is kept
 * apart from the id list.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OfferDTHAdapter extends FragmentPagerAdapter
{
    int totalTabs;
    ArrayList<Integer> subname;
    public OfferDTHAdapter(FragmentManager fm, int totalPages,ArrayList<Integer> subname) {
        super(fm);
        totalTabs = totalPages;
        this.subname = subname;
    }
    @Override
    public Fragment getItem(int position)
    {
        // Position p is looked up as subname.get(p), so subname needs at least totalTabs entries
        // or paging past its end throws.
        int Id=subname.get(position);
        OfferDTHFragment fragment = new OfferDTHFragment();
        Bundle args = new Bundle();
        args.putInt("index",Id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int getCount()
    {
        return totalTabs;
    }
}
