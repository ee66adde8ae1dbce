/*
 * Loads PNG images from images/ on the class path next to this class, decoding each name once and
 * keeping its bitmap in a static map. It also records the screen's density in AppDriverConstants
 * for size scaling. The named getters map parts of the UI to file names. The three background
 * getters wrap their bitmap in an Image, which can make a drawable from it.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The offerwall's images, shipped beside these classes in images/, and the screen's density.
 */
class DefaultImages
{
	/** A background image. */
	static class Image
	{
		final Bitmap bitmap;
		Image(Bitmap bitmap)
		{
			this.bitmap = bitmap;
		}
		Drawable toDrawable()
		{
			// Each call makes a new drawable, and all of them share the one cached bitmap.
			return new BitmapDrawable(bitmap);
		}
	}

	private static final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	/**
	 * Until init runs, screenDensity stays unset, and AppDriverUtils.dp falls back to a factor of
	 * 1, so 10 dp gives 10 pixels instead of, say, 20 at density 2.0.
	 */
	static void init(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		AppDriverConstants.densityDpi = metrics.densityDpi;
		AppDriverConstants.screenDensity = metrics.density;
	}

	/**
	 * Synchronized so that threads asking for the same name at once decode it only once. A missing
	 * file or failed decode is stored as null, which the lookup reads as absent, so the next call
	 * tries again.
	 */
	private static synchronized Bitmap get(String name)
	{
		Bitmap bitmap = images.get(name);
		if (bitmap == null) {
			try (InputStream in = DefaultImages.class.getResourceAsStream("images/" + name + ".png")) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return null;
			}
			images.put(name, bitmap);
		}
		return bitmap;
	}

	static Bitmap noImageBitmap() { return get("no_image"); }
	static Bitmap getPlaceholder() { return get("placeholder"); }
	static Bitmap getIconOn() { return get("icon_on"); }
	static Bitmap getIconOff() { return get("icon_off"); }
	static Bitmap getDetailButtonImage() { return get("detail_button"); }
	static Bitmap getBackNormal() { return get("back_normal"); }
	static Bitmap getBackPressed() { return get("back_pressed"); }
	static Bitmap getBackPanelNormal() { return get("get_normal"); }
	static Bitmap getBackPanelPressed() { return get("get_pressed"); }
	static Bitmap getFooterNormal() { return get("reload_normal"); }
	static Bitmap getFooterPressed() { return get("reload_pressed"); }
	static Bitmap getTabSiteNormal() { return get("tab_offers_normal"); }
	static Bitmap getTabSiteSelected() { return get("tab_offers_selected"); }
	static Bitmap getTabSearchNormal() { return get("tab_search_normal"); }
	static Bitmap getTabSearchSelected() { return get("tab_search_selected"); }
	static Image getHeaderBg() { return new Image(get("header_bg")); }
	static Image getBannerBg() { return new Image(get("banner_bg")); }
	static Image getDetailBg() { return new Image(get("detail_bg")); }
}
