/*
 * Turns one icon bitmap and two colors into a round, state-aware toolbar button. Each constructor
 * inflates the item layout into this view, and initUI must then be called to find the inherited
 * mImageButton and set it up. initUI builds two StateListDrawables, one for the oval background
 * and one for the icon, and their state order differs for the FAVORITE type. It then sizes and
 * pads the button from dimension resources and, when a listener is given, forwards clicks to the
 * toolbar.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obvizo.v2.R;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

public class PhotoInstagramNewToolbarItem extends CommonToolbarItem {

	public PhotoInstagramNewToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.myitem_fb_new, this, true);
	}
	
	public PhotoInstagramNewToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.myitem_fb_new, this, true);
	}
	
	public PhotoInstagramNewToolbarItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.myitem_fb_new, this, true);
	}
	
	@SuppressLint("NewApi")
	public void initUI(Context context, String sectionId, Bitmap icon, AbstractToolbar.CommonToolbarListener listener, ItemType type, int alphaColor, int alphaDisable) {
		
		setType(type);
		mImageButton = (ImageButton) findViewById(R.id.myitem);	
		
		Resources res = getResources();
		// The button is a square of this width, so the oval backgrounds below use the same value
		// for both sides.
		int myItemWidth = res.getDimensionPixelOffset(R.dimen.comment_photo_editor_item_width);
		int myItemMarginsWidth = res.getDimensionPixelOffset(R.dimen.comment_photo_editor_item_margins);
		int myItemPadding = res.getDimensionPixelOffset(R.dimen.comment_photo_editor_item_icon_padding);
		
		//The selected icon
		BitmapDrawable backgroundOnShape = createToolbarIconOn(icon, sectionId);
		// The pressed look is derived from the selected icon, so pressed and selected states share
		// one source bitmap.
		BitmapDrawable backgroundOnShapePressed = new BitmapDrawable(getResources(), UiUtils.createPressedBitmap(backgroundOnShape.getBitmap()));
		
		//The non-selected icon
		BitmapDrawable backgroundOffShape = createToolbarIconOff(icon, sectionId);
		
		//Create the oval background
		ShapeDrawable backgroundShape = new ShapeDrawable(new OvalShape());
		// The intrinsic size lets the oval report a size of its own when the button measures its
		// background.
		backgroundShape.setIntrinsicHeight(myItemWidth);
		backgroundShape.setIntrinsicWidth(myItemWidth);        
		backgroundShape.setBounds(new Rect(0, 0, myItemWidth, myItemWidth));
		backgroundShape.getPaint().setColor(alphaColor);
		
		//The non selected background
		ShapeDrawable backgroundShapeOff = new ShapeDrawable(new OvalShape());
		backgroundShapeOff.setIntrinsicHeight(myItemWidth);
		backgroundShapeOff.setIntrinsicWidth(myItemWidth);        
		backgroundShapeOff.setBounds(new Rect(0, 0, myItemWidth, myItemWidth));
		backgroundShapeOff.getPaint().setColor(alphaDisable);
		
		//Assign the background to the button
		StateListDrawable stateListBackground = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so the disabled entry must come
		// first or a disabled but selected button would still show the colored oval.
		stateListBackground.addState(new int[] {-android.R.attr.state_enabled}, backgroundShapeOff);
		switch (type) {
        case FAVORITE:
        	// For FAVORITE only the selected state gets the colored oval; any other type gets it
        	// for both selected and unselected, so only being disabled changes its background.
        	stateListBackground.addState(new int[] {android.R.attr.state_selected}, backgroundShape);
			stateListBackground.addState(new int[] {}, backgroundShapeOff);
            break;
        default:
        	stateListBackground.addState(new int[] { android.R.attr.state_selected }, backgroundShape);
			stateListBackground.addState(new int[] {}, backgroundShape);
            break;
		}
		
		
		// setBackground exists only from API 16, which is why NewApi is suppressed; older devices
		// use setBackgroundDrawable.
		if (Utils.hasJellyBean_API16()) {
			mImageButton.setBackground(stateListBackground);
		} else {
			mImageButton.setBackgroundDrawable(stateListBackground);
		}		
		
		//assign the state list drawable for the button with the icons
		StateListDrawable icons = new StateListDrawable();
        // Pressed is checked before disabled and selected, so any press shows the pressed variant.
        icons.addState(new int[] { android.R.attr.state_pressed }, backgroundOnShapePressed);
        icons.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(backgroundOffShape.getBitmap())));
        switch (type) {
            case FAVORITE:
            	icons.addState(new int[] { android.R.attr.state_selected }, backgroundOffShape);
                // An unselected FAVORITE shows the off icon with its opacity adjusted to 125,
                // while a selected one shows the same icon unchanged.
                icons.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(backgroundOffShape.getBitmap(), 125)));
                break;
            default:
            	icons.addState(new int[] { android.R.attr.state_selected }, backgroundOnShapePressed);
            	icons.addState(new int[] { /* Default, no state */ }, backgroundOffShape);
                break;
        }
        mImageButton.setImageDrawable(icons);
        
		//Modify the button properties
		FrameLayout.LayoutParams paramsButton = new FrameLayout.LayoutParams(myItemWidth, myItemWidth);
		paramsButton.leftMargin = myItemMarginsWidth;
		paramsButton.rightMargin = myItemMarginsWidth;
		mImageButton.setLayoutParams(paramsButton);
		mImageButton.setPadding(myItemPadding, myItemPadding, myItemPadding, myItemPadding);
		mImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		//We assign the function behavior if any
		if (listener != null) {
			mImageButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Passes this item, not the inner button, so the listener can tell which
					// toolbar entry was clicked.
					listener.notifyToolbarButtonClicked(PhotoInstagramNewToolbarItem.this);									
				}
			});
		}
	}

}
