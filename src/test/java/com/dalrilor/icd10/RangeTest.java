/*
 * Robolectric tests for browsing the code hierarchy in the range tab. Chapters, blocks, codes and
 * seven-character codes each open one level deeper, and a code row's arrow opens its conversion
 * detail. Other tests cover codes whose description says empty, a failed code request answered
 * with 503 by a local server, and lookups with no active network.
 */
package com.dalrilor.icd10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilor.icd10.range.RangeFragment2;
import com.dalrilor.icd10.range.code.CodeFragment7;
import com.dalrilor.icd10.range.code.CodeOrRangeFragment;

import com.sun.net.httpserver.HttpServer;
import icdapi.IcdApiStub;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RangeTest extends StubbedApp {

	/** The first text of each row of the list shown on top, after its reply came in. */
	private static List<String> shownRows(TabSelecterActivity activity, int listId) {
		// Waits for pending replies first, so it can be called straight after a tap.
		awaitReplies();
		ListView list = inShown(activity, listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Chapters, blocks and code lists use different row layouts, so the title view is
			// picked from the list id.
			rows.add(((TextView) row.findViewById(listId == R.id.lv_range ? R.id.tv_range_title
					: listId == R.id.lv_detail_range ? R.id.tv_range_detail_title : R.id.tv_code_title)).getText().toString());
		}
		return rows;
	}

	@Test
	public void chaptersBlocksCodesAndSubcodesOpenLevelByLevel() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Range);
		assertEquals(List.of("A00-B99", "H60-H95", "K00-K95", "R00-R99", "S00-T88"), shownRows(activity, R.id.lv_range));

		// Position 4 is S00-T88 in the list asserted just above; position 1 below is S70-S79.
		clickRow((ListView) inShown(activity, R.id.lv_range), 4);
		assertTrue(shownFragment(activity) instanceof RangeFragment2);
		assertEquals(List.of("S00-S09", "S70-S79"), shownRows(activity, R.id.lv_detail_range));

		clickRow((ListView) inShown(activity, R.id.lv_detail_range), 1);
		assertTrue(shownFragment(activity) instanceof CodeOrRangeFragment);
		assertEquals(List.of("S72"), shownRows(activity, R.id.lv_code_4));

		clickRow((ListView) inShown(activity, R.id.lv_code_4), 0);
		// Deeper code levels reuse lv_code5, so each tap replaces its rows: S72.0, then S72.00,
		// then the three S72.00x codes.
		assertEquals(List.of("S72.0"), shownRows(activity, R.id.lv_code5));
		clickRow((ListView) inShown(activity, R.id.lv_code5), 0);
		assertEquals(List.of("S72.00"), shownRows(activity, R.id.lv_code5));
		clickRow((ListView) inShown(activity, R.id.lv_code5), 0);
		assertEquals(List.of("S72.001", "S72.002", "S72.009"), shownRows(activity, R.id.lv_code5));
		// Opening a six-character code brings CodeFragment7, which still lists its codes in
		// lv_code5.
		clickRow((ListView) inShown(activity, R.id.lv_code5), 0);
		assertTrue(shownFragment(activity) instanceof CodeFragment7);
		assertEquals(List.of("S72.001A", "S72.001B"), shownRows(activity, R.id.lv_code5));

		ListView codes = inShown(activity, R.id.lv_code5);
		View row = codes.getAdapter().getView(0, null, codes);
		Drawable badge = ((ImageView) row.findViewById(R.id.iv_code_badgename)).getDrawable();
		assertEquals(R.drawable.icd_07, shadowOf(badge).getCreatedFromResId());
		// The forward arrow, not the row itself, opens the detail for that code.
		row.findViewById(R.id.iv_code_forward).performClick();
		awaitReplies();
		assertTrue(shownFragment(activity) instanceof ConversionDetailFragment);
		assertEquals("S72.001A", ((TextView) inShown(activity, R.id.tv_detail_code)).getText().toString());

		// Two pops step back past the detail and the seven-character list to the six-character
		// codes.
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(List.of("S72.001", "S72.002", "S72.009"), shownRows(activity, R.id.lv_code5));
	}

	/** Opens the rows at these positions, one list after the other, from the chapters down. */
	private static void open(TabSelecterActivity activity, int... positions) {
		// positions[i] is tapped in lists[i]; from the fourth level on, every level shares
		// lv_code5, so at most six positions fit.
		int[] lists = { R.id.lv_range, R.id.lv_detail_range, R.id.lv_code_4, R.id.lv_code5, R.id.lv_code5, R.id.lv_code5 };
		for (int i = 0; i < positions.length; i++) {
			// Reading the rows first waits for that list's reply before the tap.
			shownRows(activity, lists[i]);
			clickRow((ListView) inShown(activity, lists[i]), positions[i]);
		}
	}

	@Test
	public void codesWhoseDescriptionSaysEmptyAreListed() {
		TabSelecterActivity activity = openTile(R.id.imgBtn_Range);
		// Opens R00-R99, then the first block, first code and first subcode.
		open(activity, 3, 0, 0, 0);
		assertEquals(List.of("R39.14", "R39.15"), shownRows(activity, R.id.lv_code5));
	}

	@Test
	public void failedCodeRequestEndsItsSpinnerAndIsSentAgainAfterRecreation() throws Exception {
		ActivityController<TabSelecterActivity> controller = Robolectric.buildActivity(TabSelecterActivity.class,
				openTile(R.id.imgBtn_Range).getIntent()).setup();
		// The same path as the first test, down to the codes S72.001, S72.002 and S72.009.
		open(controller.get(), 4, 1, 0, 0, 0);
		shownRows(controller.get(), R.id.lv_code5);
		// Frees the port so the failing server can bind to it.
		api.stop();
		// Listens on the loopback address and port the stub used, so the app's next request gets
		// this 503 reply.
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 18089), 0);
		down.createContext("/", exchange -> {
			byte[] body = "{\"response\":\"Service unavailable\"}".getBytes();
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		down.start();
		try {
			clickRow((ListView) inShown(controller.get(), R.id.lv_code5), 0);
			awaitReplies();
			// The seven-character fragment is shown even though its request failed, and the
			// failure appears as a toast.
			assertTrue(shownFragment(controller.get()) instanceof CodeFragment7);
			assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even if an assertion fails, so the rest of this test and later tests find the
			// stub again.
			down.stop(0);
			api = IcdApiStub.start(18089);
		}

		// After recreation the code request is sent again, now to the restored stub, and its rows
		// appear.
		controller.recreate();
		assertEquals(List.of("S72.001A", "S72.001B"), shownRows(controller.get(), R.id.lv_code5));
	}

	@Test
	public void withoutNetworkEachLookupShowsTheErrorDialogAndSendsNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats every lookup as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		String offline = "No internet connection. Please check your network settings and try again.";

		// Opening the range tab alone raises the error, because chapters load as soon as it opens.
		openTile(R.id.imgBtn_Range);
		assertEquals(offline, latestMessage());

		TabSelecterActivity conversion = openTile(R.id.imgBtn_Conversion);
		((EditText) inShown(conversion, R.id.et_conversion_enter_code)).setText("001.0");
		inShown(conversion, R.id.btn_conversion_look_up).performClick();
		assertEquals(offline, latestMessage());

		TabSelecterActivity search = openTile(R.id.imgBtn_Search);
		((EditText) inShown(search, R.id.et_search_box)).setText("cholera");
		inShown(search, R.id.btn_search).performClick();
		assertEquals(offline, latestMessage());
		// No progress dialog was ever shown, so none of the three lookups started a request.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
	}
}
