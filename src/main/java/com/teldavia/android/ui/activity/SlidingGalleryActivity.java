/*
 * Shows the pro-config screenshots in a swipeable pager, opened at the position passed in the
 * arg_selected_pos extra. The views are found first, then the position is read, and only then is
 * the adapter set and the pager moved to that position.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.teldavia.android.R;
import com.teldavia.android.model.pro.ProConfigScreenshot;
import com.teldavia.android.ui.adapter.ImageSlideAdapter;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

public class SlidingGalleryActivity extends AppCompatActivity {

    private final String TAG = SlidingGalleryActivity.class.getSimpleName();

    private ViewPager mViewPager;

    private int mSelectedPosition;

    private ImageSlideAdapter mImageSlideAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliding_gallery_activity);

        findViews();
        initDataFromIntent();
        initViewPager();
    }

    private void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initDataFromIntent() {
        Bundle extras = getIntent().getExtras();
        mSelectedPosition = extras.getInt("arg_selected_pos");
    }

    /**
     * When the config has no content or no screenshot list, no adapter is set and the pager stays
     * empty. The adapter must be attached before setCurrentItem, or the requested position has no
     * pages to select and is ignored.
     */
    private void initViewPager() {
        if (ConfigManager.getInstance().getProConfig().getProConfigContent() != null) {
            final ArrayList<ProConfigScreenshot> screenshots =  ConfigManager.getInstance().getProConfig().getProConfigContent().getScreenshots();
            if (screenshots != null) {
                mImageSlideAdapter = new ImageSlideAdapter(this, screenshots);
                mViewPager.setAdapter(mImageSlideAdapter);
                mViewPager.setCurrentItem(mSelectedPosition);
            }
        }
    }

}
