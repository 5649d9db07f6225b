/*
 * Shows full-size screenshots in a ViewPager, one page per ProConfigScreenshot. instantiateItem
 * inflates a page, starts loading its image and adds the page to the container; destroyItem
 * removes it again. The inflated page view itself is the key object the pager passes back to
 * destroyItem and isViewFromObject.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.model.pro.ProConfigScreenshot;

import java.util.ArrayList;

public class ImageSlideAdapter extends PagerAdapter {

    private final String TAG = "ImageSlideAdapter";

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private Context mContext;
    private ArrayList<ProConfigScreenshot> mScreenshots;

    public ImageSlideAdapter(Context context, ArrayList<ProConfigScreenshot> screenshots) {
        this.mContext = context;
        this.mScreenshots = screenshots;
        mImageLoader = ImageLoader.getInstance();
        // Loaded screenshots are cached in memory and on disk, so revisiting a page does not
        // download the image again.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.slide_image_item, container, false);

        final ImageView mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        // The ImageView is captured by the listener; when a non-null bitmap arrives it is set on
        // that view, and the other callbacks do nothing.
        mImageLoader.displayImage(mScreenshots.get(position).getFullUrl(), mImageView, mDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // The page must be added to the container before it is returned, since the pager only
        // tracks the returned key.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so removing it detaches the
        // whole page.
        View imageView = (View) object;
        container.removeView(imageView);
    }

    @Override
    public int getCount() {
        // A null screenshot list counts as zero pages.
        return mScreenshots != null ? mScreenshots.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of slide_image_item to be a LinearLayout; any other root type
        // throws ClassCastException here.
        return view == ((LinearLayout) object);
    }
}
