/*
 * Hosts one image fragment that fills the screen, chosen by an integer intent extra. Index 2 shows
 * the pager fragment; any other value, or a missing extra (default 0), shows the grid. A fragment
 * already registered under its class-name tag is reused before a new one is made. Only a newly
 * made pager fragment receives the intent's extras as arguments.
 */
package com.school.mtps.schoolparentapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.fragment.ImageGridFragment;
import com.school.mtps.schoolparentapp.fragment.ImagePagerFragment;

public class SimpleImageActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment;
        String tag;

        int fragmentIndex = getIntent().getIntExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 0);
        int title;
        if (fragmentIndex != 2) {
            tag = ImageGridFragment.class.getSimpleName();
            // Looking the fragment up by tag lets an instance the manager restored after
            // recreation be reused instead of a second one being created.
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new ImageGridFragment();
            }
            title = R.string.ac_name_image_grid;
        } else {
            tag = ImagePagerFragment.class.getSimpleName();
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new ImagePagerFragment();
                fragment.setArguments(getIntent().getExtras());
            }
            title = R.string.ac_name_image_pager;
        }

        setTitle(title);
        // Replaces whatever is in the activity's root content view, since no layout is set with
        // setContentView.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commit();
    }
}
