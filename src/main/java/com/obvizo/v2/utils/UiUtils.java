package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.obvizo.v2.GBApplication;

/**
 * Helpers for colours, bitmaps and views.
 */
public class UiUtils {

	/**
	 * @return the colour with its alpha multiplied by opacity (0..1)
	 */
	public static int addOpacity(int color, float opacity) {
		// Opacity must stay in 0..1, or the shifted alpha passes 255. Alpha 200 at 0.5 gives 100;
		// the RGB is kept.
		return (Math.round(Color.alpha(color) * opacity) << 24) | (color & 0xFFFFFF);
	}

	/**
	 * @return a drawable of the bitmap with its alpha multiplied by opacity (0..1)
	 */
	public static Drawable addOpacity(BitmapDrawable drawable, float opacity) {
		// Works on a copy of the bitmap; the given drawable is unchanged.
		return new BitmapDrawable(GBApplication.getAppResources(), scale(drawable.getBitmap(), opacity, 1f));
	}

	/**
	 * @return a copy of the bitmap with its alpha multiplied by opacity/255
	 */
	public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
		// Opacity runs 0..255, so 128 gives about half the alpha.
		return scale(bitmap, opacity / 255f, 1f);
	}

	public static Bitmap createDisabledBitmap(Bitmap bitmap) {
		// Alpha times 0.4; the colour channels are unchanged.
		return scale(bitmap, 0.4f, 1f);
	}

	public static Bitmap createPressedBitmap(Bitmap bitmap) {
		// RGB times 0.7 darkens the bitmap; alpha is unchanged.
		return scale(bitmap, 1f, 0.7f);
	}

	/**
	 * @return the mask's shape filled with the colour
	 */
	public static Bitmap createColoredBitmap(Bitmap mask, int color) {
		return createTexturedOrColoredBitmap(mask, null, color);
	}

	/**
	 * @return the mask's shape filled with the tiled texture, or with the colour without a texture
	 */
	public static Bitmap createTexturedOrColoredBitmap(Bitmap mask, Bitmap texture, int color) {
		int w = mask.getWidth(), h = mask.getHeight();
		// One int per pixel, held along with the new bitmap, so memory is about twice w × h × 4
		// bytes.
		int[] px = new int[w * h];
		mask.getPixels(px, 0, w, 0, 0, w, h);
		int[] tex = null;
		int tw = 0, th = 0;
		if (texture != null) {
			tw = texture.getWidth();
			th = texture.getHeight();
			tex = new int[tw * th];
			texture.getPixels(tex, 0, tw, 0, 0, tw, th);
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The texture tiles by modulo; with a 16×16 texture, x = 20 reads column 4.
				int fill = tex != null ? tex[(y % th) * tw + (x % tw)] : color;
				// Only the mask's alpha counts, its colour is dropped. Mask alpha 255 and fill
				// alpha 128 give 128.
				int a = Color.alpha(px[y * w + x]) * Color.alpha(fill) / 255;
				px[y * w + x] = (a << 24) | (fill & 0xFFFFFF);
			}
		}
		return bitmapOf(px, w, h);
	}

	/** A copy of the bitmap with alpha and RGB multiplied by the given factors */
	private static Bitmap scale(Bitmap bitmap, float alpha, float rgb) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// Factors in 0..1 keep every channel within 0..255.
			px[i] = Color.argb(Math.round(Color.alpha(c) * alpha), Math.round(Color.red(c) * rgb),
					Math.round(Color.green(c) * rgb), Math.round(Color.blue(c) * rgb));
		}
		return bitmapOf(px, w, h);
	}

	/** A mutable bitmap of the pixels */
	private static Bitmap bitmapOf(int[] px, int w, int h) {
		// ARGB_8888 keeps alpha whatever the source config; a bitmap from createBitmap(w, h,
		// config) is mutable.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(px, 0, w, 0, 0, w, h);
		return b;
	}

	public static int convertDpToPixel(float dp, Context context) {
		// 10 dp at density 1.5 gives 15 px, rounded.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Point getScreenDimensions(Activity activity) {
		Point size = new Point();
		// In pixels, for the current orientation.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * Removes the list's default look (dividers, selector, cache colour), letting the cells draw it
	 */
	public static void reinitListView(ListView listView) {
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// A transparent drawable replaces the default highlight; the cells draw their own pressed
		// state.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
}
