package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Makes the rows of the campaign list: the icon, the name and description, and on the right the
 * reward or status label with its marks and the price.
 */
class ItemViewFactory
{
	/**
	 * ItemImageCallback finds a row's icon by this tag.
	 */
	static final String TAG_ICON = "88833331";
	private final Context context;

	ItemViewFactory(Context context)
	{
		this.context = context;
	}

	/**
	 * Sizes are in scaled pixels, the unit TextView uses by default.
	 */
	private TextView text(String tag, int size)
	{
		TextView view = new TextView(context);
		view.setTag(tag);
		view.setTextSize(size);
		view.setTextColor(Color.DKGRAY);
		return view;
	}

	private ImageView image(String tag, int size, android.graphics.Bitmap bitmap)
	{
		ImageView view = new ImageView(context);
		view.setTag(tag);
		view.setImageBitmap(bitmap);
		// The image is square, with the side given in dp.
		view.setLayoutParams(new LinearLayout.LayoutParams(AppDriverUtils.dp(size), AppDriverUtils.dp(size)));
		return view;
	}

	View createView()
	{
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(AppDriverUtils.dp(6), AppDriverUtils.dp(6), AppDriverUtils.dp(6), AppDriverUtils.dp(6));
		row.setBackgroundColor(Color.WHITE);
		// The icon shows the placeholder until a loaded image replaces it.
		row.addView(image(TAG_ICON, 48, DefaultImages.getPlaceholder()));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(AppDriverUtils.dp(8), 0, AppDriverUtils.dp(8), 0);
		// Zero width with weight 1 lets the texts take the space left by the icon and the side
		// column.
		texts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		texts.addView(text("88833340", 16));
		texts.addView(text("88833338", 12));
		// The price text sits in a container with its own tag, so the container can be looked up
		// apart from the text.
		RelativeLayout priceContainer = new RelativeLayout(context);
		priceContainer.setTag("88833341");
		priceContainer.addView(text("88833339", 12));
		texts.addView(priceContainer);
		row.addView(texts);

		LinearLayout side = new LinearLayout(context);
		side.setOrientation(LinearLayout.VERTICAL);
		side.setGravity(Gravity.CENTER_HORIZONTAL);
		side.addView(text("88833333", 18));
		side.addView(text("88833335", 12));
		// Three marks: the first two start on, the last starts off.
		LinearLayout marks = new LinearLayout(context);
		marks.addView(image("88833332", 16, DefaultImages.getIconOn()));
		marks.addView(image("88833336", 16, DefaultImages.getIconOn()));
		marks.addView(image("88833337", 16, DefaultImages.getIconOff()));
		side.addView(marks);
		row.addView(side);
		return row;
	}

	/** The name: bold in the main list (layout mode 0), plain in the search list. */
	void layoutIdentifier(TextView identifier, int layoutMode)
	{
		identifier.setTypeface(null, layoutMode == AdListAdapter.MODE_VISIBLE ? Typeface.BOLD : Typeface.NORMAL);
	}

	/** The description: two lines in the main list, three in the search list where no price shows. */
	void layoutDescription(TextView description, int layoutMode)
	{
		description.setMaxLines(layoutMode == AdListAdapter.MODE_VISIBLE ? 2 : 3);
	}
}
