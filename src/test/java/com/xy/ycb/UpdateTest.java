/*
 * Checks the update prompts from UmengUpdateAgent. With no pending response, neither home's start
 * nor the user tab's check shows a dialog, and the check toasts that the version is current. With
 * a pending response, both show a dialog titled with its version, and the tab shows isNew. A
 * further test checks that the splash view dbg is hidden by a timer only once main-thread work
 * runs. settle runs after every test so a pending response does not carry into the next.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.xy.ycb.act.ActHome;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {

	/** Clears the update given to the stand-in; lets the requests still running answer. */
	@After
	public void settle() {
		UmengUpdateAgent.setPendingResponse(null);
	}

	private static String latestDialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was made or the latest one is no longer showing, so a dismissed
		// dialog does not count.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
	}

	@Test
	public void noUpdateAtHomeStartAndFromUserTab() {
		ActHome home = start(ActHome.class, null);
		assertNull(latestDialogTitle());
		assertEquals(View.GONE, home.findViewById(R.id.dbg).getVisibility());
		// Tab 4 holds the isNew mark and the check button btn7.
		View tab = tab(home, 4);
		assertEquals(View.GONE, tab.findViewById(R.id.isNew).getVisibility());
		tab.findViewById(R.id.btn7).performClick();
		idle();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(latestDialogTitle());
	}

	@Test
	public void splashTimerHidesTheSplashOnTheUiThread() throws Exception {
		start(ActHome.class, null); // loads the classes first
		// A second home is only created, with no looper run, so whatever its timer posts stays
		// queued.
		View dbg = Robolectric.buildActivity(ActHome.class).create().get().findViewById(R.id.dbg);
		Thread.sleep(3300); // the timer's three seconds, with the UI thread idle
		assertEquals(View.VISIBLE, dbg.getVisibility()); // no change from another thread (a phone throws)
		// idle runs what the timer posted to the main thread, and only then is dbg GONE.
		idle();
		assertEquals(View.GONE, dbg.getVisibility());
	}

	@Test
	public void updateShowsDialogAtHomeStartAndFromUserTab() {
		UpdateResponse r = new UpdateResponse();
		r.version = "2.0";
		r.updateLog = "修复若干问题";
		UmengUpdateAgent.setPendingResponse(r);
		ActHome home = start(ActHome.class, null);
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.0", latestDialogTitle());
		// Dismissed so that latestDialogTitle below can only see a dialog shown by the tab's
		// check.
		atStart.dismiss();

		View tab = tab(home, 4);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.isNew).getVisibility());
		tab.findViewById(R.id.btn7).performClick();
		idle();
		assertEquals("发现新版本 2.0", latestDialogTitle());
		// With an update found, the check shows only the dialog and makes no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
