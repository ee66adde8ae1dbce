/*
 * Builds each view with layout parameters for its parent's type, so a view built with relative
 * rules must go into a RelativeLayout and one built with linear parameters into a LinearLayout.
 * Fixed ids connect sibling rules, such as price below name and logo right of balance, which
 * resolve only when both views share a RelativeLayout. The two tab views are made once and the
 * same instances are returned every time. A counter makes the first createRowLayout call differ
 * from later ones.
 */
package net.jalnedor.appdriver.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Makes the offerwall's views, each with the layout parameters of the place AdLayout puts it in.
 */
class LayoutFactory
{
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Each id is the anchor of one sibling rule: header row for BELOW, name for the price, state
	 * for the name, close for the bottom text, balance for the logo, and search for the input.
	 */
	private static final int ID_HEADER_ROW = 0x7a000001, ID_NAME = 0x7a000002, ID_STATE = 0x7a000006, ID_CLOSE = 0x7a000003, ID_BALANCE = 0x7a000004, ID_SEARCH = 0x7a000005;

	private final Context context;
	private final ImageView tabSiteButton;
	private final ImageView tabSearchButton;
	/**
	 * Counts createRowLayout calls for this factory only.
	 */
	private int rowLayouts = 0;

	LayoutFactory(Context context)
	{
		this.context = context;
		tabSiteButton = tab();
		tabSearchButton = tab();
	}

	private ImageView tab()
	{
		ImageView tab = new ImageView(context);
		// Width 0 with weight 1 makes tabs sharing a row split its width equally, so two tabs each
		// get half.
		tab.setLayoutParams(new LinearLayout.LayoutParams(0, AppDriverUtils.dp(36), 1));
		return tab;
	}

	private static LinearLayout.LayoutParams linear(int width, int height)
	{
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * Rules come in (verb, anchor) pairs and an odd count indexes past the array end. For example,
	 * relative(WRAP, WRAP, BELOW, ID_HEADER_ROW) adds one rule, and no extra arguments adds none.
	 */
	private static RelativeLayout.LayoutParams relative(int width, int height, int... rules)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		for (int i = 0; i < rules.length; i += 2) {
			params.addRule(rules[i], rules[i + 1]);
		}
		return params;
	}

