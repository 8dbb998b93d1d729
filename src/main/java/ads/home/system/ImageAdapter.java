/*
 * Backs a GridView with one fixed-height image cell per drawable. Each item is the matching entry
 * of the parallel url array, so a click handler can read the id for the tapped position.
 */
package ads.home.system;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Cells of the OtherApps grid: one image per app, item i being the app id of url[i].
 */
public class ImageAdapter extends BaseAdapter {

	private Context ctx;
	private Drawable[] drawable;
	private String[] url;

	public ImageAdapter(Context context, Drawable[] drawable, String[] url) {
		ctx = context;
		this.drawable = drawable;
		this.url = url;
	}

	@Override
	public int getCount() {
		// The count comes from drawable alone, so url must be at least as long for getItem to
		// answer every position.
		return drawable.length;
	}

	@Override
	public Object getItem(int position) {
		return url[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell arrives as convertView and keeps the layout params it got when it was
		// created. Only a new cell is given the 200-pixel height and centered scaling.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(ctx);
			image.setLayoutParams(new GridView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 200));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		image.setImageDrawable(drawable[position]);
		return image;
	}
}
