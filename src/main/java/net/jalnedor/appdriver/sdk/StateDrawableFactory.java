/*
 * Builds StateListDrawables for button-like backgrounds from resource ids, Bitmaps or Drawables.
 * Bitmaps are wrapped by toDrawable, and the Bitmap and Drawable entry points both end in
 * createStateDrawable4, while loadStateDrawable loads its resources itself. Both builders add the
 * same six entries in the same order. StateListDrawable uses the first entry whose states the view
 * satisfies, so the empty catch-all set must stay last, and the plain enabled entry is chosen for
 * every enabled view not matched above it.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 *   Bitmap・Drawable・リソースIDからStateListDrawableを生成するクラス
 *
 */
public class StateDrawableFactory {
	
	/**
	 * BitmapをBitmapDrawableに変換します。
	 * @param bm 変換するBitmap
	 * @return 変換したDrawableを返します。
	 */
	public static Drawable toDrawable( Bitmap bm ){
		// Uses the BitmapDrawable constructor that takes no Resources, and each call makes a new
		// drawable, so the three bitmaps in createStateDrawable get separate instances.
		return new BitmapDrawable( bm );
	}
	
	/**
	 *  背景用のStateDrawableを作成する。
	 *  リソースIDが-1の場合、その状態のDrawableはnullになる。
	 * @param context リソースのIdから画像リソースを生成するので、Contextが必要。
	 * @param normalResId 通常状態のイメージのリソースID
	 * @param pressedResId 押下状態のイメージのリソースID
	 * @param focusedResId フォーカス状態のイメージのリソースID
	 * @param defaultResId ウィンドウフォーカス状態のイメージのリソースID
	 * @return StateDrawableを返します。
	 */
	public static StateListDrawable loadStateDrawable( final Context context,
			final int normalResId,
			final int pressedResId,
			final int focusedResId,
			final int defaultResId ){
		
		StateListDrawable drawable = new StateListDrawable();
		Drawable defaultDrawable = null, normalDrawable = null, pressDrawable = null, focusDrawable = null;
		// A resource id of -1 skips loading and leaves that slot null. Any other id must exist,
		// because getDrawable throws Resources.NotFoundException otherwise.
		if( normalResId != -1){
			normalDrawable = context.getResources().getDrawable( normalResId );
		}
		if( pressedResId != -1){
			pressDrawable = context.getResources().getDrawable( pressedResId );
		}
		if( focusedResId != -1){
			focusDrawable = context.getResources().getDrawable( focusedResId );
		}
		if( defaultResId != -1){
			defaultDrawable = context.getResources().getDrawable( defaultResId );
		}
		
		// Order matters: pressed plus enabled is tested first, then enabled plus focused, then
		// plain enabled. The focused and window-focused entries are reached only when the view is
		// not enabled, and the empty set matches whatever state is left.
		drawable.addState( new int[]{
			android.R.attr.state_pressed,
			android.R.attr.state_enabled },
			pressDrawable );
		drawable.addState( new int[]{
			android.R.attr.state_enabled,
			android.R.attr.state_focused },
			focusDrawable );
		drawable.addState( new int[] { android.R.attr.state_enabled }, normalDrawable );
		drawable.addState( new int[] { android.R.attr.state_focused }, focusDrawable );
		drawable.addState(new int[] { android.R.attr.state_window_focused }, defaultDrawable);
		drawable.addState( new int[] { }, normalDrawable );
		
		return drawable;
	}

	/**
	 * Bitmapから背景用のStateDrawableを生成して返します。
	 * 2番目のBitmapはフォーカス状態、3番目のBitmapは押下状態とウィンドウフォーカス状態に使用されます。
	 * @param defaultBitmap
	 * @param pressBitmap
	 * @param focusedBitmap
	 * @return 生成したStateDrawableを返します。
	 */
	public static StateListDrawable createStateDrawable( final Bitmap defaultBitmap,
			final Bitmap pressBitmap,
			final Bitmap focusedBitmap ){
		final Drawable defaultDrawable = toDrawable( defaultBitmap );
		final Drawable pressDrawable = toDrawable( pressBitmap );
		final Drawable focusedDrawable = toDrawable( focusedBitmap );
		// Traced through createStateDrawable4's parameters, pressBitmap fills its focus slot,
		// while focusedBitmap fills both its pressed slot and its window-focused slot.
		return createStateDrawable4( defaultDrawable, focusedDrawable, pressDrawable, focusedDrawable );
	}

	/**
	 * 3つのDrawableからStateDrawableを生成する。
	 * @param defaultDrawable 通常状態のDrawable
	 * @param pressDrawable 押下状態のDrawable
	 * @param focuseDrawable フォーカス状態およびウィンドウフォーカス状態のDrawable
	 * @return StateDrawableを生成して返します。
	 */
	public static StateListDrawable createStateDrawableFromThree( final Drawable defaultDrawable,
			final Drawable pressDrawable,
			final Drawable focuseDrawable ){
		return createStateDrawable4( defaultDrawable, pressDrawable, focuseDrawable, focuseDrawable );
	}

	/**
	 * 4つのDrawableからStateDrawableを生成する。
	 * @param defaultDrawable 状態が定義されていないときのDrawable
	 * @param pressDrawable 押下状態のDrawable
	 * @param focuseDrawable フォーカス状態のDrawable
	 * @param defaultFocuseDrawable ウィンドウフォーカス状態のDrawable
	 * @return 生成したStateDrawableを返します。
	 */
	public static StateListDrawable createStateDrawable4( final Drawable defaultDrawable,
			final Drawable pressDrawable,
			final Drawable focuseDrawable,
			final Drawable defaultFocuseDrawable ){
		// Uses the same six entries and order as loadStateDrawable, with defaultDrawable serving
		// both the plain enabled entry and the final catch-all.
		StateListDrawable drawable = new StateListDrawable();
        drawable.addState( new int[]{
			android.R.attr.state_pressed,
			android.R.attr.state_enabled },
			pressDrawable );
        drawable.addState( new int[]{
			android.R.attr.state_enabled,
			android.R.attr.state_focused },
			focuseDrawable );
        drawable.addState( new int[] { android.R.attr.state_enabled }, defaultDrawable );
        drawable.addState( new int[] { android.R.attr.state_focused }, focuseDrawable );
        drawable.addState(new int[] { android.R.attr.state_window_focused }, defaultFocuseDrawable);
        drawable.addState( new int[] { }, defaultDrawable );
		return drawable;
	}
}
