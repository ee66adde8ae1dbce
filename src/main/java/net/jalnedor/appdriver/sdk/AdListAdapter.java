/*
 * Supplies ad rows to a list view from a Vector of items. getView reuses a recycled row or creates
 * one with ItemViewFactory, finds the row's child views by fixed tag strings, and fills them from
 * the item's status and type strings and from the adapter's layout and hide modes. Each bound row
 * also asks ImageLoader for its image, keyed by row position. updateVisibleImages narrows that
 * loader to the positions now on screen.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

public class AdListAdapter extends BaseAdapter
{
	/**
	 * The index in this vector is also the row's item ID and the key given to the image loader.
	 */
	private Vector<ListItem> items;
	/**
	 * Starts as MODE_HIDDEN, which hides the price views in getView; a value that is neither
	 * MODE_HIDDEN nor MODE_VISIBLE leaves them as the recycled row had them.
	 */
	private int layoutMode;
	/**
	 * Only MODE_HIDE_ALL changes what getView draws; MODE_DEFAULT or any other value leaves the
	 * identifier and price container as the layout mode set them.
	 */
	private int hideMode;
	public static final int MODE_VISIBLE  = 0;
	public static final int MODE_HIDDEN  = 1;

	
	/**
	 * Hide-mode values for hideMode; MODE_DEFAULT shares the value 0 with MODE_VISIBLE but is
	 * checked against a different field.
	 */
	public static final int MODE_DEFAULT  = 0;
	public static final int MODE_HIDE_ALL  = 101;
	private ItemViewFactory itemViewFactory;
	
	private final int titleColor = -12483084;
	ImageLoader imageLoader;
	AdListView listView;
	boolean loadImages = true;
	
	AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
	ImageCallback imageCallback = new ItemImageCallback(this);
	public AdListAdapter(Context context, Handler handler, AdListView listView)
	{
		items = new Vector<ListItem>();
		layoutMode = MODE_HIDDEN;
		hideMode = MODE_DEFAULT;
		
		itemViewFactory = new ItemViewFactory(context);
		imageLoader = new ImageLoader(handler, context);
		this.listView = listView;
	}
	public void clearItems()
	{
		items.clear();
	}
	public void setLayoutMode(int newLayoutMode)
	{
		layoutMode = newLayoutMode;
	}
	public void addItem(ListItem item)
	{
		ListItem listItem = new ListItem(item);
		items.add(listItem);
	}
	public void updateVisibleImages()
	{
		int startIndex = listView.getFirstVisiblePosition();
		int endIndex = listView.getLastVisiblePosition();
		
		// If the list reports a last visible position of 7 while only 5 items exist, endIndex
		// becomes 4, so the loader gets only valid item indexes.
		if( endIndex >= getCount() ) 
		{
			endIndex = getCount()-1;
		}
		
		// The range is set before loading so that loadVisibleImages works on the current window.
		imageLoader.setVisibleRange(startIndex, endIndex);
		imageLoader.loadVisibleImages();
	}
	
	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		// Positions past the end give null instead of throwing.
		if(position >= getCount() ) return null;
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// The ID is the position itself, so IDs are not stable across clearItems and later addItem
		// calls.
		return position;
	}

	public void setHideMode( int newMode )
	{
		hideMode = newMode;
	}
	
	// binds the row view for the item at the given position
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemDetail = convertView;
		
		// A new row is built only when there is none to reuse; a reused row keeps its earlier
		// visibilities, sizes and colors, so the code below sets again every property it depends
		// on.
		if (convertView == null)
		{
			itemDetail = itemViewFactory.createView();
		}
		// Tags the row with its position as an Integer, replacing any tag left from reuse.
		itemDetail.setTag( Integer.valueOf(position));
		// Each lookup relies on the row holding children tagged with these exact strings, as
		// ItemViewFactory rows are expected to.
		ImageView logo = (ImageView)itemDetail.findViewWithTag("88833332");
		TextView status = (TextView)itemDetail.findViewWithTag("88833335");
		TextView label = (TextView)itemDetail.findViewWithTag("88833333");
		ImageView landing = (ImageView)itemDetail.findViewWithTag("88833336");
		ImageView iconBuy = (ImageView)itemDetail.findViewWithTag("88833337");
		TextView description = (TextView)itemDetail.findViewWithTag("88833338");
		TextView priceLabel = (TextView)itemDetail.findViewWithTag("88833339");
		TextView identifier = (TextView)itemDetail.findViewWithTag("88833340");
		RelativeLayout priceContainer = (RelativeLayout)itemDetail.findViewWithTag("88833341");
		
		// Status "0" shows the logo and the formatted reward in titleColor at scaled size 18. "1"
		// hides the logo and shows the inactive label at size 12 in light gray. "2" and "3" do the
		// same, but use the type-four label when the type is "4". Any other status leaves the
		// label and status text as the reused row had them.
		if ( items.get(position).getStatus().equals("0"))
		{
			logo.setVisibility(View.VISIBLE);
			label.setTextSize( AppDriverUtils.scaledTextSize( 18 ) );
			label.setTextColor(titleColor);
			label.setText( AppDriverUtils.formatValue( items.get(position).getReward(), 1) );
			status.setText(  AppDriverSettings.activeLabel() );

		} 
		else if ( items.get(position).getStatus().equals("1") )
		{
			logo.setVisibility( View.GONE );
			label.setTextSize( AppDriverUtils.scaledTextSize( 12 ) );
			label.setTextColor(Color.LTGRAY);
			label.setText( AppDriverSettings.inactiveLabel() );
			status.setText( "" );
		} 
		else if ( items.get(position).getStatus().equals("2") )
		{
			logo.setVisibility( View.GONE );
			label.setTextSize( AppDriverUtils.scaledTextSize( 12 ) );
			label.setTextColor(Color.LTGRAY);
			if (items.get(position).getType().equals("4"))
			{
				label.setText(AppDriverSettings.inactiveTypeFourLabel());
			}
			else
			{
				label.setText(AppDriverSettings.inactiveLabel());
			}
			status.setText( "" );
		} 
		else if ( items.get(position).getStatus().equals("3") )
		{
			logo.setVisibility( View.GONE );
			label.setTextSize( AppDriverUtils.scaledTextSize( 12 ) );
			label.setTextColor(Color.LTGRAY);
			if (items.get(position).getType().equals("4"))
			{
				label.setText(AppDriverSettings.inactiveTypeFourLabel());
			}
			else
			{
				label.setText(AppDriverSettings.inactiveLabel());
			}
			status.setText( "" );
		}
		
		// Types "0" to "3" show the landing icon; every other type, "4" included, shows the buy
		// icon instead.
		if (items.get(position).getType().equals("0")|| 
				items.get(position).getType().equals("1")|| 
				items.get(position).getType().equals("2")|| 
				items.get(position).getType().equals("3"))
		{
			landing.setVisibility( View.VISIBLE );
			iconBuy.setVisibility( View.GONE );
		} 
		else 
		{
			landing.setVisibility( View.GONE );
			iconBuy.setVisibility( View.VISIBLE );
		}
		description.setText( items.get(position).getDescription());
		priceLabel.setText( items.get(position).getPrice() );
		identifier.setText( items.get(position).getIdentifier() );
		
		// Only these two modes are handled; any other layoutMode leaves the price views unchanged.
		switch (layoutMode)
		{
			case MODE_HIDDEN:
			{
				priceContainer.setVisibility(View.GONE);
				priceLabel.setVisibility(View.GONE);
				break;
			}
			case MODE_VISIBLE:
			{
				priceContainer.setVisibility(View.VISIBLE);
				priceLabel.setVisibility(View.VISIBLE);
				break;
			}
		}
	
		itemViewFactory.layoutIdentifier(identifier, layoutMode);
		itemViewFactory.layoutDescription(description, layoutMode);
		
		// Runs after the layout-mode switch, so MODE_HIDE_ALL hides the price container even when
		// layoutMode showed it.
		switch (hideMode)
		{
			case MODE_HIDE_ALL:
			{
				identifier.setVisibility(View.GONE);
				priceContainer.setVisibility(View.GONE);
				break;
			}
		}

		// The row position is the key for this image request and is passed to the shared
		// imageCallback.
		imageLoader.loadImage( position, items.get(position).getImageUrl(), imageCallback );
		return itemDetail;
	}
}
