/*
 * Draws each day cell of a Caldroid month grid from a custom layout, reusing recycled views.
 * getView picks the cell's text colour and background from the date's state in a fixed order:
 * outside the shown month, then disabled or out of range, then selected, then today or normal. It
 * then puts back the cell's padding and hands the view to the base class's setCustomResources for
 * any per-date styling. The shown month, min/max limits and the date lists come from the base
 * adapter, which fills them from the data maps passed to the constructor.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.school.mtps.schoolparentapp.R;

import hirondelle.date4j.DateTime;

import java.util.Map;

public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {

	public CaldroidSampleCustomAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData,
			Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	// Override this method to use custom layout for cells
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// For reuse
		if (convertView == null) {
			// A recycled cell still carries the previous date's text colour and background, which
			// is why the text colour is reset to black below and every path sets a background
			// again.
			convertView = inflater.inflate(R.layout.custom_cell, null);
		}

		// Remember the padding before any background change can alter it
        int paddintTop = convertView.getPaddingTop();
        int paddingLeft = convertView.getPaddingLeft();
        int paddingBottom = convertView.getPaddingBottom();
        int paddingRight = convertView.getPaddingRight();

		((TextView) convertView.findViewById(R.id.tv1)).setTextColor(Color.BLACK);

		// Get dateTime of this cell
		DateTime dateTime = this.datetimeList.get(position);
		Resources resources = context.getResources();

		// Set color of the dates in previous / next month
		if (dateTime.getMonth() != month) {
			((TextView) convertView.findViewById(R.id.tv1)).setTextColor(resources
					.getColor(R.color.caldroid_darker_gray));
		}

		// The two flags record whether the disabled or the selected branch has already set a
		// background, so the default today or normal background further down is applied only when
		// neither did.
		boolean shouldResetDiabledView = false;
		boolean shouldResetSelectedView = false;

		// Customize for disabled dates and date outside min/max dates

        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            shouldResetDiabledView = true;
            ((TextView) convertView.findViewById(R.id.tv1)).setTextColor(CaldroidFragment.disabledTextColor);

            // A value of -1 means no custom disabled drawable was configured on the fragment, so
            // the layout's own disable_cell drawable is used instead.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                convertView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                convertView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // Today keeps a marked background even when disabled; this replaces the disabled
            // background set just above.
            if (dateTime.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border_gray_bg);
            }

        }

		// Customize for selected dates
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
			// Checked after the disabled block, so a date that is both disabled and selected ends
			// up sky blue with black text.
			shouldResetSelectedView = true;
			convertView.setBackgroundColor(resources
					.getColor(R.color.caldroid_sky_blue));

			((TextView) convertView.findViewById(R.id.tv1))
					.setTextColor(Color.BLACK);
			
		}

        if(!shouldResetDiabledView && !shouldResetSelectedView){
            if (dateTime.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border);
            } else {
                convertView.setBackgroundResource(R.drawable.cell_bg);
            }
        }


        // Set the day number and the secondary label
        ((TextView) convertView.findViewById(R.id.tv1)).setText(""
                + dateTime.getDay());
        ((TextView) convertView.findViewById(R.id.tv2)).setText("Hi");

		// Puts back the four padding values read before any of the background calls above.
		convertView.setPadding(paddingLeft, paddintTop, paddingRight, paddingBottom);

        // Runs last, so any per-date background or text colour registered on the fragment takes
        // precedence over the state-based styling above.
        setCustomResources(dateTime, convertView,
                (TextView) convertView.findViewById(R.id.tv1));

		return convertView;
	}

}
