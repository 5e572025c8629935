/*
 * Feeds a pager with a caller-supplied list of DetailFragment pages and optional titles.
 * setFragments removes the old pages from the FragmentManager and swaps in the new list. Item ids
 * come from fragment hash codes and positions from list lookup, so pages replaced this way are
 * recreated instead of reused.
 */
package com.jalvalin.appinfo.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.jalvalin.appinfo.ui.fragment.DetailFragment;

import java.util.List;

public class DetailFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<DetailFragment> fragmentList;
    private List<String> titles;
    private FragmentManager fm;

    public DetailFragmentPagerAdapter(FragmentManager fm, List<DetailFragment> fragmentList) {
        super(fm);
        this.fm = fm;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter looks up existing fragments by item id, so tying the id to the
        // instance gives a new fragment at the same position its own entry instead of reattaching
        // the old one.
        return fragmentList.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // A page that setFragments took away is dropped, so the pager instantiates its successor.
        int index = fragmentList == null ? -1 : fragmentList.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are set, they need an entry for every page position.
        return titles == null ? "" : titles.get(position);
    }

    public void setFragments(List<DetailFragment> fragmentList) {
        if (this.fragmentList != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragmentList) {
                ft.remove(f);
            }
            ft.commit();
            // Runs the removals at once, so the manager no longer holds the old pages when the
            // pager rebuilds from the new list.
            fm.executePendingTransactions();
        }
        this.fragmentList = fragmentList;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getTitles() {
        return titles;
    }
}
