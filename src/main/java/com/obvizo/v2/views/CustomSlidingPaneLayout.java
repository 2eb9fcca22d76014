package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvizo.v2.utils.UiUtils;

/**
 * Sliding pane layout that overrides onInterceptTouchEvent to decide itself
 * which drag events open or close the menu.
 */
public class CustomSlidingPaneLayout extends SlidingPaneLayout {

    /**
     * Stays -1 until indicateMenuWidth is called, so while open any raw X above -1 counts as
     * outside the menu.
     */
    int mMenuWidth = -1;
    int xLimit;
    int yLimit;
	public CustomSlidingPaneLayout(Context context) {
		super(context);
		// Edge strip width and top exclusion band, kept in pixels so they match raw touch
		// coordinates.
		xLimit = UiUtils.convertDpToPixel(20, context);
		yLimit = UiUtils.convertDpToPixel(100, context);
	}

	public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		xLimit = UiUtils.convertDpToPixel(20, context);
		yLimit = UiUtils.convertDpToPixel(100, context);
	}
    
	public CustomSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		xLimit = UiUtils.convertDpToPixel(20, context);
		yLimit = UiUtils.convertDpToPixel(100, context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		
	    boolean response = super.onInterceptTouchEvent(ev);
	    // Raw screen coordinates are compared, so the thresholds hold wherever this layout sits on
	    // screen; touches in the top yLimit band are never forced open or closed here.
	    if (ev.getRawX() < xLimit && !this.isOpen() && ev.getRawY() > yLimit ) {
	    	//We are on the gap between the menu and the page 
	    	//We intercept the event to launch an open event
	    	response = true;
	    } else if( this.isOpen() && ev.getRawX() > mMenuWidth && ev.getRawY() > yLimit) {
	    	//The menu is open and we are outside of it
	    	//We intercept the drag to have a close event
	    	response = true;
	    } else if (!this.isOpen()) {
	    	// When closed and away from the left edge strip, the parent's own decision is
	    	// discarded so the page keeps the touch.
	    	response = false;
	    }
	    
	    return response; 
	}
	
	public void indicateMenuWidth(int pMenuWidth) {
		mMenuWidth = pMenuWidth;
	}
	

}
