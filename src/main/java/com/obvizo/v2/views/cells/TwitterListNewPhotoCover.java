/*
 * Builds a Twitter profile header cell with cover images, avatar, name, bio, tweet and follower
 * counts, and a follow button. Each constructor inflates the layout, and initUI must then run once
 * to find the views, style them, load the images and wire the button. A tap runs a chain of calls:
 * an isFollowing query, then the isFollow callback calling setFollow, then followSuccessfull
 * updating the button; isFollowInSetting blocks overlapping taps until followSuccessfull,
 * isFollowError or followError clears it. The button's selected state picks both its icon and its
 * background from state lists. The host drives setOpacity, setAlphaBlurImage and the parallax
 * methods while scrolling, and uses the getters to reach the inner views.
 */
package com.obvizo.v2.views.cells;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;

public class TwitterListNewPhotoCover extends RelativeLayout implements TwitterSharer.TwitterFollowListener, TwitterSharer.TwitterSharerListener{
    private static final String TAG = TwitterListNewPhotoCover.class.getSimpleName();

    private LinearLayout container;
    private LinearLayout banner;

    private ImageView backgroundCoverBlur;
    private ImageView backgroundCover;
    private RoundedImageView profileImage;
    private TextView username;
    private TextView description;
    private TextView followButton;
    /**
     * Handle passed to both the isFollowing query and the setFollow request.
     */
    private String screenNameTarget;

    private int iconBounds;

    private Drawable offIcon;
    private Drawable onIcon;
    private RelativeLayout mainContainer;
    private RelativeLayout mainContainer2;
    /**
     * Follow-button colours, stored so setTwitterButtonUIState can reapply them whenever the
     * follow state changes.
     */
    private int mOffBorderColor;
    private int mOffTextColor;
    private int mOnBackgroundColor;
    private int mOnTextColor;
    
    private boolean isFollowInSetting = false;
    
    /**
     * Last opacity from setOpacity, reused by setTwitterButtonUIState so a follow-state change
     * does not reset the fade.
     */
    private float currentOpacity = 1;
    
    private boolean isFirstTime = true;

    public TwitterListNewPhotoCover(Context context) {
		super(context);
		// Inflating with attachToRoot true puts the layout under this view, which is why initUI
		// can find every child with this.findViewById.
		LayoutInflater.from(context).inflate(R.layout.playlist_news_cell3, this, true);
	}
	
