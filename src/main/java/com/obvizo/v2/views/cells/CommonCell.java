package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base list row: a content container between a left and a right border, and a separator under it.
 * Subclasses inflate their layout into mContent in their constructors.
 */
public class CommonCell extends LinearLayout {

	protected ViewGroup mContent;

	public CommonCell(Context context) {
		super(context);
		init(context);
	}

	public CommonCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_common_cell, this, true);
		// Set before any subclass constructor body runs, since super() calls init first.
		mContent = (ViewGroup) findViewById(R.id.content_container);
	}

	/** Colours the side borders and draws the separator of the given type. */
	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor) {
		findViewById(R.id.common_cell_border_left).setBackgroundColor(borderColor);
		findViewById(R.id.common_cell_border_right).setBackgroundColor(borderColor);
		applySeparator(findViewById(R.id.common_cell_separator), separatorType, separatorColor);
	}

	/** Gives the content the common inner padding. */
	public void addCommonPadding() {
		// The same padding on all four sides, replacing whatever padding the content had.
		int p = getResources().getDimensionPixelSize(R.dimen.common_cell_padding);
		mContent.setPadding(p, p, p, p);
	}

	/** NONE hides the separator, PLAIN fills it, DOTTED draws a dashed line. */
	static void applySeparator(View separator, SettingsConstants.SeparatorType type, int color) {
		// A null type hides the separator just as NONE does.
		if (type == null || type == SettingsConstants.SeparatorType.NONE) {
			separator.setVisibility(View.GONE);
			return;
		}
		separator.setVisibility(View.VISIBLE);
		if (type == SettingsConstants.SeparatorType.DOTTED) {
			// Dashes 3 dp long with equal gaps: at density 2, a 6 px dash in a 12 px tile whose
			// other half is not painted.
			int dash = Math.max(1, (int) (separator.getResources().getDisplayMetrics().density * 3));
			Bitmap dots = Bitmap.createBitmap(2 * dash, 1, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < dash; x++) {
				dots.setPixel(x, 0, color);
			}
			BitmapDrawable tile = new BitmapDrawable(separator.getResources(), dots);
			// Repeating vertically stretches the 1 px high tile over the separator's whole height.
			tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			separator.setBackgroundDrawable(tile);
		} else {
			separator.setBackgroundColor(color);
		}
	}
}
