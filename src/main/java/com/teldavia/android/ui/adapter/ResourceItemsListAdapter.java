/*
 * Shows resource items as rows with an icon fetched through the shared image loader and a title. A
 * row view is inflated only when none is recycled, and its holder travels on the view tag. The
 * holder's view references are looked up again on every bind, not just at inflation.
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
import com.teldavia.android.model.resources.ResourceItem;

import java.util.ArrayList;

public class ResourceItemsListAdapter extends ArrayAdapter<ResourceItem> {

    private static final String TAG = "ResourcesCategoriesListAdapter";
    private Context mContext;
    DisplayImageOptions displayOptions;

    public ResourceItemsListAdapter(Context context, int layoutResId, ArrayList<ResourceItem> itemsList){
        super(context, layoutResId, itemsList);
        mContext = context;
        // Icons are cached in memory and on disk, decoded in RGB_565 at a power-of-two sample
        // size, and replaced by the category drawable while loading, on failure or for an empty
        // URI. The Handler binds to the constructing thread's Looper, so the adapter must be built
        // on a thread that has one.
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
        public TextView mTvResourceName;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.resource_list_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResourceItem resourceItem = getItem(position);
        // Looked up on each call rather than at inflation, so the fields are filled whether the
        // view is new or reused.
        holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.mTvResourceName = (TextView) convertView.findViewById(R.id.tv_resource_name);
        /*Set Resource Icon*/
        ImageLoader.getInstance().displayImage(resourceItem.getIcon(), holder.mIvIcon, displayOptions);
        /*Set Resource Name*/
        holder.mTvResourceName.setText(resourceItem.getTitle());

        return convertView;
    }

}
