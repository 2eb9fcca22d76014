/*
 * Makes spanned text use a given Typeface object rather than a family name; updateDrawState and
 * updateMeasureState both set it, so the text is measured with the same face it is drawn with.
 */
package com.obvizo.v2.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text with a given Typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface mTypeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		super(family);
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		paint.setTypeface(mTypeface);
	}
}
