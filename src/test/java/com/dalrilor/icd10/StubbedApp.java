/*
 * Base class for the app tests: it runs IcdApiStub on port 18089 around every test. Its helpers
 * start screens through HomeActivity tiles, run Robolectric's main looper until requests finish,
 * and read the shown fragment, lists and alerts. Replies arrive on the API's own threads, so the
 * waiting helper polls with real sleeps rather than relying on idle alone.
 */
package com.dalrilor.icd10;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import icdapi.IcdApiStub;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the stand-in web API for each test and drives the app from HomeActivity the way a user
 * would.
 */
public abstract class StubbedApp {

	protected IcdApiStub api;

	@Before
	public void startApi() throws Exception {
		// A fresh server per test means registrations and accounts start empty each time; stopApi
		// frees the port for the next test.
		api = IcdApiStub.start(18089);
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Starts HomeActivity, taps a tile, and starts the TabSelecterActivity it asked for. */
	protected static TabSelecterActivity openTile(int tileId) {
		// Robolectric only records the intent the tile asks for, so that intent is built into a
		// new TabSelecterActivity here.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(tileId).performClick();
		return Robolectric.buildActivity(TabSelecterActivity.class, nextStarted(home, TabSelecterActivity.class))
				.setup().get();
	}

	protected static Intent nextStarted(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
		return next;
	}

	/** Runs the main looper until no request's spinner shows and the replies are handled. */
	protected static void awaitReplies() {
		// Done once no ProgressDialog among the dialogs shown so far is still showing.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	protected static void waitUntil(BooleanSupplier done) {
		// Gives up after 10 s of wall time; the 10 ms sleep gives the server threads time to
		// answer between idles.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				// A second idle runs work that was posted while the reply was being handled.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static Fragment shownFragment(TabSelecterActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	protected static <T extends View> T inShown(TabSelecterActivity activity, int id) {
		// Looks only inside the fragment in realtabcontent, so views of other tabs are not found
		// and give null.
		return shownFragment(activity).getView().findViewById(id);
	}

	/** Taps a list row as the list itself would report it. */
	protected static View clickRow(ListView list, int position) {
		// The row is built afresh, so even a list that isn't laid out can be clicked.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** Taps a button of the latest alert; the dialog hands the tap on through the main looper. */
	protected static void tapDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog shown", dialog);
		// valueOf turns a null message into "null", so assertEquals still reports it.
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
