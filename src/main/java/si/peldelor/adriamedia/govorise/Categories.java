/*
 * Horizontally scrolling strip of category labels. putCategories rebuilds the strip from a map's
 * keys and styles the labels from the application configuration. A click on a label asks the
 * hosting RSSReader to refresh that category and recolors the labels so only the clicked one uses
 * the selected color. highlightCategory applies the same coloring by label text, and touch
 * interception is combined with a gesture detector so mostly vertical drags are not claimed by the
 * strip.
 */
package si.peldelor.adriamedia.govorise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

import si.peldelor.adriamedia.govorise.helpers.Fonts;

public class Categories extends HorizontalScrollView{
	
	View.OnTouchListener gestureListener;
	LinearLayout wrapper;
	Context context;
	/**
	 * Placeholders; the constructor sets the real defaults and putCategories may override the
	 * colors from configuration.
	 */
	int mColorText = 1; 
	int mColorSelectedText = 1;
	int mBackground = 1;
	/**
	 * Text size from configuration; -1 keeps each label's default size.
	 */
	int mlabelSize = 1;
	int scrollX = 0;
	private GestureDetector gestureDetector;
	
    private static final String TAG = "Categories";

	
	/**
	 * Reports false for a scroll whose vertical distance is larger than its horizontal one, e.g.
	 * dy 30 against dx 10, so onInterceptTouchEvent does not intercept it.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        try {
	            if (Math.abs(distanceY) > Math.abs(distanceX)) {
	                return false;
	            }
	        } catch (Exception e) {
	        }
	        return true;
	    }
	}
	
	public Categories(Context context, AttributeSet att) {
		super(context, att);
		this.context = context;
	    
		// A HorizontalScrollView accepts one direct child, so the labels go into this layout
		// rather than into the strip itself.
		wrapper = new LinearLayout(getContext());
		wrapper.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));        
		wrapper.setPadding(25, 0, 25, 0);
		mlabelSize = ((AppGovoriSe)context.getApplicationContext()).getConfigFontSectionLabelSize();
		setHorizontalScrollBarEnabled(false);
		
		gestureDetector = new GestureDetector(new YScrollDetector());
		
		mBackground = Color.parseColor("#404040");
		mColorText = Color.WHITE;
		mColorSelectedText = Color.BLACK;
	}
			
	/**
	 * Every label is reset to the normal color, then the one whose text equals category gets the
	 * selected color; with no match the first label is highlighted.
	 */
	public void highlightCategory(String category){
		
		int position = 0;
		for(int i = 0; i < wrapper.getChildCount(); i++){
			((TextView)wrapper.getChildAt(i)).setTextColor(mColorText);
			if(((TextView)wrapper.getChildAt(i)).getText().equals(category))
				position = i;
		}
		
		((TextView)wrapper.getChildAt(position)).setTextColor(mColorSelectedText);
		
	}
	
	public void putCategories(HashMap<String, String> gCategories){
		
		// Detaching the wrapper as well as emptying it lets it be added again at the end without
		// it still having a parent.
		this.removeAllViews();
		wrapper.removeAllViews();
		
		int color;
		color = ((AppGovoriSe)context.getApplicationContext()).getConfigColorsSectionBackground() ;
		// In this method a configured value of 1 is treated as unset and keeps the current color.
		if(color != 1)
			mBackground = color;
		this.setBackgroundColor(mBackground);
		
		color = ((AppGovoriSe)context.getApplicationContext()).getConfigColorsSectionText() ;
		if(color != 1)
			mColorText = color;
		
		color = ((AppGovoriSe)context.getApplicationContext()).getConfigColorsSectionTextSelected() ;
		if(color != 1)
			mColorSelectedText = color;
			
		if(gCategories != null){
			TextView category = new TextView(this.getContext());

			Iterator<String> iterCategory = gCategories.keySet().iterator();			
			
			// Labels follow the map's key iteration order, which HashMap does not define, except
			// for the all-categories label.
			while(iterCategory.hasNext()){
				category = new TextView(this.getContext());
				
				String text = iterCategory.next();
				category.setText(text);
				
				if(mlabelSize != -1)
					category.setTextSize(mlabelSize);
				
				category.setPadding(20, 0, 20, 0);
				category.setTextColor(mColorText);
				
				// Font and style come from configuration, with a Fonts helper made for each label.
				Fonts fonts = new Fonts(((AppGovoriSe)context.getApplicationContext()).getConfigFontSectionLabelName(), ((AppGovoriSe)context.getApplicationContext()).getConfigFontSectionLabelStyle(),context);
				Typeface tf = fonts.getFont();
				int style = fonts.getStyle();
				category.setTypeface(tf, style);
				
				// The click casts the context to RSSReader, so the strip must live in that
				// activity; the category is refreshed before the colors change.
				category.setOnClickListener(new OnClickListener(){
			        public void onClick(View v) {
						((RSSReader)context).refreshCategory(((TextView)v).getText().toString());	
						
						for(int i = 0; i < wrapper.getChildCount(); i++){
							((TextView)wrapper.getChildAt(i)).setTextColor(mColorText);
						}
						
						((TextView)v).setTextColor(mColorSelectedText);
			        }
				});
				
				// The all-categories label goes first and starts selected, with a smaller left
				// padding since the wrapper already pads by 25.
				if(category.getText().toString().equals(((AppGovoriSe)context.getApplicationContext()).getAllCategoriesLabelName())){
					category.setTextColor(mColorSelectedText);
					category.setPadding(5, 0, 20, 0);
					wrapper.addView(category, 0);
				} else {
					wrapper.addView(category);
				}	
				
			}
			
			
		}
		wrapper.setHorizontalFadingEdgeEnabled(true);
		wrapper.setGravity(Gravity.CENTER_VERTICAL);
		addView(wrapper);
		// Resets the scroll to the start after each rebuild.
		smoothScrollTo(0, 0);
				
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev){
    	return super.onTouchEvent(ev);
        
    }
    
    /**
     * Intercepts only when the scroll view itself would and the gesture is not mainly vertical,
     * which leaves vertical drags to other views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // both are always evaluated so the gesture detector sees every event
        return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
    }
    
    

}
