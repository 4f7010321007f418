/*
 * Drives the navigation drawer: eight rows, each mapped to a position from 1 to 8. A tap closes
 * the drawer and calls setPosition, which resets every row to its plain look and highlights the
 * chosen one. When asked, setPosition also sends that section's message code to MainActivity's
 * handler. setUp must run before any tap, because it supplies the DrawerLayout that the click
 * listener closes and attaches an ActionBarDrawerToggle to it. Whether the user has opened the
 * drawer before is kept as the string "true" or "false" in the private "testpref" preferences; it
 * is read in onCreate and written the first time the drawer opens.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.utils.AndroidUtils;
import com.prinorix.forexpedia.ui.MainActivity;

public class NavigationDrawerFragment extends Fragment {

	/**
	 * Holds the last position passed to setPosition while attached; it is 0 until then.
	 */
	int selectedPosition = 0;
	View navTerms, navArts, navTuts, navSearch, navFavs, navContactUs, navShare, navSettings;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	/**
	 * Once set to true on the first open, it is never set back to false here.
	 */
	private boolean userLearnedDrawer;

	/**
	 * Stores a string in the private "testpref" file; apply() writes asynchronously, so the caller
	 * is not blocked.
	 */
	public static void saveToPreferences(Context context, String preferenceName,
										 String preferenceValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"testpref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(preferenceName, preferenceValue);
		editor.apply();
	}

	/**
	 * Returns defaultValue when the key has never been written.
	 */
	public static String readFromPreferences(Context context,
											 String preferenceName, String defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"testpref", Context.MODE_PRIVATE);
		return sharedPreferences.getString(preferenceName, defaultValue);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key yields "false", so a fresh install starts with userLearnedDrawer false;
		// Boolean.valueOf treats anything but "true" (ignoring case) as false.
		userLearnedDrawer = Boolean.valueOf(readFromPreferences(getActivity(),
				"user_learned_drawer", "false"));
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
							 Bundle savedInstanceState) {

		View layout = inf.inflate(R.layout.fragment_navigation_drawer, container, false);
		navTerms = layout.findViewById(R.id.nav_terms);
		navArts = layout.findViewById(R.id.nav_arts);
		navTuts = layout.findViewById(R.id.nav_tuts);
		navSearch = layout.findViewById(R.id.nav_search);
		navFavs = layout.findViewById(R.id.nav_favs);
		navContactUs = layout.findViewById(R.id.nav_contactus);
		navShare = layout.findViewById(R.id.nav_share);
		navSettings = layout.findViewById(R.id.nav_settings);
		// One listener serves all rows; position numbers follow the row rather than the field
		// order, so articles map to 2 and tutorials to 3.
		View.OnClickListener navListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// drawerLayout is set only in setUp, so that call must have happened before any
				// row is tapped.
				drawerLayout.closeDrawers();
				switch (v.getId()) {
					case R.id.nav_terms:
						setPosition(1, true);
						break;
					case R.id.nav_tuts:
						setPosition(3, true);
						break;
					case R.id.nav_arts:
						setPosition(2, true);
						break;
					case R.id.nav_search:
						setPosition(4, true);
						break;
					case R.id.nav_favs:
						setPosition(5, true);
						break;
					case R.id.nav_contactus:
						setPosition(6, true);
						break;
					case R.id.nav_share:
						setPosition(7, true);
						break;
					case R.id.nav_settings:
						setPosition(8, true);
						break;
				}
			}
		};
		navTerms.setOnClickListener(navListener);
		navArts.setOnClickListener(navListener);
		navTuts.setOnClickListener(navListener);
		navSearch.setOnClickListener(navListener);
		navFavs.setOnClickListener(navListener);
		navContactUs.setOnClickListener(navListener);
		navShare.setOnClickListener(navListener);
		navSettings.setOnClickListener(navListener);

		return layout;
	}

	/**
	 * Does nothing while detached, because getResources needs an attached fragment. It resets all
	 * rows first so only one row ends up highlighted, then colors the chosen row; with sendMsg
	 * false it only restyles and sends no message.
	 */
	public void setPosition(int position, boolean sendMsg) {
		if (isAdded()) {
			selectedPosition = position;
			navTerms.setBackgroundResource(R.drawable.drawer_item);
			navArts.setBackgroundResource(R.drawable.drawer_item);
			navTuts.setBackgroundResource(R.drawable.drawer_item);
			navSearch.setBackgroundResource(R.drawable.drawer_item);
			navFavs.setBackgroundResource(R.drawable.drawer_item);
			navContactUs.setBackgroundResource(R.drawable.drawer_item);
			navShare.setBackgroundResource(R.drawable.drawer_item);
			navSettings.setBackgroundResource(R.drawable.drawer_item);
			// Seven rows have an icon view; the settings row has none, so case 8 changes only its
			// background and text color.
			ImageView icn1 = (ImageView) navTerms.findViewById(R.id.icn1);
			icn1.setImageResource(R.drawable.ic_ic1_clrd);
			ImageView icn2 = (ImageView) navTuts.findViewById(R.id.icn2);
			icn2.setImageResource(R.drawable.ic_ic2_clrd);
			ImageView icn3 = (ImageView) navArts.findViewById(R.id.icn3);
			icn3.setImageResource(R.drawable.ic_ic3_clrd);
			ImageView icn4 = (ImageView) navSearch.findViewById(R.id.icn4);
			icn4.setImageResource(R.drawable.ic_ic4_clrd);
			ImageView icn5 = (ImageView) navFavs.findViewById(R.id.icn5);
			icn5.setImageResource(R.drawable.ic_ic5_clrd);
			ImageView icn6 = (ImageView) navContactUs.findViewById(R.id.icn6);
			icn6.setImageResource(R.drawable.ic_ic6_clrd);
			ImageView icn7 = (ImageView) navShare.findViewById(R.id.icn7);
			icn7.setImageResource(R.drawable.ic_ic7_clrd);
			((TextView) navShare.findViewById(R.id.nav_share_txt)).setTextColor(getResources().getColor(R.color.primary_text));
			((TextView) navTerms.findViewById(R.id.nav_terms_txt)).setTextColor(getResources().getColor(R.color.primary_text));
			((TextView) navArts.findViewById(R.id.nav_arts_txt)).setTextColor(getResources().getColor(R.color.primary_text));
			((TextView) navTuts.findViewById(R.id.nav_tuts_txt)).setTextColor(getResources().getColor(R.color.primary_text));
			((TextView) navSearch.findViewById(R.id.nav_search_txt)).setTextColor(getResources().getColor(R.color.primary_text));
			((TextView) navFavs.findViewById(R.id.nav_favs_txt)).setTextColor(getResources().getColor(R.color.primary_text));
			((TextView) navContactUs.findViewById(R.id.nav_contactus_txt)).setTextColor(getResources().getColor(R.color.primary_text));
			((TextView) navSettings.findViewById(R.id.nav_settings_txt)).setTextColor(getResources().getColor(R.color.primary_text));

			// Position 1 sends message 3, 2 sends 5, 3 sends 4, 4 sends 6, 5 sends 7, 6 sends 8, 7
			// sends 9 and 8 sends 23. Any other position leaves every row plain and sends nothing.
			switch (position) {
				case 1:
					// The chosen row gets a solid color, white text and the plain icon, which
					// reverses the reset above.
					navTerms.setBackgroundColor(getResources().getColor(R.color.col8));
					((TextView) navTerms.findViewById(R.id.nav_terms_txt)).setTextColor(getResources().getColor(R.color.white));
					icn1.setImageResource(R.drawable.ic_ic1);
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(3);
					break;
				case 2:
					navArts.setBackgroundColor(getResources().getColor(R.color.col3));
					((TextView) navArts.findViewById(R.id.nav_arts_txt)).setTextColor(getResources().getColor(R.color.white));
					icn3.setImageResource(R.drawable.ic_ic3);
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(5);
					break;
				case 3:
					navTuts.setBackgroundColor(getResources().getColor(R.color.col2));
					((TextView) navTuts.findViewById(R.id.nav_tuts_txt)).setTextColor(getResources().getColor(R.color.white));
					icn2.setImageResource(R.drawable.ic_ic2);
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(4);
					break;
				case 4:
					navSearch.setBackgroundColor(getResources().getColor(R.color.col4));
					((TextView) navSearch.findViewById(R.id.nav_search_txt)).setTextColor(getResources().getColor(R.color.white));
					icn4.setImageResource(R.drawable.ic_ic4);
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(6);
					break;
				case 5:
					navFavs.setBackgroundColor(getResources().getColor(R.color.col5));
					((TextView) navFavs.findViewById(R.id.nav_favs_txt)).setTextColor(getResources().getColor(R.color.white));
					icn5.setImageResource(R.drawable.ic_ic5);
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(7);
					break;
				case 6:
					navContactUs.setBackgroundColor(getResources().getColor(R.color.col6));
					((TextView) navContactUs.findViewById(R.id.nav_contactus_txt)).setTextColor(getResources().getColor(R.color.white));
					icn6.setImageResource(R.drawable.ic_ic6);
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(8);
					break;
				case 7:
					navShare.setBackgroundColor(getResources().getColor(R.color.col7));
					((TextView) navShare.findViewById(R.id.nav_share_txt)).setTextColor(getResources().getColor(R.color.white));
					icn7.setImageResource(R.drawable.ic_ic7);
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(9);
					break;
				case 8:
					navSettings.setBackgroundColor(getResources().getColor(R.color.col9));
					((TextView) navSettings.findViewById(R.id.nav_settings_txt)).setTextColor(getResources().getColor(R.color.white));
					if (sendMsg)
						MainActivity.messageHandler.sendEmptyMessage(23);
					break;
			}

		}
	}

	/**
	 * The toggle links the toolbar's navigation button to the drawer and receives its open, close,
	 * slide and state events.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		this.drawerLayout = drawerLayout;
		drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Records the first open, so later launches know the user has already seen the
				// drawer.
				if (!userLearnedDrawer) {
					userLearnedDrawer = true;
					saveToPreferences(getActivity(), "user_learned_drawer", userLearnedDrawer + "");
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Asks the activity to rebuild its options menu on each open and close; the
					// call is limited to Honeycomb and later.
					getActivity().invalidateOptionsMenu();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getActivity().invalidateOptionsMenu();
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);

				// Any state change, such as the start of a drag, hides the soft keyboard.
				AndroidUtils.hideKeybord(drawerLayout);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		this.drawerLayout.setDrawerListener(drawerToggle);
		// syncState is posted to the drawer's message queue, so it runs after setUp returns rather
		// than during it.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}

}
