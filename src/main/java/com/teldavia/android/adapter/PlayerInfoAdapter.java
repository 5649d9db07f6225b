/*
 * Binds PlayerItem rows from player_list_item showing name and position, with a one-shot layout
 * listener that shrinks the name when both do not fit in the row. It also implements
 * SectionIndexer for fast scrolling over "#" followed by A to Z. getSections returns each of those
 * characters as a string. getPositionForSection finds the first item whose last name word starts
 * with the section's character, or with a digit for "#", and falls back to earlier sections.
 * getSectionForPosition always returns 0.
 */
package com.teldavia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.bo.PlayerItem;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class PlayerInfoAdapter extends ArrayAdapter<PlayerItem> implements SectionIndexer {
	
	private static final String TAG = PlayerInfoAdapter.class.getSimpleName();
	
	private ArrayList<PlayerItem> items;
	private Context mCurrentContext;
    /**
     * Index 0 is '#' for names starting with a digit, and indexes 1 to 26 are the letters. Section
     * numbers passed to getPositionForSection index into this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
    
	public PlayerInfoAdapter(Context context, int textViewResourceId,
			ArrayList<PlayerItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.mCurrentContext = context;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mCurrentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.player_list_item, null);
			holder = new ViewHolder();
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (items != null && position + 1 <= items.size() ) {
			
			PlayerItem CurrentItem = items.get(position);

				holder.name = (TextView) v.findViewById(R.id.text1);
				holder.position = (TextView) v.findViewById(R.id.text2);
				
				if (holder.name != null) {
					// Clears any fixed width the layout listener set on a recycled row before the
					// new name is measured.
					holder.name.setMinWidth(0);
					holder.name.setMaxWidth(Integer.MAX_VALUE);
					holder.name.setText(CurrentItem.Name);
				}
				if (holder.position != null) {
					holder.position.setText(CurrentItem.Position);
				}
				
				// The listener measures the whole row, then shrinks the name to the row width
				// minus the position width whenever their sum overflows.
				final View view = v;
				// Shrink the name so that name and position fit in the row together
				ViewTreeObserver vto = view.getViewTreeObserver(); 
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

			        public void onGlobalLayout() { 
			            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            int cw = view.getWidth(); 
			            TextView tv = (TextView) view.findViewById(R.id.text1);
			            TextView txt2 = (TextView) view.findViewById(R.id.text2);
			            int w1 = tv.getWidth();
			            int w2 = txt2.getWidth();
			            
			            if(cw < (w1 + w2)){
			            	int w = cw - w2;
			            	tv.setWidth(w);
			            }
			        } 
			    });
		}
		return v;
	}
	

	public static class ViewHolder {
		public TextView name;
		public TextView position;
	}

	@Override
	public int getPositionForSection(int section) {
		 // If there is no item for current section, previous section will be selected
        for (int i = section; i >= 0; i--) {
            try {
				for (int j = 0; j < getCount(); j++) {
					PlayerItem item = getItem(j);
					if (item == null || item.Name == null) continue;
					// The section comes from the last space-separated word of the trimmed name, so
					// "John Smith" is indexed under 'S' (section 19). The comparison is
					// case-sensitive, so a lowercase initial matches no letter.
					String[] names = item.Name.trim().split(" ");
					String indexOn = names[names.length - 1];
					// An empty or all-space name leaves an empty last word, which is skipped.
					if (indexOn.length() == 0) continue;
				    if (i == 0) 
				    {
				    	 // For numeric section
				    	 for (int k = 0; k <= 9; k++) 
					     {
					    	 if (String.valueOf(indexOn.charAt(0)).equals(String.valueOf(k)))
					    	 {
					    		 return j;
							 }
					     }
				     } else if(String.valueOf((indexOn.charAt(0))).equals(String.valueOf(mSections.charAt(i)))) 
					 {
				    	 return j;
					 }
				}
			} 
            catch (NullPointerException e) 
            {
	    		 // Any null hit during the scan sends the fast-scroll to the top of the list.
	    		 e.printStackTrace();
	    		 return 0;
			}
        }
        return 0;
	}
	
	
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	@Override
	public Object[] getSections() {
        // Splits the section string into single-character strings, in the same order the section
        // indexes use.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
	}
}
