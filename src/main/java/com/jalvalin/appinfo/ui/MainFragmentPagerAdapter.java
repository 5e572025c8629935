/*
 * Serves a fixed list of fragments as pager pages with titles that can be replaced or edited.
 * destroy removes every listed fragment from the manager in one immediate transaction.
 */
package com.jalvalin.appinfo.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pager over a fixed list of fragments with changeable titles; destroy() drops the fragments
 * from the manager before a new adapter takes the pager.
 */
public class MainFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private final FragmentManager fm;
    private final List<T> fragmentList;
    private List<String> titles;

    public MainFragmentPagerAdapter(FragmentManager fm, List<T> fragmentList, List<String> titles) {
        super(fm);
        this.fm = fm;
        this.fragmentList = fragmentList;
        // The titles are copied, so later changes to the caller's list do not reach the tabs.
        this.titles = titles == null ? null : new ArrayList<>(titles);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages instead of failing.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles every tab shows an empty string.
        return titles == null ? "" : titles.get(position);
    }

    public void setTitles(String[] titles) {
        this.titles = new ArrayList<>(Arrays.asList(titles));
    }

    public List<String> getTitles() {
        return titles;
    }

    public void destroy() {
        if (fragmentList == null) return;
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fragmentList) {
            ft.remove(f);
        }
        // Commits at once and also after the state was saved, so the fragments are already gone
        // when this returns.
        ft.commitNowAllowingStateLoss();
    }
}
