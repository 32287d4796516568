/*
 * Hosts a ViewPager with a single page, an ImageGridFragment. The current page index survives
 * recreation: onSaveInstanceState writes it to the bundle and onCreate reads it back before
 * selecting the page.
 */
package com.school.mtps.schoolparentapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.fragment.ImageGridFragment;

public class ComplexImageActivity extends FragmentActivity {

	private static final String STATE_POSITION = "STATE_POSITION"; //To handel the orientation changes.

	private ViewPager pager;

	private class ImagePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Created once per adapter and returned every time getItem asks for page 0.
		 */
		Fragment gridFragment = new ImageGridFragment();

		ImagePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount reports 1, so the pager only requests position 0; any other position yields
			// null.
			switch (position) {
				case 0:
					return gridFragment;
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.title_grid);
				default:
					return null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_complex);

		// 0 on a fresh launch; otherwise the index stored under STATE_POSITION by
		// onSaveInstanceState.
		int pagerPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_POSITION);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		pager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
}
