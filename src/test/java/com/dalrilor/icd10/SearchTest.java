/*
 * Drives the search tab end to end under Robolectric, against the local ICD API that StubbedApp
 * starts. Each test opens the search tile, types a term, taps search and waits until the progress
 * dialog closes; only then does it read the result tree or the latest alert. Rows are read in two
 * ways: through the adapter (every row, built afresh) or through laid-out children (only rows on
 * screen, with real layouts). Taps are real touch events, so the row's own handling decides
 * between toggling a node and opening details. Tests write the "count_val" and "Login_credential"
 * preferences directly to reach each branch.
 */
package com.dalrilor.icd10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilor.icd10.login.LoginActivity;
import com.dalrilor.icd10.search.SearchFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Native graphics makes text measurement real, which the link tap in the first test needs to find
 * where "A00.0" sits inside its row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends StubbedApp {

	/**
	 * Sets the term, taps search and blocks until the request's progress dialog is gone, so
	 * callers can read the tree or the latest alert straight after.
	 */
	private static void search(TabSelecterActivity activity, String term) {
		((EditText) inShown(activity, R.id.et_search_box)).setText(term);
		inShown(activity, R.id.btn_search).performClick();
		awaitReplies();
	}

	/**
	 * Builds every adapter row afresh with a null convertView, so the list includes rows scrolled
	 * off screen, unlike shownRow, which only sees attached children.
	 */
	private static List<String> rows(ListView tree) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			View row = tree.getAdapter().getView(i, null, tree);
			rows.add(((TextView) row.findViewById(R.id.demo_list_item_description)).getText().toString());
		}
		return rows;
	}

	/**
	 * Waits first because opening a code fetches its details; the shown fragment must by then have
	 * switched to ConversionDetailFragment.
	 */
	private static void assertDetail(TabSelecterActivity activity, String code, String description) {
		awaitReplies();
		assertTrue(shownFragment(activity) instanceof ConversionDetailFragment);
		assertEquals(code, ((TextView) inShown(activity, R.id.tv_detail_code)).getText().toString());
		assertEquals(description, ((TextView) inShown(activity, R.id.tv_detail_discription)).getText().toString());
	}

	/** The laid-out text view of the shown row whose text starts so. */
	private static TextView shownRow(ListView tree, String start) {
		// Only attached children are searched because touch and getLayout need a laid-out view; a
		// row that isn't on screen fails with an AssertionError.
		for (int i = 0; i < tree.getChildCount(); i++) {
			TextView text = tree.getChildAt(i).findViewById(R.id.demo_list_item_description);
			if (text.getText().toString().startsWith(start)) {
				return text;
			}
		}
		throw new AssertionError("no row " + start);
	}

	/** A finger tap at x, y inside the view, dispatched to the screen holding it. */
	private static void touch(View view, float x, float y) {
		// x and y are relative to the view; its window position is added because the events enter
		// at the root view, which works in window coordinates.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		// The up event comes 50 ms after the down, so it reads as a short tap rather than a long
		// press.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		// Idling for a second lets posted click handlers, and anything they schedule, run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void keywordShowsTreeThatExpandsCollapsesAndOpensDetails() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Search);
		search(activity, "cholera");
		ListView tree = inShown(activity, R.id.mainTreeView);
		// At first only the block header and the matched category show, because the category
		// arrives collapsed.
		assertEquals(List.of("A00-A09 Intestinal infectious diseases", "Cholera A00"), rows(tree));

		// A tap near the left edge opens Cholera A00, giving 5 rows: the header, A00 and its three
		// subcodes, with A00.9 last.
		touch(shownRow(tree, "Cholera A00"), 10, 10);
		assertEquals(5, tree.getAdapter().getCount());
		assertEquals("Cholera, unspecified A00.9", rows(tree).get(4));
		// A second tap at the same spot closes the node again, back to the two rows.
		touch(shownRow(tree, "Cholera A00"), 10, 10);
		assertEquals(2, tree.getAdapter().getCount());
		TextView cholera = shownRow(tree, "Cholera A00");
		// A tap 5 px inside the right edge also expands the collapsed node, so both ends of the
		// row toggle it.
		touch(cholera, cholera.getWidth() - 5, 10);
		assertEquals(5, tree.getAdapter().getCount());

		// Tapping a leaf row opens its details instead of toggling.
		touch(shownRow(tree, "Cholera, unspecified"), 10, 10);
		assertDetail(activity, "A00.9", "Cholera, unspecified");

		// Going back rebuilds the tree view with the node still expanded, so the list and the row
		// are looked up again.
		activity.getSupportFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView text = shownRow((ListView) inShown(activity, R.id.mainTreeView), "Cholera due to Vibrio cholerae 01, biovar cholerae");
		// lastIndexOf targets the code that ends the row text. The tap point is that character's
		// left edge and line top, shifted by the view's padding plus 2 px so it lands inside the
		// link.
		int linkStart = text.getText().toString().lastIndexOf("A00.0");
		Layout layout = text.getLayout();
		touch(text, layout.getPrimaryHorizontal(linkStart) + text.getTotalPaddingLeft() + 2,
				layout.getLineTop(layout.getLineForOffset(linkStart)) + text.getTotalPaddingTop() + 2);
		// The link opens the same detail as tapping the row.
		assertDetail(activity, "A00.0", "Cholera due to Vibrio cholerae 01, biovar cholerae");
	}

	@Test
	public void accentedCodeUnderANodeWithoutIsOpenIsShown() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Search);
		// H81 shows only as the ancestor of the accented match, so its node arrives without
		// isOpen; expanding it must still show H81.0 as the third row.
		search(activity, "ménière");
		ListView tree = inShown(activity, R.id.mainTreeView);
		assertEquals(List.of("H80-H83 Diseases of inner ear", "Disorders of vestibular function H81"), rows(tree));
		touch(shownRow(tree, "Disorders of vestibular function"), 10, 10);
		assertEquals("Ménière's disease H81.0", rows(tree).get(2));
	}

	@Test
	public void onlyHeadersLookLikeHeadersAfterCollapseAndExpand() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Search);
		// A broad term gives many blocks. Collapsing and re-expanding K35-K38 redraws the rows,
		// and each on-screen row must then be styled by its own kind.
		search(activity, "unspecified");
		ListView tree = inShown(activity, R.id.mainTreeView);
		touch(shownRow(tree, "K35-K38 Diseases of appendix"), 10, 10);
		touch(shownRow(tree, "K35-K38 Diseases of appendix"), 10, 10);
		for (int i = 0; i < tree.getChildCount(); i++) {
			TextView text = tree.getChildAt(i).findViewById(R.id.demo_list_item_description);
			// A header is a block key such as "K35-K38 Diseases of appendix": two codes joined by
			// a dash, then a space. Only these must have white text and a background.
			boolean header = text.getText().toString().matches("[A-Z]\\d\\d-[A-Z]\\d\\d .*");
			assertEquals(text.getText().toString(), header, text.getCurrentTextColor() == Color.WHITE);
			assertEquals(text.getText().toString(), header, text.getBackground() != null);
		}
	}

	@Test
	public void searchAfterRecreationShowsItsOwnTree() {
		// The activity is rebuilt from the intent that openTile used, so a controller is at hand
		// to recreate it.
		ActivityController<TabSelecterActivity> controller = Robolectric.buildActivity(TabSelecterActivity.class,
				openTile(R.id.imgBtn_Search).getIntent()).setup();
		search(controller.get(), "cholera");
		// After recreation, the new screen must show the appendicitis tree, not the cholera tree
		// of the activity before it.
		search(controller.recreate().get(), "appendicitis");
		assertEquals(List.of("K35-K38 Diseases of appendix", "Acute appendicitis K35", "Unspecified appendicitis K37"),
				rows((ListView) inShown(controller.get(), R.id.mainTreeView)));
	}

	@Test
	public void guestGetsThreeSearchesUntilTheAlarmResetsTheCount() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Search);
		// Three searches in a row are allowed, and each fills the tree.
		for (int i = 0; i < 3; i++) {
			search(activity, "typhoid");
			assertTrue(((ListView) inShown(activity, R.id.mainTreeView)).getAdapter().getCount() > 0);
		}
		((ListView) inShown(activity, R.id.mainTreeView)).setAdapter((android.widget.ListAdapter) null);
		search(activity, "cholera");
		assertEquals("You can search after 24 Hrs", latestMessage());
		assertEquals(null, ((ListView) inShown(activity, R.id.mainTreeView)).getAdapter());

		// Confirming the limit alert schedules the reset alarm about a day ahead. Integer division
		// of the gap by 3,600,000 ms gives whole hours, so 23 or 24 passes, allowing for time
		// already elapsed.
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		long hours = (alarm.triggerAtTime - System.currentTimeMillis()) / 3600000;
		assertTrue("alarm in " + hours + " h", hours >= 23 && hours <= 24);

		try {
			// Sending the alarm's pending intent by hand acts as the day passing; after the looper
			// runs, the stored count must be 0.
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("count_val", 0).getInt("count", -1));
		search(activity, "cholera");
		// With the count reset, cholera is allowed again and gives its two-row tree.
		assertEquals(2, ((ListView) inShown(activity, R.id.mainTreeView)).getAdapter().getCount());
	}

	@Test
	public void searchedTermsAreSavedOnceAndRunAgainFromHistory() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Search);
		// Searching cholera twice checks that a repeated term is stored only once: history then
		// holds two entries, with typhoid second.
		search(activity, "cholera");
		search(activity, "cholera");
		search(activity, "typhoid");
		// Three searches have been used, so the count is zeroed; otherwise the rerun from history
		// would be refused.
		RuntimeEnvironment.getApplication().getSharedPreferences("count_val", 0).edit().putInt("count", 0).commit();

		TabSelecterActivity history = openTile(R.id.imgBtn_SearchHistory);
		ListView list = inShown(history, R.id.search_history_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("typhoid", list.getAdapter().getItem(1));

		// Tapping a history entry switches to the search tab with the term filled in and runs the
		// search.
		clickRow(list, 1);
		awaitReplies();
		assertTrue(shownFragment(history) instanceof SearchFragment);
		assertEquals("typhoid", ((EditText) inShown(history, R.id.et_search_box)).getText().toString());
		assertEquals("A00-A09 Intestinal infectious diseases",
				rows((ListView) inShown(history, R.id.mainTreeView)).get(0));
	}

	@Test
	public void noMatchWholeCodeEmptyTermAndNoAccessBranches() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Search);
		// A blank term is refused before it is counted, so the count stays 0.
		search(activity, "   ");
		assertEquals("Please Enter Search Term", latestMessage());
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("count_val", 0).getInt("count", 0));

		search(activity, "zzzz");
		assertEquals("No Record found", latestMessage());

		// A whole code typed in lower case skips the tree and opens details directly.
		// IcdApiStub.search drops the dot and upper-cases the key, and an exact hit replies with a
		// url alone.
		search(activity, "a00.0");
		assertDetail(activity, "A00.0", "Cholera due to Vibrio cholerae 01, biovar cholerae");

		// User id 7 has no account in the freshly started API, so its search is answered with
		// no_access.
		RuntimeEnvironment.getApplication().getSharedPreferences("Login_credential", 0).edit()
				.putString("user_id", "7").commit();
		TabSelecterActivity member = openTile(R.id.imgBtn_Search);
		search(member, "cholera");
		assertEquals("Please log in to search", latestMessage());
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("count_val", 0).getInt("count", 0));
		// Confirming this alert must start LoginActivity.
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		nextStarted(member, LoginActivity.class);
	}
}
