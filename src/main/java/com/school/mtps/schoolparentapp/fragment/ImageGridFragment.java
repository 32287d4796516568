/*
 * Grid of album thumbnails, read from TinyDB's "imageList" each time the view is created. An inner
 * BaseAdapter serves the list to the GridView and loads each cell through the shared ImageLoader.
 * A tap starts SimpleImageActivity with the tapped position, so the pager opens at that image.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mukesh.tinydb.TinyDB;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.activities.SimpleImageActivity;

import java.util.List;

/**
 * Grid of the album images that Gallery stored in TinyDB; a tap opens them in the pager
 */
public class ImageGridFragment extends Fragment {
    /**
     * Filled in onCreateView, before the adapter is set; the adapter reads it for count, items and
     * images.
     */
    List<String> imageUrls;
    DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imageUrls = new TinyDB(getActivity()).getListString("imageList");
        // Caching in memory and on disk lets the pager reuse thumbnails for the same URLs.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        View rootView = inflater.inflate(R.layout.fr_image_grid, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setAdapter(new ImageAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SimpleImageActivity.class);
                // SimpleImageActivity reads this extra together with the position below.
                intent.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 2);
                // Stored under the key ImagePagerFragment reads, and since both fragments read the
                // same "imageList", position n here is page n there.
                intent.putExtra(ImagePagerFragment.IMAGE_POSITION, position);
                startActivity(intent);
            }
        });
        return rootView;
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell arrives as convertView and is reused; a new view is inflated only
            // when there is none.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
            }
            // Each call replaces the image in a reused cell, so a recycled cell does not keep
            // showing its previous image.
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options);
            return imageView;
        }
    }
}
