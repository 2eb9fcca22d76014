/*
 * Draws one settings row, a label with a checkbox, and wires it in one of three ways.
 * initUIForExternServicesAndSetOnClickListener treats the label text as a social-service key: it
 * picks the icon, and checking logs in to that service while unchecking logs out.
 * initUIForSimpleCheckBoxes only styles the row. setOnPressPushButtonListener makes the checkbox
 * register or unregister the device for push and show a toast. For Facebook, the status callback
 * passed to the login sets the box checked when the session reaches OPENED.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.obvizo.v2.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;

public class SettingsListClassicCheckBoxCell extends RelativeLayout {

	private TextView mTextView;
	private CheckBox mCheckBox;
	private Activity mActivity;

	/**
	 * Label values matched exactly and case-sensitively by contentEquals. Any other label gets no
	 * icon, and clicks on it log in or out of nothing.
	 */
	public static String FACEBOOK_STRING = "Facebook";
	public static String TWITTER_STRING = "Twitter";
	public static String TUMBLR_STRING = "Tumblr";
	public static String LINKEDIN_STRING = "Linkedin";

	/**
	 * Set only by initUIForExternServicesAndSetOnClickListener, which is also the only method that
	 * installs the login listeners that read it.
	 */
	private String mExternService;

	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			// Only OPENED is handled; other states leave the box as it is. setChecked does not
			// fire the click listeners, so checking the box here does not start another login.
			if(state == SessionState.OPENED){
				FacebookSharer.getInstance().setFBSocialUser(null);
				mCheckBox.setChecked(true);
			}
		}
	}


	/* - - - - - - - - - - - - - - - - - - - */
	/* 	  Constructor & initUI   			 */
	/* - - - - - - - - - - - - - - - - - - - */

	public SettingsListClassicCheckBoxCell(Context context, Activity activity) {
		// Inflates with this as the root. The activity is kept for the Facebook login and for
		// every logout.
		super(context);
		LayoutInflater.from(context).inflate(R.layout.settings_list_classic_checkbox_cell, this, true);

		mTextView = (TextView) findViewById(R.id.checkboxcellclassic_string);
		mCheckBox = (CheckBox) findViewById(R.id.checkboxcellclassic_button);
		mActivity = activity;

	}

	public void initUIForExternServicesAndSetOnClickListener(String string, int stringColor,
			Typeface stringTypeface, int stringSize, int bgColor){

		// Base size in dp for the icon bounds and padding below; for example, baseDp+15 gives a
		// 25dp icon height.
		final int baseDp = 10;

		// The label text doubles as the service key stored below.
		mTextView = initTextViewText(mTextView, string, stringColor, stringTypeface, stringSize);

		mExternService = string;

		if(string.contentEquals(FACEBOOK_STRING)){
			Drawable imgIcon = this.getResources().getDrawable(R.drawable.social_facebook);
			// setCompoundDrawables draws with the bounds set here, so each icon needs explicit
			// bounds. Facebook is 15 x 25 dp with a 15 dp gap to the text, Twitter 20 x 18 dp with
			// 10 dp, Tumblr 15 x 25 dp with 20 dp, and LinkedIn 20 x 20 dp with 20 dp.
			imgIcon.setBounds(0, 0, convertDipToPixels(baseDp+5), convertDipToPixels(baseDp+15));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(15));

			mTextView.setCompoundDrawables(imgIcon, null, null, null);

		}else if(string.contentEquals(TWITTER_STRING)){
			Drawable imgIcon = this.getResources().getDrawable(R.drawable.social_twitter);
			imgIcon.setBounds(0, 0, convertDipToPixels(baseDp+10), convertDipToPixels(baseDp+8));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(baseDp));
			mTextView.setCompoundDrawables(imgIcon, null, null, null);

		}else if(string.contentEquals(TUMBLR_STRING)){
			Drawable imgIcon = this.getResources().getDrawable(R.drawable.social_tumblr);
			imgIcon.setBounds(0, 0, convertDipToPixels(baseDp+5), convertDipToPixels(baseDp+15));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(baseDp+10));
			mTextView.setCompoundDrawables(imgIcon, null, null, null);

		}else if(string.contentEquals(LINKEDIN_STRING)){
			Drawable imgIcon = this.getResources().getDrawable(R.drawable.social_linkedin);
			imgIcon.setBounds(0, 0, convertDipToPixels(baseDp+10), convertDipToPixels(baseDp+10));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(baseDp+10));
			mTextView.setCompoundDrawables(imgIcon, null, null, null);
		}

		// Listeners go in after mExternService is set, since both read it on click.
		setOnTheRightClickListener();

		setBackgroundColor(bgColor);
	}

	public void initUIForSimpleCheckBoxes(String string, int stringColor,
			Typeface stringTypeface, int stringSize, int bgColor){

		// No click listener is installed here; the caller decides what the box does, for example
		// through setOnPressPushButtonListener.
		mTextView = initTextViewText(mTextView, string, stringColor, stringTypeface, stringSize);

		setBackgroundColor(bgColor);

	}

	private TextView initTextViewText(TextView tView, String string, int stringColor,
			Typeface stringTypeface, int stringSize){

		tView.setText(string);
		tView.setTextColor(stringColor);
		// setTextSize(float) reads the size in scaled pixels (sp).
		tView.setTextSize(stringSize);
		tView.setTypeface(stringTypeface);

		return tView;
	}

	private void setOnTheRightClickListener(){
		// a click on the whole cell toggles the checkbox first
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCheckBox.toggle();
				if (mCheckBox.isChecked()){
					loginTotheSelectedService();
				} else {
					logoutFromTheSelectedService();
				}
			}
		});

		// A click on the box itself has already flipped its state when this runs. Toggling again
		// would revert the box and run the opposite action.
		mCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckBox.isChecked()){
					loginTotheSelectedService();
				} else {
					logoutFromTheSelectedService();
				}
			}
		});

	}

	/**
	 * Replaces the row and box click listeners with push registration. Both paths show the same
	 * toast. The row path toggles first, while the box path reads the state its own click already
	 * set.
	 */
	public void setOnPressPushButtonListener(){
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCheckBox.toggle();
				if (mCheckBox.isChecked()){
					StatsManager.getInstance().registerDeviceForPush();
				} else {
					StatsManager.getInstance().unregisterDeviceForPush();
				}
				Toast.makeText(v.getContext(), Languages.getChangeWillTakeEffect(), Toast.LENGTH_SHORT).show();
			}
		});

		mCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckBox.isChecked()){
					StatsManager.getInstance().registerDeviceForPush();
				} else {
					StatsManager.getInstance().unregisterDeviceForPush();
				}
				Toast.makeText(v.getContext(), Languages.getChangeWillTakeEffect(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/* - - - - - - - - - - - - - - - - - - - */
	/* 	  		Some Conversions			 */
	/* - - - - - - - - - - - - - - - - - - - */

	private int convertDipToPixels(int intNumber){
		// Scales dp by the display density and truncates to int. At density 1.5, 10 dp gives 15 px
		// and 15 dp gives 22 px.
		Resources res = this.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,intNumber,res.getDisplayMetrics());
	}

	/* - - - - - - - - - - - - - - - - - - - */
	/* 	   Login and Logout in services	     */
	/* - - - - - - - - - - - - - - - - - - - */

	private void loginTotheSelectedService(){
		// Facebook gets the activity and the status callback that checks the box on OPENED.
		// Twitter, LinkedIn and Tumblr get the view's context, with Tumblr also passed a null
		// second argument.
		if(mExternService.contentEquals(FACEBOOK_STRING)){
			FacebookSharer.getInstance().doLoginFacebook(mActivity, statusCallback);
		}else if (mExternService.contentEquals(TWITTER_STRING)){
			TwitterSharer.getInstance().doLoginToTwitter(getContext());
		}else if (mExternService.contentEquals(LINKEDIN_STRING)){
			LinkedinSharer.getInstance().doLoginToLinkedin(getContext());
		}else if (mExternService.contentEquals(TUMBLR_STRING)){
			TumblrSharer.getInstance().doLoginToTumblr(getContext(), null);
		}
	}

	private void logoutFromTheSelectedService(){
		// Every logout uses the stored activity.
		if(mExternService.contentEquals(FACEBOOK_STRING)){
			FacebookSharer.getInstance().doLogoutFacebook(mActivity);
		}else if (mExternService.contentEquals(TWITTER_STRING)){
			TwitterSharer.getInstance().doLogoutFromTwitter(mActivity);
		}else if (mExternService.contentEquals(LINKEDIN_STRING)){
			LinkedinSharer.getInstance().doLogoutFromLinkedin(mActivity);
		}else if (mExternService.contentEquals(TUMBLR_STRING)){
			TumblrSharer.getInstance().doLogoutFromTumblr(mActivity);
		}
	}


	/**
	 * Exposes the box so callers can read or set its checked state.
	 */
	public CheckBox getServiceCheckBox(){
		return mCheckBox;
	}

}
