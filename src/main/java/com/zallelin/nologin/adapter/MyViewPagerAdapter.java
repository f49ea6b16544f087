/*
 * Pager with two fixed pages, each a HistoryActivity.PlaceholderFragment numbered from one:
 * position 0 gets 1 and position 1 gets 2.
 */
package com.zallelin.nologin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zallelin.nologin.HistoryActivity;

public class MyViewPagerAdapter extends FragmentPagerAdapter{


	public MyViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		return HistoryActivity.PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return 2;
	}

}
