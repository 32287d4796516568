/*
 * Support fragment that only inflates the history_feedback layout and returns it, keeping the
 * inflated view in a field; it loads no data.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.school.mtps.schoolparentapp.R;

public class HistoryFeedback extends Fragment {

    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.history_feedback, container, false);

        return view;
    }
}
