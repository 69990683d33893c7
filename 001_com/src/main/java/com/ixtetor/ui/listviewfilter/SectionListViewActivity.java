/*
 * Base activity for an alphabetical list with an A–Z side index, a floating letter overlay and a
 * search box. PoplulateSideview fills sideIndex with letters; touches on it go through
 * indexTouchListener to displayListItem, which maps the touch height to a letter, picks the
 * nearest existing section with getBestLetter and scrolls listView there. Text typed into search
 * runs MyFilter, which matches COUNTRIES and swaps between the section list and the search list.
 * The public views, COUNTRIES and selectedValue are not assigned here, so a subclass must set them
 * before these listeners fire. The overlay window is added in onCreate and removed in onDestroy.
 */
package com.ixtetor.ui.listviewfilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @file SectionListViewActivity.java
 */
public class SectionListViewActivity extends Activity {

    //List view
    public SectionListView listView;
    /**
     * Shown instead of listView while the search box holds text; only one of the two is visible at
     * a time.
     */
    public ListView searchListView;
    //Listview Adapter
    public SectionListAdapter sectionAdapter;
    public SectionSearchAdapter searchAdapter;
    public StandardArrayAdapter arrayAdapter;
	
    private TextView txtOverlay;
    private WindowManager windowManager;
	/**
	 * Full item list used for both the section view and searching; publishResults casts it to
	 * ArrayList, so it must be one.
	 */
	public List<String> COUNTRIES;
    /**
     * Items equal to this value get the selected icon in each adapter row.
     */
    public String selectedValue;
    public EditText search;
    public LinearLayout sideIndex;
    
    /**
     * Order here fixes each letter's slot in the side index; "#" is last, though as a char it
     * sorts before "A".
     */
    String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    public List<String> sideIndexList = new ArrayList<String>();
    
