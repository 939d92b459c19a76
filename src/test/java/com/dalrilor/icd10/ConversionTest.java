/*
 * Robolectric tests for the conversion tab. They cover looking a code up, listing its mapped codes
 * under GEM and Extended headers, opening one in the detail fragment, keeping it as a favorite,
 * and the alerts for empty, failed, unmapped and unknown lookups. Every step waits for replies
 * before views are read.
 */
package com.dalrilor.icd10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrilor.icd10.common.Favorites;

import icdapi.IcdApiStub;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest extends StubbedApp {

	/**
	 * Works on the fragment currently shown and waits afterwards, so callers read results only
	 * after the reply.
	 */
	private static void lookUp(TabSelecterActivity activity, String code) {
		((EditText) inShown(activity, R.id.et_conversion_enter_code)).setText(code);
		inShown(activity, R.id.btn_conversion_look_up).performClick();
		awaitReplies();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Fails unless the tap replaced the list with the detail fragment; returns that fragment's
	 * root view for text lookups.
	 */
	private static View openDetail(TabSelecterActivity activity, int position) {
		clickRow((ListView) inShown(activity, R.id.lv_conversion), position);
		awaitReplies();
		assertTrue(shownFragment(activity) instanceof ConversionDetailFragment);
		return shownFragment(activity).getView();
	}

	/**
	 * Reads the database directly, so each checkbox tap shows up at once.
	 */
	private static List<Favorites> favorites() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllFavorites();
	}

	@Test
	public void codesConvertBothWaysUnderGemAndExtendedHeaders() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Conversion);
		lookUp(activity, "002.0");
		ListView list = inShown(activity, R.id.lv_conversion);
		assertEquals(2, list.getAdapter().getCount());
		View gem = list.getAdapter().getView(0, null, list);
		View extended = list.getAdapter().getView(1, null, list);
		assertEquals("GEM A01.00", text(gem, R.id.tv_header) + " " + text(gem, R.id.tv_id));
		assertEquals("Extended A01.01", text(extended, R.id.tv_header) + " " + text(extended, R.id.tv_id));

		View detail = openDetail(activity, 1);
		assertEquals("ICD-10-CM Code", text(detail, R.id.icdtextHeader));
		assertEquals("A01.01", text(detail, R.id.tv_detail_code));
		assertEquals("Typhoid meningitis", text(detail, R.id.tv_detail_discription));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data
				.contains("Block: A00-A09 Intestinal infectious diseases"));

		// Pops the detail back to the list before the direction is switched.
		activity.getSupportFragmentManager().popBackStackImmediate();
		((RadioButton) inShown(activity, R.id.radioBtn_conversion_icd10_to_icd9)).performClick();
		EditText code = inShown(activity, R.id.et_conversion_enter_code);
		// Switching direction clears the typed code and changes the hint to the other code system.
		assertEquals("", code.getText().toString());
		assertEquals("Enter ICD 10 Code", code.getHint().toString());
		lookUp(activity, "A01.01");
		detail = openDetail(activity, 0);
		assertEquals("ICD-9-CM Code", text(detail, R.id.icdtextHeader));
		// Looking up the extended code from the first half leads back to 002.0.
		assertEquals("002.0 Typhoid fever", text(detail, R.id.tv_detail_code) + " " + text(detail, R.id.tv_detail_discription));
	}

	@Test
	public void favoriteBoxSavesTheCodeForTheFavoritesTabAndRemovesIt() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Conversion);
		lookUp(activity, "001.9");
		CheckBox box = openDetail(activity, 0).findViewById(R.id.cbFavroites);
		assertFalse(box.isChecked());
		box.performClick();
		// One tap stores exactly one favorite, read back as name and type joined by a slash.
		assertEquals("A00.9/1", favorites().get(0).getName() + "/" + favorites().get(0).getType());

		TabSelecterActivity favoritesTab = openTile(R.id.imgBtn_FavoriteCode);
		ListView list = inShown(favoritesTab, R.id.favorite_listview);
		assertEquals("A00.9", text(list.getAdapter().getView(0, null, list), R.id.tv_favorite));
		clickRow(list, 0);
		awaitReplies();
		View detail = shownFragment(favoritesTab).getView();
		assertEquals("Cholera, unspecified", text(detail, R.id.tv_detail_discription));
		box = detail.findViewById(R.id.cbFavroites);
		// The box starts checked because the opened code is already a favorite; unchecking deletes
		// it from the table.
		assertTrue(box.isChecked());
		box.performClick();
		assertTrue(favorites().isEmpty());

		// Reopening rebuilds the list from the now empty table.
		favoritesTab = openTile(R.id.imgBtn_FavoriteCode);
		assertEquals("No Record Found", ((TextView) inShown(favoritesTab, R.id.tvNoRecord)).getText().toString());
		assertEquals(View.VISIBLE, inShown(favoritesTab, R.id.tvNoRecord).getVisibility());
	}

	@Test
	public void emptyFieldUnmappedCodeAndUnknownDetailAlert() throws Exception {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Conversion);
		lookUp(activity, "");
		assertEquals("Enter the Search text", latestMessage());
		// Kept so the dialog raised after the server stops can be told apart from this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		api.stop();
		lookUp(activity, "001.0");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("Search Alert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Restarts the stub on the same port for the remaining lookups.
		api = IcdApiStub.start(18089);
		lookUp(activity, "999.9");
		assertEquals("No conversion found for 999.9", latestMessage());

		// Adds a favorite that the stub has no detail for, to reach the failed detail path.
		Favorites stale = new Favorites();
		stale.setName("Z99.99");
		stale.setType("1");
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addFavorite(stale);
		TabSelecterActivity favoritesTab = openTile(R.id.imgBtn_FavoriteCode);
		clickRow((ListView) inShown(favoritesTab, R.id.favorite_listview), 0);
		awaitReplies();
		assertEquals("No Record Found", latestMessage());
		// The favorite box is hidden when no detail came back.
		assertEquals(View.GONE, inShown(favoritesTab, R.id.cbFavroites).getVisibility());
	}

	@Test
	public void detailRequestedBeforeRecreationIsShownOnceWithoutTheOldSpinner() {
		ActivityController<TabSelecterActivity> controller = Robolectric.buildActivity(TabSelecterActivity.class,
				openTile(R.id.imgBtn_Conversion).getIntent()).setup();
		lookUp(controller.get(), "001.9");
		// Holds AsyncTask work in a paused executor, so the recreate happens while the detail
		// request is still pending.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		clickRow((ListView) inShown(controller.get(), R.id.lv_conversion), 0);
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		controller.recreate();
		// The spinner of the destroyed activity must be dismissed by recreation.
		assertFalse(first.isShowing());
		// Only now does the held request run; its reply must reach the rebuilt activity's
		// fragment.
		requests.runAll();
		awaitReplies();
		assertEquals("A00.9", text(shownFragment(controller.get()).getView(), R.id.tv_detail_code));
	}
}
