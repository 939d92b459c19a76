package com.dalrilor.icd10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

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
		assertTrue(openTile(R.id.imgBtn_Search).getIntent().getIntExtra("key", -1) == 0
				&& shownFragment(openTile(R.id.imgBtn_Search)) instanceof SearchFragment);
		TabSelecterActivity conversion = openTile(R.id.imgBtn_Conversion);
		assertEquals(1, conversion.getIntent().getIntExtra("key", -1));
		assertTrue(shownFragment(conversion) instanceof ConversionFragment);
		assertEquals(2, openTile(R.id.imgBtn_Range).getIntent().getIntExtra("key", -1));
		assertEquals(3, openTile(R.id.imgBtn_FavoriteCode).getIntent().getIntExtra("key", -1));
		assertTrue(shownFragment(openTile(R.id.imgBtn_SearchHistory)) instanceof SearchHistoryFragment);
	}

	@Test
	public void tabButtonSwapsFragmentAndHighlightKeepsAcrossRecreation() {
		ActivityController<TabSelecterActivity> controller = Robolectric.buildActivity(TabSelecterActivity.class,
				openTile(R.id.imgBtn_Search).getIntent()).setup();
		TabSelecterActivity activity = controller.get();
		assertEquals(R.drawable.sml_search_active, iconOf(activity, R.id.button_search));

		activity.findViewById(R.id.button_coversion).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shownFragment(activity) instanceof ConversionFragment);
		assertEquals(R.drawable.sml_conversion_active, iconOf(activity, R.id.button_coversion));
		assertEquals(R.drawable.sml_search_icon, iconOf(activity, R.id.button_search));

		activity = controller.recreate().get();
		assertTrue(shownFragment(activity) instanceof ConversionFragment);
		assertEquals(R.drawable.sml_conversion_active, iconOf(activity, R.id.button_coversion));
	}

	private static int iconOf(TabSelecterActivity activity, int buttonId) {
		Drawable icon = ((ImageButton) activity.findViewById(buttonId)).getDrawable();
		return shadowOf(icon).getCreatedFromResId();
	}
}
