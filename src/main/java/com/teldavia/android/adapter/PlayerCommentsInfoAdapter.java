/*
 * Shows a list of player comments, one row per item, each inflated from the player_comment_item
 * layout. getView reuses recycled rows through a ViewHolder kept in the view's tag. It shades rows
 * alternately by position, fills the name, title and comment text, and picks a thumbs icon from
 * the item's ImageTag.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.bo.PlayerCommentItem;

import java.util.ArrayList;

public class PlayerCommentsInfoAdapter extends ArrayAdapter<PlayerCommentItem> {

    private ArrayList<PlayerCommentItem> items;
    private Context CurrentContext;
    /**
     * Overwritten on every getView call, so it only ever holds the item most recently bound, not
     * the item of any particular row.
     */
    private PlayerCommentItem CurrentItem;
    String[] sections;

    public PlayerCommentsInfoAdapter(Context context, int textViewResourceId,
            ArrayList<PlayerCommentItem> items) {

        super(context, textViewResourceId, items);

        this.items = items;
        this.CurrentContext = context;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder;
        RelativeLayout MainView;

        // A new row gets a fresh ViewHolder stored as its tag; a recycled row brings back the
        // holder it was given when first inflated.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) CurrentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.player_comment_item, null);

            holder = new ViewHolder();
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        MainView = (RelativeLayout) v.findViewById(R.id.player_comment_view);

        // Parity picks the shade: position 3 gets the odd background, position 4 the standard one.
        if (position % 2 != 0) {
            MainView.setBackgroundResource(R.drawable.list_selector_bg_odd);
        } else {
            MainView.setBackgroundResource(R.drawable.list_selector_bg);
        }

        if (items != null) {
            // Equivalent to position < size; with 5 items, position 4 is filled, while position 5
            // keeps whatever text and icon the recycled view already showed.
            if (position + 1 <= items.size()) {

                CurrentItem = items.get(position);
                // The holder's views are looked up again on every call, so the holder only carries
                // references. Each one is null-checked so a layout lacking that view is skipped.
                holder.namesource = (TextView) v.findViewById(R.id.comment_name_source);
                holder.title = (TextView) v.findViewById(R.id.comment_title);
                holder.comments = (TextView) v.findViewById(R.id.comment_text);
                holder.image = (ImageView) v.findViewById(R.id.imagetag_icon);

                if (holder.namesource != null) {
                    holder.namesource.setText(CurrentItem.Name);
                }

                if (holder.title != null) {
                    holder.title.setText(CurrentItem.Title);
                }

                if (holder.comments != null) {
                    holder.comments.setText(CurrentItem.Comment);
                }

                // ImageTag "1" shows thumbs up and any other non-null value thumbs down. Null
                // clears the background.
                if (holder.image != null) {
                    if (CurrentItem.ImageTag == null) {
                        holder.image.setBackgroundResource(0);
                    } else if ("1".equals(CurrentItem.ImageTag)) {
                        holder.image.setBackgroundResource(R.drawable.thumbsup);
                    } else {
                        holder.image.setBackgroundResource(R.drawable.thumbsdown);
                    }
                }
            }
        }

        return v;
    }

    /**
     * Per-row references to the text and icon views, attached to each inflated row through setTag.
     */
    public static class ViewHolder {
        public TextView namesource;
        public TextView title;
        public TextView comments;
        public ImageView image;
    }

}
