/*
 * A RecyclerView adapter that lists attachment paths. Each row shows only the text after the last
 * "/", plus a view area and a download area. Taps are passed to two caller-supplied listener
 * interfaces together with the row position. A tap on the row itself counts as a view tap. Either
 * listener may be null, and taps routed to a null listener are ignored.
 */
package com.school.mtps.schoolparentapp.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;

public class AttachmentRecyclerViewAdapter extends RecyclerView.Adapter<AttachmentRecyclerViewAdapter.ViewHolder> {

    /**
     * The array passed to the constructor is kept as given. Its length is the row count, and
     * getItem returns its entries unchanged.
     */
    private String[] mData;
    private LayoutInflater mInflater;
    private ItemViewClickListener mItemViewClickListener;
    private ItemDownloadClickListener mItemDownloadClickListener;

    // data is passed into the constructor
    public AttachmentRecyclerViewAdapter(Context context, String[] data, ItemViewClickListener itemViewClickListener, ItemDownloadClickListener itemDownloadClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mItemViewClickListener = itemViewClickListener;
        this.mItemDownloadClickListener = itemDownloadClickListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.noticeboard_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // For "uploads/notices/circular.pdf", lastIndexOf gives 15, so the name shown is
        // "circular.pdf". A string with no "/" gives -1 + 1 = 0, and the whole string is shown.
        String file_name=this.mData[position].substring(this.mData[position].lastIndexOf("/")+1);
        holder.attachmentName.setText(file_name);
        // The listeners are rebuilt on every bind, so a recycled row always reports the position
        // it was last bound to.
        holder.viewAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemViewClickListener!=null)mItemViewClickListener.onItemViewClick(view,position);
            }
        });

        holder.downloadAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemDownloadClickListener!=null)mItemDownloadClickListener.onItemDownloadClick(view,position);
            }
        });

        // A tap anywhere else on the row goes to the same view listener as the view area.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemViewClickListener!=null)mItemViewClickListener.onItemViewClick(view,position);
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView attachmentName;
        LinearLayout viewAttachment,downloadAttachment;

        /**
         * The three views are looked up once per inflated row and kept, so binding a recycled row
         * needs no further lookups.
         */
        ViewHolder(View itemView) {
            super(itemView);
            attachmentName = (TextView) itemView.findViewById(R.id.attachment_name);
            viewAttachment = (LinearLayout) itemView.findViewById(R.id.view_attachment);
            downloadAttachment = (LinearLayout) itemView.findViewById(R.id.download_attachment);

        }

    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the full stored path, not the trimmed name. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mData[id];
    }

    // allows clicks events to be caught
    public interface ItemViewClickListener {
        void onItemViewClick(View view, int position);
    }
    /**
     * Implemented by the caller to receive taps on a row's download area.
     */
    public interface ItemDownloadClickListener {
        void onItemDownloadClick(View view, int position);
    }

}
