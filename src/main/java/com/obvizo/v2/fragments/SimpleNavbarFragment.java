package com.obvizo.v2.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.ads.AdsManager;
import com.obvizo.v2.data.ads.AdsManagerListener;

/**
 * Base section screen: a navbar (section title, menu button), a shadow under it, an ad container
 * and a content view that subclasses inflate into.
 */
public class SimpleNavbarFragment extends Fragment {

	protected String mSectionId;
	/**
	 * -1 means no subsection: the fragment shows the whole section (pager and live sections use
	 * it).
	 */
	protected int mSubsectionIndex = -1;
	protected ImageView mUnderNavbar;
	protected ViewGroup mAdView;
	private RelativeLayout mContentView;

	public SimpleNavbarFragment() {
	}

	/**
	 * setArguments cannot be called once the fragment is added and its state saved, so this
	 * constructor must run before the fragment is added.
	 */
	public SimpleNavbarFragment(String pSectionId, int pSubsectionIndex) {
		mSectionId = pSectionId;
		mSubsectionIndex = pSubsectionIndex;
		// Kept in the arguments so that a fragment recreated through the no-arg constructor gets them back.
		Bundle args = new Bundle();
		args.putString("sectionId", pSectionId);
		args.putInt("subsectionIndex", pSubsectionIndex);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mSectionId = args.getString("sectionId");
			// Defaults to -1 when the key is missing, the same as the no-subsection value.
			mSubsectionIndex = args.getInt("subsectionIndex", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The content, shadow and ad views are set here; getContentView returns null before this
		// runs.
		View v = inflater.inflate(R.layout.fragment_simple_navbar, container, false);
		mContentView = (RelativeLayout) v.findViewById(R.id.simple_navbar_content);
		mUnderNavbar = (ImageView) v.findViewById(R.id.simple_navbar_under);
		mAdView = (ViewGroup) v.findViewById(R.id.simple_navbar_ad);

		View navbar = v.findViewById(R.id.simple_navbar);
		// A page of a pager section shows no navbar of its own: the pager's navbar is above it.
		if (getParentFragment() instanceof SimpleNavbarPagerFragment) {
			navbar.setVisibility(View.GONE);
			mUnderNavbar.setVisibility(View.GONE);
		} else {
			navbar.setBackgroundColor(Settings.getGbsettingsSectionsNavbarcolor(mSectionId));
			TextView title = (TextView) v.findViewById(R.id.simple_navbar_title);
			title.setText(Settings.getGbsettingsSectionsTitle(mSectionId));
			int titleColor = Settings.getGbsettingsSectionsNavbartitlecolor(mSectionId);
			title.setTextColor(titleColor);
			ImageButton menuButton = (ImageButton) v.findViewById(R.id.simple_navbar_menu);
			// MULTIPLY tints the menu icon with the title color, so both match on the navbar
			// color.
			menuButton.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
			// Only a SwipeActivity has a menu to toggle; in any other activity the button is
			// hidden.
			if (getActivity() instanceof SwipeActivity) {
				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((SwipeActivity) getActivity()).toggleMenu();
					}
				});
			} else {
				menuButton.setVisibility(View.GONE);
			}
		}

		// Only subclasses that implement AdsManagerListener request a banner, and the answer goes
		// back to them.
		if (this instanceof AdsManagerListener) {
			AdsManager.instance().requestBanner(getActivity(), (AdsManagerListener) this);
		}
		return v;
	}

	/**
	 * @return the view that subclasses inflate their layout into
	 */
	public RelativeLayout getContentView() {
		return mContentView;
	}
}
