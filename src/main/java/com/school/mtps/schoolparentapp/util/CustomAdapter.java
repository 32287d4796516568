/*
 * A ListView adapter that draws one stop row for each string map in a list. A row shows the stop's
 * order number, or a home icon when "isMyHome" is YES. It also shows the place name, a time text,
 * a distance text, and a checked marker when "coverStatus" is YES. Inflated rows keep their
 * looked-up views in a ViewHolder stored as the view tag. Because each position is its own view
 * type, a recycled row only comes back for the same position.
 */
package com.school.mtps.schoolparentapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends BaseAdapter {

    /**
     * The empty list here is replaced by the list passed to the constructor. That list is used
     * directly, so later changes to it show up in getCount and getView.
     */
    private List<HashMap<String, String>> aList=new ArrayList<>();
    private Context context;
    public CustomAdapter(Context context,List<HashMap<String, String>> aList)
    {
        this.context=context;
        this.aList=aList;
    }


    /**
     * Each position is its own view type, so a recycled view is only reused at the same position.
     * ListView reads the type count when the adapter is set, which ties it to the list size at
     * that moment; it takes no count below 1, which an empty list would give.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return aList.size();
    }
    @Override
    public Object getItem(int position) {
        return aList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so row IDs cannot tell items apart.
        return 0;
    }
    @Override
    public int getItemViewType(int position) {

        // For three stops this gives types 0, 1 and 2, which fit within the type count of 3 that
        // getViewTypeCount reports.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its holder attached as the tag. A recycled row gets its holder
        // back from the tag, so no lookups are repeated.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_maps_bottom_sheet_listview_item, null, true);

            holder.stopName = (TextView) convertView.findViewById(R.id.stopName);
            holder.homeImageView = (ImageView) convertView.findViewById(R.id.homeImageView);
            holder.placeName = (TextView) convertView.findViewById(R.id.placeName);
            holder.distanceInTimeStatus  = (TextView) convertView.findViewById(R.id.distanceInTimeStatus);
            holder.distanceInKMStatus = (TextView)convertView.findViewById(R.id.distanceInKMStatus);

            holder.stopDetailsLayout = (LinearLayout) convertView.findViewById(R.id.stopDetailsLayout);
            holder.checkedLayout = (LinearLayout)convertView.findViewById(R.id.checkedLayout);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HashMap<String, String> dataMap = aList.get(position);

        // Each map must hold "isMyHome" and "coverStatus"; if either is missing, get returns null
        // and the equalsIgnoreCase call throws NullPointerException. The comparison ignores case,
        // so "yes" and "Yes" also count.
        if(dataMap.get("isMyHome").equalsIgnoreCase("YES")){
            holder.stopName.setVisibility(View.GONE);
            holder.homeImageView.setVisibility(View.VISIBLE);

        }else{
            // The order number is only shown for rows that are not the home stop. Both views'
            // visibility is set in each branch, so a reused row never keeps the previous state.
            holder.stopName.setText(dataMap.get("order"));
            holder.stopName.setVisibility(View.VISIBLE);
            holder.homeImageView.setVisibility(View.GONE);
        }

        // The checked layout is shown or hidden on every bind, for the same reason.
        if (dataMap.get("coverStatus").equalsIgnoreCase("YES")) {
            holder.checkedLayout.setVisibility(View.VISIBLE);
        }else{
            holder.checkedLayout.setVisibility(View.GONE);
        }
        holder.placeName.setText(dataMap.get("placeName"));
        holder.distanceInTimeStatus.setText(dataMap.get("distanceInTimeStatus"));
        holder.distanceInKMStatus.setText(dataMap.get("distanceInKMStatus"));



        return convertView;
    }

    private class ViewHolder {

        protected TextView stopName;
        protected ImageView homeImageView;
        protected TextView placeName;
        protected TextView distanceInTimeStatus;
        protected TextView distanceInKMStatus;
        protected LinearLayout stopDetailsLayout;
        protected LinearLayout checkedLayout;


    }
}
