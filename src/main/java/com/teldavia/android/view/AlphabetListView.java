package com.teldavia.android.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavia.android.R;

public class AlphabetListView extends RelativeLayout{
	private static final String TAG = "AlphabetListView";

	
	protected AlphabetBar mAlphabetBar;
	protected ListView mList;
	protected AlphabetSectionedAdapter mAdapter;
	
	public AlphabetListView(Context context) {
		super(context);
		init();
	}
	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		//inflate layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this as root attaches the inflated views here; the layout must hold
		// android.R.id.list and R.id.alphabet_bar.
		View layout = inflater.inflate(R.layout.alphabet_list, this);
		
		//grab list and hide scroll bar
		mList = (ListView) layout.findViewById(android.R.id.list);
		mList.setVerticalScrollBarEnabled(false);
		
		//grab alphabet bar and attach onClick listener to labels
		mAlphabetBar = ((AlphabetBar)layout.findViewById(R.id.alphabet_bar));
		// The field initializer for mBarLabelClicked has already run, because init() is called
		// after super() returns, so this listener is never null.
		mAlphabetBar.setLabelClickListener(mBarLabelClicked);
		
	}
	
	/**
	 *  Creates the list adapter from row and separator layouts, a cursor,
	 *  the column to view mapping and the significant column used for sections
	 */
	public void setAdapterParameters(int layout_row, int layout_sep, Cursor c, String[] from, int[] to, int sig_col){
		
		//create list adapter
		mAdapter = new AlphabetSectionedAdapter(getContext(), layout_row, layout_sep, c, from, to, sig_col);
		
		//set adapter		
		mList.setAdapter(mAdapter);
	}
	
	/**
	 * 	Returns underlying listView
	 */
	public ListView	getListView(){
		return mList;
	}
	
	/**
	 * 	returns internal adapter
	 */
	public AlphabetSectionedAdapter getAdapter(){
		return mAdapter;
	}
	
	/**
	 * 	returns alphabet bar contained within view
	 */
	public AlphabetBar getAlphabetBar(){
		return mAlphabetBar;
	}
	
	/**
	 * 	Responds to letter click on alphabet bar
	 * 	Scrolls list view to selected letter
	 */
	private OnClickListener mBarLabelClicked = new OnClickListener(){
		// Each label must be a TextView with non-blank text, or charAt(0) throws. Clicks before
		// setAdapterParameters are ignored.
		public void onClick(View v) {
			//grab selected letter
			char c = ((TextView)v).getText().toString().trim().charAt(0);
			
			//make sure we have adapter
			if(mAdapter!=null){
		
				//grab position of label for letter
				int pos = mAdapter.getLabelPosition(c);
				
				//log result
				String str = "Clicked label '" + c + "', position=" + pos;
				Log.d(TAG, str);
				
				//if there was no exact match...
				if(pos==-1){
					
					//...spread search around the targeted letter
					Log.d(TAG, "No exact match for '" + c + "', spreading search...");
					// Falls back to the nearest letter that has a label. With labels only at 'B'
					// and 'F', a click on 'D' checks D, D, E, C, then F and scrolls to F.
					pos = findNearestPosition(c);
					
					if(pos==-1){
						//no label?? empty list?
						Log.d(TAG, "List is empty?");
						return;
					}
				}
					
				//scroll list to position
				mList.setSelectionFromTop(pos, 0);
			}
		}
		
		/**
		 *  If there is no exact match for a targeted letter
		 *  we will spread the search around this letter and return
		 *  the closest position of a success
		 */
		public int findNearestPosition(char c){
			//this member should only be called for letters or '#'
			if(!(c=='#' || (c>='A' && c<='Z')))
				assert(false);
			
			//spread search around targeted letter
			for(char t=c, f=c;;){
				
				//found neither down nor up?
				if(f<'A' && t>'Z')
					break;
				
				//try forward
				if(t<='Z'){
					// Forward is tried before backward, so at equal distance the later letter
					// wins. For '#', f already sits below 'A', so only this forward walk runs, up
					// to 'Z'.
					int pos = mAdapter.getLabelPosition(t++);
					if(pos>=0)
						return pos;
				}

				//try backward
				if(f>='A'){
					int pos = mAdapter.getLabelPosition(f--);
					if(pos>=0)
						return pos;
				}
			}
			
			//search failed
			return -1;
		}
	};
}
