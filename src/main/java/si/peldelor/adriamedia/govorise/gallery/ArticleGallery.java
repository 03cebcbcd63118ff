/*
 * A Gallery with no behaviour of its own; its only constructor is the one that layout inflation
 * calls.
 */
package si.peldelor.adriamedia.govorise.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class ArticleGallery extends Gallery {
	private static final String TAG = "ArticleGallery";

	public ArticleGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
