/*
 * Supplies a ViewPager's pages from a fixed array of drawable resources. It creates a plain
 * ImageView per page and uses that view itself as the page key.
 */
package com.nordetia.fakecall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of AndroidDialog: one preview per dialer style, in the order of its android_version
 * names. The page index is the style that Dialer reads.
 */
public class ImageAdapter extends PagerAdapter {

	private Context ctx;
	private int[] images = { R.drawable.preview_ics, R.drawable.preview_v2 };

	public ImageAdapter(Context context) {
		ctx = context;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the very view it added, so identity is enough to match a page to
		// its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(ctx);
		image.setImageResource(images[position]);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the ImageView, so it can be removed from the container directly.
		container.removeView((View) object);
	}
}
