/*
 * Robolectric tests for the home tiles and the tab bar. Each tile opens the tab activity with its
 * index in the key extra and the matching fragment. A tab button swaps the fragment and moves the
 * active icon, and both survive recreation.
 */
package com.dalrilor.icd10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageButton;

import com.dalrilor.icd10.favorite.FavoriteFragment;
import com.dalrilor.icd10.range.RangeFragment;
import com.dalrilor.icd10.search.SearchFragment;
import com.dalrilor.icd10.searchhistory.SearchHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends StubbedApp {

	@Test
	public void eachHomeTileOpensItsTab() {
		// Parallel arrays: index i is both the expected key extra and the fragment that tile must
		// show.
		int[] tiles = { R.id.imgBtn_Search, R.id.imgBtn_Conversion, R.id.imgBtn_Range, R.id.imgBtn_FavoriteCode,
				R.id.imgBtn_SearchHistory };
		Class<?>[] fragments = { SearchFragment.class, ConversionFragment.class, RangeFragment.class,
				FavoriteFragment.class, SearchHistoryFragment.class };
		for (int key = 0; key < tiles.length; key++) {
			TabSelecterActivity tabs = openTile(tiles[key]);
			assertEquals(key, tabs.getIntent().getIntExtra("key", -1));
			assertEquals(fragments[key], shownFragment(tabs).getClass());
		}
	}

	@Test
	public void tabButtonSwapsFragmentAndHighlightKeepsAcrossRecreation() {
		ActivityController<TabSelecterActivity> controller = Robolectric.buildActivity(TabSelecterActivity.class,
				openTile(R.id.imgBtn_Search).getIntent()).setup();
		TabSelecterActivity activity = controller.get();
		assertEquals(R.drawable.sml_search_active, iconOf(activity, R.id.button_search));

		activity.findViewById(R.id.button_coversion).performClick();
		// Lets the posted fragment transaction finish before the shown fragment is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownFragment(activity) instanceof ConversionFragment);
		assertEquals(R.drawable.sml_conversion_active, iconOf(activity, R.id.button_coversion));
		// Only the chosen tab shows an active icon; search falls back to its plain drawable.
		assertEquals(R.drawable.sml_search_icon, iconOf(activity, R.id.button_search));

		// recreate builds a new activity in the same controller, so the reference is read again.
		activity = controller.recreate().get();
		assertTrue(shownFragment(activity) instanceof ConversionFragment);
		assertEquals(R.drawable.sml_conversion_active, iconOf(activity, R.id.button_coversion));
	}

	/**
	 * Resource id the button's drawable was created from, as recorded by the Robolectric shadow.
	 */
	private static int iconOf(TabSelecterActivity activity, int buttonId) {
		Drawable icon = ((ImageButton) activity.findViewById(buttonId)).getDrawable();
		return shadowOf(icon).getCreatedFromResId();
	}
}