    /**
     * Height of the side index in pixels, read in onWindowFocusChanged; zero until then.
     */
    public int sideIndexHeight;
    /**
     * Number of letters in the index, dividing its height into equal slots.
     */
    public int sideIndexSize;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent because it is placed into its own window rather than the
        // activity layout.
        txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.popup_char, null);
        initOverlayText();
    }
    
    private void initOverlayText() {
        txtOverlay.setVisibility(View.INVISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();  
        WindowManager windowManager= (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);  
        // Makes the overlay a 100 dp square; at density 2.0 that is 200 by 200 pixels.
        int width = (int) (displayMetrics.density * 100.0f); 
        int height = (int) (displayMetrics.density * 100.0f);

        // Not focusable and not touchable, so the overlay neither takes keyboard focus from the
        // search box nor intercepts touches meant for the index and list.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,  
                     WindowManager.LayoutParams.TYPE_APPLICATION,  
                     WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
                         | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
                     PixelFormat.TRANSLUCENT); 

        WindowManager windowManager1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager1.addView(txtOverlay, lp);
    }

    @Override
    public void onDestroy() {
        txtOverlay.setVisibility(View.INVISIBLE);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Removes the overlay window so it is not left attached to the window manager after the
        // activity ends.
        wm.removeView(txtOverlay);
        super.onDestroy();
    }
    
    private void displayListItem(float y) {
        // Maps the touch height to a 0-based index slot; with a height of 540 and 27 letters, y =
        // 100 gives slot 5, which is "F". Before onWindowFocusChanged has set the height it is
        // zero, and the float division gives infinity or NaN, which the range check rejects.
        int itemPosition = (int)((y / sideIndexHeight) * sideIndexSize);
        // Slots outside the index list select nothing.
        if(itemPosition >= 0 && itemPosition < sideIndexList.size()) {
            String touched_letter = sideIndexList.get(itemPosition);
            txtOverlay.setVisibility(View.VISIBLE);
            txtOverlay.setText(touched_letter);
            char best_letter = getBestLetter(touched_letter.charAt(0));
            // sectionPositions maps a list position to its section name; the first name starting
            // with the chosen letter scrolls that position to the top.
            for(Integer i : sectionAdapter.sectionPositions.keySet()) {
                char section_letter = sectionAdapter.sectionPositions.get(i).charAt(0);
                if(best_letter == section_letter) {
                    listView.setSelectionFromTop(i, 0);
                    break;
                }
            }
        }
    }
    
    /**
     * Finds the section letter nearest to the touched one, falling forward to the next section
     * when the letter itself has none. With sections A, C, F, #: "B" gives C, "Z" gives F because
     * the trailing "#" is skipped, and "#" itself is returned directly. sectionList needs at least
     * two entries. If nothing matches, the result stays a space and displayListItem scrolls only
     * if some section name starts with a space.
     */
    private char getBestLetter(char letter) {
        char best_letter = ' ';
        if(sectionAdapter.sectionList.contains(letter))
            best_letter = letter;
        else {
            char first_char = sectionAdapter.sectionList.get(0).charValue();
            char last_char = sectionAdapter.sectionList.get(sectionAdapter.sectionList.size() - 1).charValue();
            char last_2nd_char = sectionAdapter.sectionList.get(sectionAdapter.sectionList.size() - 2).charValue();
            
            // "#" is handled first because its char value is below "A", so the ordered comparisons
            // that follow would treat it as smaller than every letter.
            if(letter == '#')
                best_letter = last_char;
            else if(letter < first_char)
                best_letter = first_char;
            else if(letter > last_char && last_char != '#')
                best_letter = last_char;
            else if(letter > last_2nd_char && last_char == '#')
                best_letter = last_2nd_char;
            else {
                boolean hit = false;
                
                // Looks for the pair of neighbouring sections that the letter falls between and
                // takes the later one.
                for(int i=0; i<sectionAdapter.sectionList.size() - 1 && !hit; i++) {
                    char letter_before = sectionAdapter.sectionList.get(i);
                    char letter_after = sectionAdapter.sectionList.get(i + 1);
                    if(letter > letter_before && letter < letter_after) {
                        best_letter = letter_after;
                        hit = true;
                    } 
                } 
            }
        }
        
        return best_letter;
    }
    
    @SuppressLint("DefaultLocale") 
    public void PoplulateSideview() {       
        sideIndex.removeAllViews(); 
        sideIndexList.clear(); 

        for(int i = 0; i < letters.length; i++){ 
            loadSideIndexView(letters[i]); 
        } 
        sideIndexSize = sideIndexList.size();
    } 

    private void loadSideIndexView(String s_letter) {
        sideIndexList.add(s_letter);  
        TextView letter_txt = new TextView(this); 

        letter_txt.setText(s_letter); 
        letter_txt.setSingleLine(true);
        letter_txt.setHorizontallyScrolling(false);
        letter_txt.setTypeface(null, Typeface.BOLD);
        // getDimension already returns pixels, so the pixel unit keeps the size from being scaled
        // a second time.
        letter_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.index_list_font));
        
        // Equal weights spread the letters evenly, which the touch mapping in displayListItem
        // relies on when it treats each letter as an equal slice of the height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER_HORIZONTAL; 
        letter_txt.setLayoutParams(params);    
        letter_txt.setPadding(10, 0, 10, 0);
        sideIndex.addView(letter_txt); 
    }

    /**
     *  OnWindowFocus, while all the UI components are created, you can calculate the height of the side index
     */
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) { 
        // The height is only known after layout, which is why it is read when the window gains or
        // loses focus rather than in onCreate.
        sideIndexHeight = sideIndex.getHeight();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Indexed List Touch Listener.
     * ACTION_DOWN: show the popup text view and its text
     * ACTION_MOVE: display the selected item on the popup text view and on the list
     * ACTION_UP: dismiss the popup text view
     */
    public View.OnTouchListener indexTouchListener = new View.OnTouchListener() { 
        @Override 
        public boolean onTouch(View v, MotionEvent event) { 
            
            // Down and move highlight the index and scroll; any other action, such as up or
            // cancel, clears the highlight and hides the overlay.
            if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                sideIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));
                float y_cor = event.getY();
                float x_cor = event.getX();

                // Touches at or past the top or left edge are ignored; those below the bottom are
                // rejected by the range check in displayListItem.
                if(x_cor > 0 && y_cor > 0) 
                    displayListItem(y_cor);
            } else {
                sideIndex.setBackgroundColor(Color.TRANSPARENT);
                txtOverlay.setVisibility(View.INVISIBLE);
            }
            // Consuming the down event is what keeps the move and up events coming to this
            // listener.
            return true; 
        } 
    };
    
    /**
     * EditText text changed listener.
     * Using inner class MyFilter
     * to filter the searched item
     */
    public TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // The adapter is only a way to get a new MyFilter; the filter reads the search box and
            // COUNTRIES and writes its results back into the activity's fields.
            StandardArrayAdapter adapter = new StandardArrayAdapter(COUNTRIES,selectedValue);

            adapter.getFilter().filter(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };
    
    private void showSectionListView(){
    	listView.setVisibility(View.VISIBLE);
    	searchListView.setVisibility(View.GONE);
    }
    
    private void showSearchListView(){
    	listView.setVisibility(View.GONE);
    	searchListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Called before switching to search results so that the section header overlay from
     * sectionAdapter does not stay on top of the search list; listView's parent must be a
     * FrameLayout.
     */
    private void removeTopSection(){
        ViewParent parent=listView.getParent();
        if(!(parent instanceof FrameLayout)){
        	throw new IllegalStateException("Section List should have FrameLayout as parent!");
        }
        FrameLayout container=(FrameLayout)parent;
        
        View topSectionView = sectionAdapter.getTransparentSectionView();
        if(topSectionView != null)
        	container.removeView(topSectionView);
    }
    
    /**
	 * Using inner class MyFilter
	 * search the item from array list of all the items
	 */
	public class MyFilter extends Filter {
		/**
		 * Runs on the Filter's worker thread, so view changes are posted with runOnUiThread. It
		 * reads the search box directly instead of the constraint it was passed.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			//If search text is empty then display default section listview
			CharSequence prefix = search.getText().toString();
			
			final FilterResults result = new FilterResults();
			if (prefix != null && prefix.toString().length() > 0) {
				
				runOnUiThread(new Runnable(){
	            public void run() {
					LinearLayout listIndex = (LinearLayout)findViewById(R.id.list_index);
					listIndex.setVisibility(View.INVISIBLE);
					showSearchListView();
	            }
				});

				
				List<String> filt = new ArrayList<String>();
				List<String> Items = new ArrayList<String>();

				synchronized (this) {
					Items = COUNTRIES;
				}
				for (int i = 0; i < Items.size(); i++) {
					String item = Items.get(i);
					// Case-insensitive substring match: "ger" matches both "Germany" and "Niger".
					if (item.toLowerCase().contains(prefix.toString().toLowerCase())) {
						filt.add(item);
					} 
				}

				result.count = filt.size();
				result.values = filt;
			} else {
				runOnUiThread(new Runnable(){
		            public void run() {
						LinearLayout listIndex = (LinearLayout)findViewById(R.id.list_index);
						listIndex.setVisibility(View.VISIBLE);
						showSectionListView();
		            }
				});

				// With an empty query the whole list is returned unchanged and the side index and
				// section list are restored.
				synchronized (this) {
					result.count = COUNTRIES.size();
					result.values = COUNTRIES;
				}
			}
			return result;
		}

		/**
		 * Runs on the UI thread. An empty query rebuilds the section adapter from the full list;
		 * otherwise a new search adapter is installed whose clicks go to
		 * clickCityInSearchListView.
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// noinspection unchecked
			ArrayList<String> filtered = (ArrayList<String>) results.values;

			String filter = search.getText().toString();
			if (TextUtils.isEmpty(filter)) {
	    		arrayAdapter = new StandardArrayAdapter(filtered,selectedValue);
	    		
	    		sectionAdapter = new SectionListAdapter(getLayoutInflater(),arrayAdapter);
	    		listView.setAdapter(sectionAdapter);
			}
			else{
	    		removeTopSection();
	    		
	    		searchAdapter = new SectionSearchAdapter(SectionListViewActivity.this,
			                android.R.layout.simple_list_item_1,
			                filtered,selectedValue);
			        searchListView.setAdapter(searchAdapter);
			        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        	
		        		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		        			clickCityInSearchListView(position);
		        		}

		        	});
			}
		}
	}

	public class StandardArrayAdapter extends BaseAdapter implements Filterable {
	    private final List<String> items;
	    private final String selectedValue;
	    final LayoutInflater vi = (LayoutInflater)SectionListViewActivity.this.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);	    
		
	    public StandardArrayAdapter(List<String> args,String selectedValue) {
	    	items = args;
	    	this.selectedValue = selectedValue;
	    }
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows when given one; the icon is set in both branches below so a
			// reused row does not keep the mark from an earlier item.
			View v = convertView;
			if (v == null) {
				v = vi.inflate(R.layout.listview_filter_row, null);
			}
			
			String item = items.get(position);
			TextView title = (TextView) v.findViewById(R.id.row_title);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			title.setText(item);
			if (item.equals(selectedValue)) {
				icon.setBackgroundResource(R.drawable.ic_map_index_selected);
			} else {
				icon.setBackgroundResource(android.R.color.transparent);
			}
			return v;

		}
	    
	    public int getCount() {
	        return items.size();
	    }
	    
	    public Object getItem(int position) {
	        return items.get(position);
	    }
	    
	    public long getItemId(int position) {
	        return 0;
	    }
	    
	    /**
	     * Returns a new MyFilter each time; it filters the activity's COUNTRIES, not this
	     * adapter's items.
	     */
	    public Filter getFilter(){
	    	Filter listfilter = new MyFilter();
	    	return listfilter;
	    }
	}
	
    /**
     * The position indexes into the current search results, and the chosen item is shown in a
     * short toast.
     */
    public void clickCityInSearchListView(int position){
    	String item = searchAdapter.getItem(position).toString();
    	Toast.makeText(this,item,Toast.LENGTH_SHORT).show();
    }
}
