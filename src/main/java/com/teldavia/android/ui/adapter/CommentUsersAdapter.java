/*
 * Renders a list of comment users, one row per CommentUser, showing the username and the avatar.
 * The avatar is loaded asynchronously through the shared ImageLoader singleton, using display
 * options that cache the image, crop it to a circle and show a placeholder while loading, on
 * failure or for an empty URL.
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
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;

import java.util.ArrayList;

public class CommentUsersAdapter extends ArrayAdapter<CommentUser> {

    private static final String TAG = "CommentUsersAdapter";
    private Context mContext;

    // ImageLoader options for users' avatar display
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.drawable.ic_user_no_image)
            .showImageForEmptyUri(R.drawable.ic_user_no_image)
            .showImageOnLoading(R.drawable.ic_user_no_image)
            .handler(new Handler())
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new CircleBitmapDisplayer())
            .build();

    public CommentUsersAdapter(Context context, int resource, ArrayList<CommentUser> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The row is inflated without a parent, so the root's layout parameters come from the
            // list that attaches it rather than from this call.
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.comment_user_item, null);

            holder = new ViewHolder();
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        CommentUser user = getItem(position);

        // The views are looked up on every call, even for a recycled row whose holder already
        // exists, so the holder only saves the allocation.
        holder.mIvUserAvatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
        holder.mTvUsername = (TextView) convertView.findViewById(R.id.tv_username);

        ImageLoader.getInstance().displayImage(user.getUserAvatar(), holder.mIvUserAvatar, displayOptions);
        holder.mTvUsername.setText(user.getUsername());

        return convertView;
    }

    public static class ViewHolder {
        public ImageView mIvUserAvatar;
        public TextView mTvUsername;
    }
}
