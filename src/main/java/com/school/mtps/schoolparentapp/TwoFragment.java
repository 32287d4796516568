/*
 * Fragment that only inflates the fragment_two layout. It does not attach the view itself but
 * returns it for the host container to add.
 */
package com.school.mtps.schoolparentapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TwoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		View rootView = inflater.inflate(R.layout.fragment_two,container, false);
		return rootView;
	}
	

}
