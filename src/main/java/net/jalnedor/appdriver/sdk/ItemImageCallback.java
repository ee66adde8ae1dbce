/*
 * Finds the row whose tag equals the position and sets its icon. If no row carries that tag any
 * more, for example because it was reused for another position, the result is dropped. A failed
 * load shows the no-image bitmap.
 */
package net.jalnedor.appdriver.sdk;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts a row's icon into the row still showing that position.
 */
class ItemImageCallback implements ImageCallback
{
	final AdListAdapter adapter;
	ItemImageCallback(AdListAdapter obj)
	{
		adapter = obj;
	}

	private ImageView icon(Integer position)
	{
		View row = adapter.listView.findViewWithTag(position);
		return row == null ? null : (ImageView) row.findViewWithTag(ItemViewFactory.TAG_ICON);
	}

	@Override
	public void onLoadFailed(Integer position)
	{
		ImageView icon = icon(position);
		if (icon != null) {
			icon.setImageBitmap(DefaultImages.noImageBitmap());
		}
	}
	@Override
	public void onLoaded(Integer position, Drawable drawable)
	{
		ImageView icon = icon(position);
		if (icon != null) {
			icon.setImageDrawable(drawable);
		}
	}
}
