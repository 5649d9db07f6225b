/*
 * Lists players by name and position. It highlights the current search text in white, narrows the
 * name when name and position together are wider than the row, and offers a fast-scroll index of
 * "#" plus A–Z keyed on the first letter of each name's last word. The list given to the
 * constructor is shared as items, as originalItems and with the ArrayAdapter base. The search text
 * set through setSearchString is read on the next getView. It is matched against the lower-cased
 * name, so it is expected in lower case.
 */
package com.teldavia.android.ui.adapter.player;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.player.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayerInfoAdapter extends ArrayAdapter<Player> implements SectionIndexer {
    private static final String TAG = PlayerInfoAdapter.class.getSimpleName();
    private Context mCurrentContext;
    private List<Player> items;
    private String searchString;
    /**
     * Section 0, "#", stands for last words starting with a digit; sections 1 to 26 are the
     * capital letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static class ViewHolder {
        public TextView name;
        public TextView position;
        /**
         * The listener currently attached for this row, kept so the next bind can remove it before
         * adding a new one.
         */
        public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    }

    private ArrayList<Player> originalItems;

    public PlayerInfoAdapter(Context context, int textViewResourceId, ArrayList<Player> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        originalItems = objects;
        this.mCurrentContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mCurrentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout params of the layout's root are not
            // applied.
            v = vi.inflate(R.layout.player_list_item, null);
            holder = new ViewHolder();
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        // Positions past the end of the list return the view unbound.
        if (items != null && position + 1 <= items.size()) {
            final Player player = items.get(position);
            holder.name = (TextView) v.findViewById(R.id.text1);
            holder.position = (TextView) v.findViewById(R.id.text2);
            // A width narrowed for an earlier player is undone before this one is laid out.
            holder.name.setMinWidth(0);
            holder.name.setMaxWidth(Integer.MAX_VALUE);

            // Lower-cased with the default locale.
            String player_lowercase = player.getName().toLowerCase();

            // Only the first occurrence is highlighted. For example, "an" in "Daniel Hansen" gives
            // start 1 and end 3, so the "an" of Daniel turns white.
            if (searchString != null && player_lowercase.contains(searchString)) {

                int startPos = player_lowercase.indexOf(searchString);
                int endPos = startPos + searchString.length();

                // The span offsets come from the lower-cased string and are applied to the
                // original name, which assumes lower-casing keeps the length.
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(getItem(position).getName());
                spanText.setSpan(new ForegroundColorSpan(Color.WHITE), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.name.setText(spanText, TextView.BufferType.SPANNABLE);

            } else {
                if (holder.name != null) {
                    holder.name.setText(player.getName());
                }
            }

            if (holder.position != null) {
                holder.position.setText(player.getPosition());
            }

            final View finalView = v;
            // Removing the old listener keeps at most one listener from this adapter on a recycled
            // view.
            if (holder.layoutListener != null) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(holder.layoutListener);
            }
            // Runs on every global layout of the row's tree. When the row is narrower than name
            // plus position, the name gets the remaining width. For example, a 300 px row, a 250
            // px name and a 100 px position give the name 200 px.
            holder.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                  @Override
                                                                  public void onGlobalLayout() {
                                                                      int parentWidth = finalView.getWidth();
                                                                      TextView nameView = (TextView) finalView.findViewById(R.id.text1);
                                                                      TextView posView = (TextView) finalView.findViewById(R.id.text2);
                                                                      int nameWidth = nameView.getWidth();
                                                                      int posWidth = posView.getWidth();
                                                                      if (parentWidth < nameWidth + posWidth) {
                                                                          nameView.setWidth(parentWidth - posWidth);
                                                                      }
                                                                  }
                                                              }
            ;
            v.getViewTreeObserver().addOnGlobalLayoutListener(holder.layoutListener);
        }
        return v;
    }

    @Override
    public int getPositionForSection(int section) {
        try {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    // The last word is taken after trimming and splitting on single spaces; an
                    // empty name yields an empty word, which is skipped.
                    String[] temp = getItem(j).getName().trim().split(" ");
                    String last = temp[temp.length - 1];
                    if (last.length() == 0) continue;
                    String compare = String.valueOf(last.charAt(0));
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (compare.equals(String.valueOf(k))) {
                                return j;
                            }
                        }
                    } else if (compare.equals(String.valueOf
                            (mSections.charAt(i))))
                        return j;
                }
            }
        } catch (NullPointerException null_ex) {
            // A player with a null name ends the search and 0 is returned.
            null_ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds 27 one-character strings on each call.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    /**
     * Stored as given; the highlight takes effect when rows are next drawn.
     */
    public void setSearchString(String SearchString) {
        this.searchString = SearchString;
    }

}
