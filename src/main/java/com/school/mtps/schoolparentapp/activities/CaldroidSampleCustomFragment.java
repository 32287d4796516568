/*
 * Swaps Caldroid's default grid adapter for CaldroidSampleCustomAdapter, passing it the fragment's
 * current calendar data and extra data for each month it builds.
 */
package com.school.mtps.schoolparentapp.activities;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class CaldroidSampleCustomFragment extends CaldroidFragment {


	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new CaldroidSampleCustomAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
	}
}
