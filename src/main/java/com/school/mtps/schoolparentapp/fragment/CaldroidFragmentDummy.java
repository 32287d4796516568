/*
 * A platform android.app fragment that adds no behaviour: its constructor and onCreateView only
 * defer to the framework, whose default onCreateView returns null, so it shows no view.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaldroidFragmentDummy extends Fragment {

    public CaldroidFragmentDummy() {
        super();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
