/*
 * Binds a list of RSSItem objects to list rows. getView inflates the row layout and styles it from
 * settings held by the AppGovoriSe application object: text sizes, colors, fonts and icons. It
 * then fills in the title, date and first image, and shows or hides the gallery and video markers.
 * setSelected toggles a selected position and a close flag.
 */
package si.peldelor.adriamedia.govorise.rss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

import si.peldelor.adriamedia.govorise.AppGovoriSe;
import si.peldelor.adriamedia.govorise.R;
import si.peldelor.adriamedia.govorise.helpers.Fonts;

public class RSSItemsAdapter extends BaseAdapter {
	private static final String TAG = "RSSItemsAdapter";	
	
    private LayoutInflater mInflater;    
    ArrayList<RSSItem> feed = null;
    Context ctx;
   
    /**
     * -1 means no row is selected.
     */
    int selected = -1;  	
	boolean close = false;
  
    public RSSItemsAdapter(Context context, ArrayList<RSSItem> feed) {
        mInflater = LayoutInflater.from(context);
        ctx = context;
        this.feed = feed;
    }

    public int getCount() {
        return feed.size();
    }

    public Object getItem(int position) {
        return feed.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call inflates and styles a fresh row, even when convertView is given; the ViewHolder is
     * stored as the view's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder row;
    	row = new ViewHolder();
		View vi = mInflater.inflate(R.layout.rssitemlist, null);
		row.item = (RelativeLayout)vi.findViewById(R.id.rlitemlist);
        row.image = (WebImageView)vi.findViewById(R.id.image);
        row.title = (TextView)vi.findViewById(R.id.title);
        row.description = (TextView)vi.findViewById(R.id.description);
        row.date = (TextView)vi.findViewById(R.id.date);
        row.gallery = (ImageView)vi.findViewById(R.id.gallery);
        row.video = (ImageView)vi.findViewById(R.id.video);
        
        // The context's application must be AppGovoriSe, or these casts throw ClassCastException.
        row.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((AppGovoriSe) ctx.getApplicationContext()).getConfigFontListItemTitleSize());
    	row.date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((AppGovoriSe) ctx.getApplicationContext()).getConfigFontListItemDateSize());
        
        Bitmap image = ((AppGovoriSe) ctx.getApplicationContext()).getIconGallery();
        if(image != null)
        	row.gallery.setImageBitmap(image);
        
        image = ((AppGovoriSe) ctx.getApplicationContext()).getIconVideo();
        if(image != null)
        	row.video.setImageBitmap(image);
        
        // -1 means the color is not configured, which leaves the layout's own color in place.
        if(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemBackground() != -1) {
        	row.item.setBackgroundColor(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemBackground());
        }
        
        if(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemTitle() != -1) {
        	row.title.setTextColor(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemTitle());
        }
        
        if(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemSubtitle() != -1) {
        	row.description.setTextColor(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemSubtitle());
        }
           
        if(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemDate() != -1) {
        	row.date.setTextColor(((AppGovoriSe) ctx.getApplicationContext()).getConfigColorsListItemDate());
        }
        
        // Title and date each get their own Fonts, built from the name and style strings in the
        // configuration; getFont picks the earliest known name and getStyle the bold and italic
        // flag.
        Fonts fonts = new Fonts(
        		((AppGovoriSe) ctx.getApplicationContext()).getConfigFontListItemTitleName(), 
        		((AppGovoriSe) ctx.getApplicationContext()).getConfigFontListItemTitleStyle(),
        		ctx);
        
		Typeface tf = fonts.getFont();
		int style = fonts.getStyle();	
        row.title.setTypeface(tf, style);
        
        fonts = new Fonts(
        		((AppGovoriSe) ctx.getApplicationContext()).getConfigFontListItemDateName(), 
        		((AppGovoriSe) ctx.getApplicationContext()).getConfigFontListItemDateStyle(),
        		ctx);
        
		tf = fonts.getFont();
		style = fonts.getStyle();	
        row.date.setTypeface(tf, style);
    		
		vi.setTag(row);
		
		row.title.setText(feed.get(position).getTitle());

		row.date.setText(feed.get(position).getPubDate());
		
		// The description is always hidden in list rows.
		row.description.setVisibility(TextView.GONE);

		List<RSSImage> urls = feed.get(position).getImageURLAll();
		if(urls != null) {
			// The gallery marker shows only for items with three or more images; an item with 2
			// images hides it.
			if(urls.size() <= 2) {
				row.gallery.setVisibility(ImageView.GONE);
			} 
		}

		// The image view is reset before an optional URL is set, so an item without any image gets
		// no URL.
		row.image.reset();
		String url = feed.get(position).getImageURLFirst();
		if(url != null) {
			row.image.setImageUrl(feed.get(position).getImageURLFirst());
			row.image.loadImage();
		}
		
		// The video marker is hidden for items that have no video.
		if(feed.get(position).getVideoURLAll().size() == 0) {
			row.video.setVisibility(ImageView.GONE);
		}
		
		return vi;
    }

	/**
	 * Calling with the already selected id clears the selection and sets close, so setSelected(3)
	 * twice leaves selected at -1 and close true. A different id becomes selected, with close
	 * false.
	 */
	public void setSelected(int id) {
		if(selected == id) {
			selected = -1;
			close = true;
		} else {
			selected = id;
			close = false;
		}
	}
	
	/**
	 * Holds a row's child views; getView fills one per row and stores it as the view's tag.
	 */
	static class ViewHolder {
        RelativeLayout item;
        WebImageView image;
        TextView title;
        TextView description;
        TextView date;
        ImageView gallery;
        ImageView video;
    }
}