	public TwitterListNewPhotoCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.playlist_news_cell3, this, true);
	}
	
	public TwitterListNewPhotoCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.playlist_news_cell3, this, true);
	}

	@SuppressLint("NewApi")
	public void initUI(Context context, String backgroundPic, String profilePic, String userName, int userNameColor, Typeface userNameTypeFace, int userNameTextSize, 
			String userDesctiption, int userDesciptionColor, Typeface userDesciptionTypeFace, int userDesciptionTextSize, 
			String nbTweets, String nbFollowers, String nbFollowing, int infosTextColor, Typeface infosTypeFace, int infosTextSize, 
			int followBorderColor, int followBackgroundColor, int followTextColor, int followingBackgroundColor, int followingTextColor, float profileCornerRadius, int mainBackgroundColor, String screenName) {
		screenNameTarget = screenName;
		backgroundCover = (ImageView) this.findViewById(R.id.twitter_list_cover_blur);
		backgroundCoverBlur = (ImageView) this.findViewById(R.id.twitter_list_cover_center_blur);
		profileImage = (RoundedImageView) this.findViewById(R.id.twitter_list_cover_avatar);
		username = (TextView) this.findViewById(R.id.twitter_list_cover_username);
		description = (TextView) this.findViewById(R.id.twitter_list_cover_description);
		TextView tweets_text = (TextView) this.findViewById(R.id.twitter_list_cover_tweets);
		TextView tweets_text_indicator = (TextView) this.findViewById(R.id.twitter_list_cover_tweets_indicator);
		TextView followers_text = (TextView) this.findViewById(R.id.twitter_list_cover_follow);
		TextView followers_text_indicator = (TextView) this.findViewById(R.id.twitter_list_cover_follow_indicator);
		TextView following_text = (TextView) this.findViewById(R.id.twitter_list_cover_following);
		TextView following_text_indicator = (TextView) this.findViewById(R.id.twitter_list_cover_following_indicator);
		container = (LinearLayout) this.findViewById(R.id.playlist_news_cell5_container);
		banner = (LinearLayout) this.findViewById(R.id.playlist_news_cell5_banner);
		mainContainer = (RelativeLayout) this.findViewById(R.id.relative_list_cover);
		mainContainer2 = (RelativeLayout) this.findViewById(R.id.playlist_news_cell3);
		
		mainContainer.setClipChildren(true);
		profileImage.setImageRadius(profileCornerRadius);
		
		// Kept in fields because the button's text colour is reset on every state change after
		// initUI returns.
		mOffBorderColor = followBorderColor;
		mOffTextColor = followTextColor;
		mOnBackgroundColor = followingBackgroundColor;
		mOnTextColor = followingTextColor;
		
		followButton = (TextView) this.findViewById(R.id.twitter_list_cover_button);
		followButton.setTypeface(userNameTypeFace);
		
		// Icon side length is the head4 text size minus twice the cell padding. For example,
		// 20px minus 2×4px gives a 12px square.
		iconBounds = getResources().getDimensionPixelSize(R.dimen.text_size_head4) - 2 * getResources().getDimensionPixelSize(R.dimen.classiccell_twitter_padding);
		
		// Each icon is tinted with the text colour of its own state, so icon and label always
		// match.
		offIcon = new BitmapDrawable(getResources(),
				UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_addfol), null, mOffTextColor));
		
		onIcon = new BitmapDrawable(getResources(),
				UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_remfol), null, mOnTextColor));
		
		// Unselected shows the add icon and selected shows the remove icon. setCompoundDrawables
		// uses the drawable's current bounds, so the explicit setBounds call is needed or the icon
		// has no size.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { -android.R.attr.state_selected },
				offIcon);
		stateListDrawable.addState(new int[] {android.R.attr.state_selected },
				onIcon);
		stateListDrawable.setBounds(0, 0, iconBounds, iconBounds);
		followButton.setCompoundDrawables(stateListDrawable, null, null, null);
		
		StateListDrawable backgroundStateListDrawable = new StateListDrawable();
		Drawable unselectedBackground = getResources().getDrawable(R.drawable.border_button);
		// MULTIPLY tints the unselected border background with the follow border color. The
		// followBackgroundColor argument does not feed into it.
		unselectedBackground.setColorFilter(mOffBorderColor, PorterDuff.Mode.MULTIPLY);
		backgroundStateListDrawable.addState(new int[] { -android.R.attr.state_selected },
				unselectedBackground);
		// In the selected state the background is a flat fill rather than the tinted border.
		backgroundStateListDrawable.addState(new int[] {android.R.attr.state_selected },
				new ColorDrawable(mOnBackgroundColor)
				);
		 // setBackground exists only from API 16; older devices use setBackgroundDrawable.
		 if (Utils.hasJellyBean_API16()) {
			followButton.setBackground(backgroundStateListDrawable);
		 } else {
			 followButton.setBackgroundDrawable(backgroundStateListDrawable);
		 }
		 followButton.setTextSize(20);
			followButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	// In the sandbox build a toast replaces the network request.
		        	if (GBApplication.isSandboxApp()) {
						Utils.showSandboxDisableFeatureToast();
		        	} else {
		        		twitterFollowingClick();
		        	}
				}
			});
		 
		username.setText(userName);
		username.setTextSize(userNameTextSize);
		username.setTextColor(userNameColor);
		username.setTypeface(userNameTypeFace);
		
		description.setText(userDesctiption);
		description.setTextSize(userDesciptionTextSize);
		description.setTextColor(userDesciptionColor);
		description.setTypeface(userDesciptionTypeFace);
		
		tweets_text.setText(nbTweets);
		// Counts are drawn 8 sp larger than their labels; for example, infosTextSize 12 gives 20
		// sp numbers under 12 sp labels.
		tweets_text.setTextSize(infosTextSize + 8);
		tweets_text.setTextColor(infosTextColor);
		tweets_text.setTypeface(infosTypeFace);
		
		tweets_text_indicator.setText(Languages.getTweetsString());
		tweets_text_indicator.setTextColor(infosTextColor);
		tweets_text_indicator.setTextSize(infosTextSize);
		tweets_text_indicator.setTypeface(infosTypeFace);
		
		followers_text.setText(nbFollowers);
		followers_text.setTextSize(infosTextSize + 8);
		followers_text.setTextColor(infosTextColor);
		followers_text.setTypeface(infosTypeFace);
		
		followers_text_indicator.setText(Languages.getFollowers());
		followers_text_indicator.setTextColor(infosTextColor);
		followers_text_indicator.setTypeface(infosTypeFace);
		followers_text_indicator.setTextSize(infosTextSize);
		
		following_text.setText(nbFollowing);
		following_text.setTextColor(infosTextColor);
		following_text.setTextSize(infosTextSize + 8);
		following_text.setTypeface(infosTypeFace);
		
		following_text_indicator.setText(Languages.getFollowing());
		following_text_indicator.setTextColor(infosTextColor);
		following_text_indicator.setTypeface(infosTypeFace);
		following_text_indicator.setTextSize(infosTextSize);
		
		// The colour fills the cover until the image loader draws over it.
		backgroundCover.setBackgroundColor(mainBackgroundColor);
		DataManager.instance().loadItemImage(backgroundPic, backgroundCover, null);
		
		//chargement de l'avatar
		DataManager.instance().loadItemImage(profilePic, profileImage, null);
		DataManager.instance().loadItemImage(backgroundPic, backgroundCoverBlur, null, false, true, true);
		
		// The blurred copy starts fully transparent, and the button starts in the not-following
		// state until a follow request succeeds.
		setAlphaBlurImage(0);
		setTwitterButtonUIState(false);
		
		// At least screen width, so the cover images span the full display.
		backgroundCover.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
		backgroundCoverBlur.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
	}
	
	/**
	 * Alpha runs from 0 (only the sharp cover shows) to 1 (blurred copy fully over it); the host
	 * raises it as the header scrolls.
	 */
	public void setAlphaBlurImage(float alpha){
		if(backgroundCover != null){
			ViewHelper.setAlpha(backgroundCoverBlur, alpha);
		}
	}
	
	@SuppressLint("NewApi")
	private void setFollowButtonLayout(boolean isSelected, float currentOpacity){
		// One selection flag switches both the icon and background state lists.
		followButton.setSelected(isSelected);
	
        // View.setAlpha exists only from API 11; ViewHelper covers older devices.
        if (Utils.hasHoneycomb_API11()) {
        	container.setAlpha(currentOpacity);
        } else {
        	ViewHelper.setAlpha(container, currentOpacity);
        }
	}
	
	/**
	 * Sets the label and text colour for the state, then applies selection while keeping the
	 * current fade.
	 */
	private void setTwitterButtonUIState(boolean isFollow){
		if(isFollow){
			GBLog.i(TAG, "isFollowing");
			followButton.setText(Languages.getFollowing().toUpperCase());
			followButton.setTextColor(mOnTextColor);
			setFollowButtonLayout(true, currentOpacity);
		}
		else{
			GBLog.i(TAG, "not isFollowing");
			followButton.setText(Languages.getFollow().toUpperCase());
			followButton.setTextColor(mOffTextColor);
			setFollowButtonLayout(false, currentOpacity);
		}
	}
	
	/**
	 * TwitterSharerListener callbacks are empty; this cell posts no tweets.
	 */
	public void tweetSuccessfull() {
	}

	public void tweetError() {
	}
	
	
	/**
	 * isFollowInSetting drops repeat taps while a request is pending. It is cleared when the
	 * request succeeds or fails, so the next tap asks again.
	 */
	private void twitterFollowingClick(){
		// While a request chain is running, further taps are ignored.
		if(!isFollowInSetting){
			GBLog.i(TAG, "twitterFollowing click");
			isFollowInSetting = true;
	  	    TwitterSharer.getInstance().isFollowing(getContext(), screenNameTarget, this);
		}
	}
	/*
	 * TwitterFollowListener callback
	 */
	
	@Override
	public void isFollow(boolean isFollow) {
		GBLog.i(TAG, "twitterFollowing");
		// The result of the isFollowing query goes straight into setFollow. The guard flag stays
		// set until followSuccessfull or followError.
		TwitterSharer.getInstance().setFollow(getContext(), screenNameTarget, this, isFollow);
	}

	@Override
	public void isFollowError(Exception e) {
		if (e != null) {
			GBLog.i(TAG, "isFollowError " + e.getMessage());
		} else {
			GBLog.i(TAG, "isFollowError ");
		}
		isFollowInSetting = false;
	}
	
	@Override
	public void followSuccessfull(boolean isFollow) {
		GBLog.i(TAG, "followSuccessfull");
		// The button changes only once the request succeeds, so a failed request leaves it as it
		// was.
		setTwitterButtonUIState(isFollow);
		isFollowInSetting = false;
	}

	@Override
	public void followError(Exception e) {
		if (e != null) {
			GBLog.i(TAG, "followError " + e.getMessage());
		} else {
			GBLog.i(TAG, "followError ");
		}
		isFollowInSetting = false;
	}
	
	
	/**
	 * The opacity is stored first so later follow-state changes reuse it. Before initUI has run,
	 * followButton is null and nothing else is touched.
	 */
	public void setOpacity(float opacity) {
        currentOpacity = opacity;
		if (followButton != null) {
			// isFirstTime is cleared only once the avatar has a drawable with positive width and
			// height.
			if (isFirstTime && profileImage.getDrawable() != null && profileImage.getDrawable().getIntrinsicHeight() > 0 && profileImage.getDrawable().getIntrinsicWidth() > 0) {
				isFirstTime = false;
			}
			
			setFollowButtonLayout(followButton.isSelected(), opacity);
		} else {
			isFirstTime = true;
		}
    }
	
	public void setParallax(float scrolly) {
		if(container != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
			// The cast happens before the division, so scrolly 101.7 gives (int)(-101.7) = -101,
			// then -101/2 = -50 (integer division truncates toward zero). The container moves up
			// at half the scroll speed.
			params.topMargin = (int)(-scrolly)/2;
			container.setLayoutParams(params);
			container.requestLayout();
		}
    }
	
	@SuppressLint("NewApi")
	public void setParallaxWithAnimation(float scrolly) {
		final int initialY = this.container.getTop();
	
		int newY = (int) (scrolly)/2;
		ValueAnimator va = ValueAnimator.ofInt(initialY, newY);
		va.setDuration(200); // in millis
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				// Each frame changes only topMargin, and requestLayout applies it.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				params.topMargin = value;
				container.requestLayout();
				
			}
		});
		va.start();
	}

	/**
	 * These getters return null until initUI has found the views.
	 */
	public View getContainer() {
		return container;
	}

	public View getBanner() {
		return banner;
	}
	
	public View getBackgroundImage(){
		return backgroundCover;
	}
	public View getBackgroundImageBlur(){
		return backgroundCoverBlur;
	}
	
	public View getMainContainer() {
		return mainContainer;
	}
	
	public View getMainContainer2() {
		return mainContainer2;
	}

	
}
