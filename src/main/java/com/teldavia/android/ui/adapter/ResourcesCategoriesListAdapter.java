/*
 * Shows resource categories as rows with an icon, a title and the number of resources in that
 * category. Rows are recycled with a holder kept on the view tag, the holder's views are looked up
 * on every bind, and icons are drawn through the shared image loader.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.model.resources.ResourcesCategory;

import java.util.ArrayList;

public class ResourcesCategoriesListAdapter extends ArrayAdapter<ResourcesCategory> {

    private static final String TAG = "ResourcesCategoriesListAdapter";
    private Context mContext;
    DisplayImageOptions displayOptions;

    public ResourcesCategoriesListAdapter(Context context, int layoutResId, ArrayList<ResourcesCategory> resourcesCategories){
        super(context, layoutResId, resourcesCategories);
        mContext = context;
        // Icons are cached in memory and on disk, decoded in RGB_565 at a power-of-two sample
        // size, and replaced by the category drawable for the loading, failed and empty-URI cases.
        // The Handler needs a Looper on the constructing thread.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_resource_category)
                .showImageForEmptyUri(R.drawable.ic_resource_category)
                .showImageOnLoading(R.drawable.ic_resource_category)
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    public static class ViewHolder {
        public ImageView mIvIcon;
        public TextView mTvCategoryTitle;
        public TextView mTvResourcesCount;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.resource_category_list_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResourcesCategory resourcesCategoriesItem = getItem(position);
        // Set on each bind, because a newly created holder starts with no views; a reused view
        // gets the same lookups.
        holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.mTvCategoryTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
        // This view shows the size of the category's item list as text, so a category with three
        // items shows "3". String.valueOf keeps setText from treating the int as a string resource
        // id.
        holder.mTvResourcesCount = (TextView) convertView.findViewById(R.id.tv_resources_count);
        /*Set Category Icon*/
        ImageLoader.getInstance().displayImage(resourcesCategoriesItem.getIcon(), holder.mIvIcon, displayOptions);
        /*Set Category Title*/
        holder.mTvCategoryTitle.setText(resourcesCategoriesItem.getCategory());
        /*Set Resources Quantity for Single Category*/
        holder.mTvResourcesCount.setText(String.valueOf(resourcesCategoriesItem.getResourceItems().size()));

        return convertView;
    }

}
