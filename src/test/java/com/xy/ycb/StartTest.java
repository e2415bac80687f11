/*
 * Walks the start path. The launcher Intent opens ActInit, which leads to the guide; after the
 * guide's pages, welcome moves on to home by a timed delay. On a second launch the guide is still
 * started but finishes at once. Further tests check that home's footer taps switch which fragment
 * view shows, that a double back finishes every open screen, and that BaseApplication's instance
 * is the running application.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bribetia.base.BaseApplication;
import com.bribetia.util.Const;
import com.xy.ycb.act.ActGuide;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActInit;
import com.xy.ycb.act.ActWelcome;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start path: launcher, guide, welcome, home and its footer tabs. */
public class StartTest extends AppTestBase {
	@Test
	public void firstStartSwipesThroughGuideToHomeAndNextStartSkipsGuide() {
		// Const.HOST points at the local test server, so these screens' requests go there.
		assertEquals("127.0.0.1:" + server.getPort(), Const.HOST);
		ActGuide guide = follow(launch(), ActGuide.class);
		// 3 guide pages, then the swipe onto the blank end page
		for (int i = 0; i < 3; i++) {
			swipe(guide.findViewById(R.id.guidePages));
		}
		assertTrue(guide.isFinishing());
		ActWelcome welcome = follow(guide, ActWelcome.class);
		// Welcome moves on after a delay; idling the main looper for 3 seconds runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		follow(welcome, ActHome.class);

		guide = follow(launch(), ActGuide.class);
		// The second launch finds the guide already done and finishes it straight away.
		assertTrue(guide.isFinishing());
		follow(guide, ActWelcome.class);
	}

	@Test
	public void homeShowsFourTabsAndATapSwitchesTheFragment() {
		ActHome home = start(ActHome.class, null);
		assertEquals("首页\n配件\n自查\n我的\n", text(home.findViewById(R.id.inFooter)));
		ViewGroup fl = (ViewGroup) home.findViewById(R.id.fl);
		// shown gives one digit per fragment view in fl, 1 when visible. "1000" means only the
		// first tab shows; after tapping the second footer item it is "0100".
		assertEquals("1000", shown(fl));
		home.findViewById(R.id.llFooterIco2).performClick();
		idle();
		assertEquals("0100", shown(fl));
	}

	@Test
	public void backTwiceOnHomeClosesEveryScreen() {
		ActHome home = start(ActHome.class, null);
		// A second screen is opened so the exit can be seen to finish more than home itself.
		ActGuide other = start(ActGuide.class, new Intent().putExtra("size", "3").putExtra("name", "page"));
		home.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The first back only shows the toast; home keeps running until the second.
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void getInstanceIsTheRunningApplication() {
		assertSame(app(), BaseApplication.getInstance());
		// No login happens in this test, and the member is read with id 0.
		assertEquals(0, BaseApplication.getInstance().getMember().getId());
	}

	/** Which of the tab fragments' views show, in the order the tabs were added. */
	private static String shown(ViewGroup fl) {
		String s = "";
		for (int i = 0; i < fl.getChildCount(); i++) {
			s += fl.getChildAt(i).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	private static ActInit launch() {
		// Starts ActInit with the package's launcher Intent, as a tap on the app icon would.
		return start(ActInit.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

}
