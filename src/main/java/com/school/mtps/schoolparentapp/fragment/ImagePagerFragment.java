/*
 * Full-size album viewer that pages through the URLs in TinyDB's "imageList". A PagerAdapter
 * inflates one ImageView per page and hands it to the shared ImageLoader; the same view is
 * returned as the page key and removed when the page is destroyed. The pager then opens at the
 * position in the fragment's arguments.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mukesh.tinydb.TinyDB;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.school.mtps.schoolparentapp.R;

import java.util.List;

/**
 * The album images full size, opening at the position ImageGridFragment passed in the arguments
 */
public class ImagePagerFragment extends Fragment {
    /**
     * Argument key shared with ImageGridFragment, which puts the tapped grid position under it.
     */
    public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same list as the grid, so grid positions and page indices refer to the same images.
        final List<String> imageUrls = new TinyDB(getActivity()).getListString("imageList");
        final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fr_image_pager, container, false);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so plain identity
                // identifies it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_pager_image, container, false);
                ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options);
                // The page must be added to the container here for the pager to show it;
                // destroyItem removes the same view.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Missing the key, the pager opens at page 0.
        pager.setCurrentItem(getArguments().getInt(IMAGE_POSITION, 0));
        return pager;
    }
}
