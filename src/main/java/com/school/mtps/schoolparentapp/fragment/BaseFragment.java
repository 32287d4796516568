/*
 * Base for support-library fragments that turns on options-menu participation at creation, so
 * subclasses can add Toolbar items.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enable options menu in Toolbar
        setHasOptionsMenu(true);
    }
}