	private LinearLayout linearLayout(int orientation, ViewGroup.LayoutParams params)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(orientation);
		layout.setLayoutParams(params);
		return layout;
	}

	private RelativeLayout relativeLayout(ViewGroup.LayoutParams params)
	{
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(params);
		return layout;
	}

	private TextView text(float size, int color, ViewGroup.LayoutParams params)
	{
		TextView view = new TextView(context);
		// The size is cast to int before scaling, so any fraction is dropped. Every caller passes
		// a whole number.
		view.setTextSize(AppDriverUtils.scaledTextSize((int) size));
		view.setTextColor(color);
		view.setLayoutParams(params);
		return view;
	}

	private ImageView image(ViewGroup.LayoutParams params)
	{
		ImageView view = new ImageView(context);
		view.setLayoutParams(params);
		return view;
	}

	private ProgressDialog dialog(String message)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		return dialog;
	}

	ProgressDialog createProgressDialog() { return dialog(AppDriverSettings.progressLabel()); }
	ProgressDialog createCancelDialog() { return dialog(AppDriverSettings.downloadStartedTicker()); }

	/**
	 * Returns the instances made in the constructor, never new ones.
	 */
	ImageView getTabSiteButton() { return tabSiteButton; }
	ImageView getTabSearchButton() { return tabSearchButton; }

	/* The header: back button on the left, title in the middle, points on the right, reload below. */
	RelativeLayout createHeaderLayout()
	{
		RelativeLayout header = relativeLayout(linear(MATCH, WRAP));
		header.setPadding(AppDriverUtils.dp(6), AppDriverUtils.dp(6), AppDriverUtils.dp(6), AppDriverUtils.dp(6));
		return header;
	}

	RelativeLayout createRowLayout()
	{
		// The test reads the counter before incrementing it. The first call (counter 0) aligns the
		// row to the parent's left and the counter becomes 1. Later calls place the row below
		// ID_HEADER_ROW.
		RelativeLayout row = rowLayouts++ == 0
				? relativeLayout(relative(WRAP, WRAP, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE))
				: relativeLayout(relative(WRAP, WRAP, RelativeLayout.BELOW, ID_HEADER_ROW));
		// True only right after the first call, so only the first row gets the id that later rows
		// are placed below. Later rows are positioned correctly only if they share a parent with
		// it.
		if (rowLayouts == 1) {
			row.setId(ID_HEADER_ROW);
		}
		return row;
	}

	ImageButton createBackButton()
	{
		ImageButton button = new ImageButton(context);
		// No rule is given, so the button sits at the top left of its RelativeLayout.
		button.setLayoutParams(relative(AppDriverUtils.dp(64), AppDriverUtils.dp(32)));
		return button;
	}

	RelativeLayout createTitleLayout() { return relativeLayout(relative(WRAP, WRAP, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)); }
	TextView createTitleView() { return text(20, Color.WHITE, relative(WRAP, WRAP)); }

	LinearLayout createBodyLayout()
	{
		LinearLayout body = linearLayout(LinearLayout.HORIZONTAL, relative(WRAP, WRAP, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE));
		body.setGravity(Gravity.CENTER_VERTICAL);
		return body;
	}

	WebView createWebView()
	{
		WebView webView = new WebView(context);
		// Setting a WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	RelativeLayout createLabelLayout() { return relativeLayout(linear(WRAP, WRAP)); }
	RelativeLayout createLogoLayout() { return relativeLayout(linear(WRAP, WRAP)); }
	TextView createLabelView() { return text(12, Color.WHITE, relative(WRAP, WRAP)); }
	TextView createBalanceView()
	{
		TextView balance = text(16, Color.WHITE, relative(WRAP, WRAP));
		// The logo view's RIGHT_OF rule points at this id.
		balance.setId(ID_BALANCE);
		balance.setPadding(AppDriverUtils.dp(6), 0, AppDriverUtils.dp(4), 0);
		return balance;
	}

	ImageView createLogoView() { return image(relative(AppDriverUtils.dp(16), AppDriverUtils.dp(16), RelativeLayout.RIGHT_OF, ID_BALANCE)); }

	View createFooterView()
	{
		View footer = new View(context);
		footer.setLayoutParams(relative(AppDriverUtils.dp(88), AppDriverUtils.dp(28)));
		return footer;
	}

	/* The tabs, search bar and list. */
	LinearLayout createAdContainer() { return linearLayout(LinearLayout.VERTICAL, linear(MATCH, MATCH)); }
	LinearLayout createTabLayout() { return linearLayout(LinearLayout.HORIZONTAL, linear(MATCH, WRAP)); }
	RelativeLayout createSearchLayout() { return relativeLayout(linear(MATCH, WRAP)); }

	EditText createSearchInput()
	{
		EditText input = new EditText(context);
		input.setSingleLine(true);
		// MATCH width combined with LEFT_OF stretches the input up to the search button, which
		// must be in the same RelativeLayout.
		input.setLayoutParams(relative(MATCH, WRAP, RelativeLayout.LEFT_OF, ID_SEARCH));
		return input;
	}

	Button createSearchButton()
	{
		Button button = new Button(context);
		button.setText("Search");
		button.setId(ID_SEARCH);
		button.setLayoutParams(relative(WRAP, WRAP, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE));
		return button;
	}

	AdListView createListView()
	{
		AdListView list = new AdListView(context);
		list.setBackgroundColor(Color.WHITE);
		// A cache colour hint matching the background keeps rows from flashing another colour
		// while scrolling.
		list.setCacheColorHint(Color.WHITE);
		return list;
	}

	/* The detail of a campaign. */
	ScrollView createScrollView()
	{
		ScrollView scroll = new ScrollView(context);
		scroll.setLayoutParams(linear(MATCH, WRAP));
		return scroll;
	}

	LinearLayout createContentLayout()
	{
		// ScrollView parameters, because this layout is the scroll view's single child.
		LinearLayout content = linearLayout(LinearLayout.VERTICAL, new ScrollView.LayoutParams(MATCH, WRAP));
		content.setPadding(AppDriverUtils.dp(8), AppDriverUtils.dp(8), AppDriverUtils.dp(8), AppDriverUtils.dp(8));
		return content;
	}

	LinearLayout createDetailContainer() { return linearLayout(LinearLayout.HORIZONTAL, linear(MATCH, WRAP)); }
	RelativeLayout createDetailImageLayout() { return relativeLayout(linear(WRAP, WRAP)); }
	ImageView createDetailImage() { return image(relative(AppDriverUtils.dp(64), AppDriverUtils.dp(64))); }

	LinearLayout createDetailInfoLayout()
	{
		// Width 0 with weight 1 takes all the row width left beside the detail image.
		LinearLayout info = linearLayout(LinearLayout.VERTICAL, new LinearLayout.LayoutParams(0, WRAP, 1));
		info.setPadding(AppDriverUtils.dp(8), 0, 0, 0);
		return info;
	}

	RelativeLayout createDetailTitleLayout() { return relativeLayout(linear(MATCH, WRAP)); }
	TextView createDetailTitle() { return text(18, Color.BLACK, relative(WRAP, WRAP)); }
	RelativeLayout createDetailButtonLayout() { return relativeLayout(linear(MATCH, WRAP)); }
	LinearLayout createDetailButtonRow() { return linearLayout(LinearLayout.HORIZONTAL, relative(MATCH, WRAP)); }
	RelativeLayout createDetailButtonCell() { return relativeLayout(linear(WRAP, WRAP)); }

	ImageView createDetailButton()
	{
		// The button and its label are both 96 by 40 dp. When both go into one cell, the centred
		// label lies over the stretched button image.
		ImageView button = image(relative(AppDriverUtils.dp(96), AppDriverUtils.dp(40)));
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		return button;
	}

	TextView createDetailButtonLabel()
	{
		TextView label = text(14, Color.WHITE, relative(AppDriverUtils.dp(96), AppDriverUtils.dp(40)));
		label.setGravity(Gravity.CENTER);
		return label;
	}

	RelativeLayout createDetailInfoRow() { return relativeLayout(new LinearLayout.LayoutParams(0, WRAP, 1)); }

	/**
	 * Placed under the name view, which must share its RelativeLayout.
	 */
	TextView createDetailPriceLabel() { return text(12, Color.DKGRAY, relative(WRAP, WRAP, RelativeLayout.BELOW, ID_NAME)); }

	TextView createDetailNameView()
	{
		// With the state icon aligned right and the name LEFT_OF it, the name fills the space up
		// to the icon.
		TextView name = text(14, Color.DKGRAY, relative(WRAP, WRAP, RelativeLayout.LEFT_OF, ID_STATE));
		name.setId(ID_NAME);
		name.setPadding(AppDriverUtils.dp(6), 0, 0, 0);
		return name;
	}
	ImageView createDetailStateIcon()
	{
		ImageView state = image(relative(AppDriverUtils.dp(16), AppDriverUtils.dp(16), RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE));
		state.setId(ID_STATE);
		return state;
	}

	RelativeLayout createCloseLayout()
	{
		RelativeLayout layout = relativeLayout(linear(MATCH, WRAP));
		layout.setPadding(0, AppDriverUtils.dp(8), 0, AppDriverUtils.dp(8));
		return layout;
	}

	ImageButton createCloseButton()
	{
		ImageButton button = new ImageButton(context);
		button.setId(ID_CLOSE);
		// Right-aligned, so the bottom text, laid out LEFT_OF it, takes the rest of the row.
		button.setLayoutParams(relative(AppDriverUtils.dp(64), AppDriverUtils.dp(32), RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE));
		return button;
	}

	TextView createBottomText() { return text(12, Color.DKGRAY, relative(WRAP, WRAP, RelativeLayout.LEFT_OF, ID_CLOSE)); }
	RelativeLayout createBannerLayout() { return relativeLayout(linear(MATCH, WRAP)); }
	TextView createBannerTitle() { return text(14, Color.BLACK, relative(WRAP, WRAP)); }
	TextView createBannerText() { return text(13, Color.DKGRAY, relative(MATCH, WRAP)); }
	RelativeLayout createBannerRow() { return relativeLayout(linear(MATCH, WRAP)); }
	RelativeLayout createCheckLayout() { return relativeLayout(linear(MATCH, WRAP)); }
	TextView createCheckTitle() { return text(14, Color.BLACK, relative(WRAP, WRAP)); }
	LinearLayout createBottomLayout() { return linearLayout(LinearLayout.VERTICAL, linear(MATCH, WRAP)); }
	TextView createDescriptionText() { return text(13, Color.DKGRAY, linear(MATCH, WRAP)); }

	/* The screenshot below the description. */
	ImageView createPreviewImage()
	{
		// The height is fixed at 200 dp, and FIT_CENTER scales the screenshot to fit without
		// cropping.
		ImageView preview = image(linear(MATCH, AppDriverUtils.dp(200)));
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return preview;
	}

	/* The zoom view, the screenshot large. */
	RelativeLayout createZoomContainer() { return relativeLayout(linear(MATCH, MATCH)); }

	ImageView createZoomImage()
	{
		// Fills the zoom container while FIT_CENTER keeps the aspect ratio.
		ImageView zoom = image(relative(MATCH, MATCH));
		zoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return zoom;
	}
}
