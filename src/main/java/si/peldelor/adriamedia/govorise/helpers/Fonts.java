/*
 * Maps comma-separated font and style settings to an Android Typeface and a style flag. The
 * constructor splits both strings at once, keeping each font name by its position and each style
 * word lowercased and trimmed. getFont then picks, among the font names it knows, the one listed
 * earliest, while getStyle combines bold and italic; the two can be called in any order after
 * construction.
 */
package si.peldelor.adriamedia.govorise.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Fonts {
	private static final String TAG = "Fonts";
	
	/**
	 * Both strings must be non-null, since the constructor splits them immediately.
	 */
	String mFontString = "", mStyleString = "";
	Map<Integer, String> mFontMap = null;
	List<String> mStyleArray = null;
	Context ctx;
	
	public Fonts(String fontString, String styleString, Context context) {
		this.mFontString = fontString;
		this.mStyleString = styleString;
		this.ctx = context;
		
		parseFontString();
	}
	
	private void parseFontString() {
		String[] fontArray = mFontString.split(",");
		mFontMap = new HashMap<Integer, String>();
		for(int i = 0; i < fontArray.length; i++) {
			mFontMap.put(i, fontArray[i].trim());
		}
		
		String[] styleArray = mStyleString.split(",");
		mStyleArray = new ArrayList<String>();
		for(int i = 0; i < styleArray.length; i++) {
			mStyleArray.add(styleArray[i].toLowerCase().trim());
		}
		Collections.addAll(mStyleArray, styleArray);
	}
	
	/**
	 * Returns the zero-based position of font in the list, ignoring case, or 10 when it is absent;
	 * an entry at position 10 or later is therefore treated as absent.
	 */
	private int containsFont(String font) {
		int ret = 10;
		
		Iterator<Integer> i = mFontMap.keySet().iterator();
		while(i.hasNext()) {
			Integer key = i.next();
			
			if(mFontMap.get(key).equalsIgnoreCase(font)) {
				ret = key.intValue();
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * tmp holds the best position so far, and each known name replaces t only when it is listed
	 * earlier. Example: with "Serif, ACaslonPro-Regular", Regular at position 1 is taken first,
	 * then Serif at 0 wins. With no match the result is Typeface.DEFAULT.
	 */
	public Typeface getFont() {
		Typeface t = null;
		
		int tmp = 10;
		int ret;
		
		ret = containsFont("fututceb-webfont");
		if(ret < tmp) {
			t = Typeface.createFromAsset(ctx.getAssets(), "fututceb-webfont.otf");
			
			tmp = ret;
		}

		ret = containsFont("ACaslonPro-Italic");
		if(ret < tmp) {
			t = Typeface.createFromAsset(ctx.getAssets(), "ACaslonPro-Italic.otf");
			
			tmp = ret;
		}
		
		ret = containsFont("ACaslonPro-Regular");
		if(ret < tmp) {
			t = Typeface.createFromAsset(ctx.getAssets(), "ACaslonPro-Regular.otf");
			
			tmp = ret;
		}
		
		ret = containsFont("Serif");
		if(ret < tmp) {
			t = Typeface.SERIF;
			
			tmp = ret;
		}
		
		ret = containsFont("sans-serif");
		if(ret < tmp) {
			t = Typeface.SANS_SERIF;
			
			tmp = ret;
		}
		
		ret = containsFont("Monospace");
		if(ret < tmp) {
			t = Typeface.MONOSPACE;
			
			tmp = ret;
		}
		
		if(t == null)
			t = Typeface.DEFAULT;
		
		return t;
	}
	
	   /**
	    * Words match only as whole comma-separated entries, in any case: "Bold, Italic" gives
	    * BOLD_ITALIC, while "bolder" gives 0, which is NORMAL.
	    */
	   public int getStyle() {
	    	int style = 0;
	    	if (mStyleArray.contains("bold") && mStyleArray.contains("italic")) {
	    		style = Typeface.BOLD_ITALIC;
	    	} else if (mStyleArray.contains("bold")) {
	    		style = Typeface.BOLD;
	    	} else if (mStyleArray.contains("italic")) {
	    		style = Typeface.ITALIC;
	    	}
	    	
	    	return style;
	    }
}
