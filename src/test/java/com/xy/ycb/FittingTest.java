/*
 * Tests the fittings tab of ActHome (tab 2), which lists type-8 services and filters them by
 * sub-type and area through drop-down menus. Polling on the row count waits out each reload.
 * Switching tabs, or pausing and resuming the home screen, is expected to reset the type filter
 * and paging and start again at page 1. addBatteries lengthens the list to 18 so a pull up can
 * fetch a second page.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActServerDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 13: the fittings tab (FmFitting), type 8 services of the member's city (南京). */
public class FittingTest extends AppTestBase {

	@Test
	public void fittingsFilterBySubTypeAndArea() {
		ActHome home = start(ActHome.class, null);
		final View tab = tab(home, 2);
		waitFor("fittings", () -> rows(tab).getChildCount() == 3);
		assertTrue(text(tab), text(tab).contains("刹车片更换\n玄武轮胎配件城") && text(tab).contains("雨刮器更换") && text(tab).contains("蓄电池更换"));

		tab.findViewById(R.id.btn1).performClick();
		assertEquals(Arrays.asList("全部类型", "刹车片", "雨刮器", "蓄电池"), dropDown());
		choose("雨刮器");
		waitFor("雨刮器", () -> rows(tab).getChildCount() == 1);
		assertTrue(text(tab).contains("雨刮器更换\n"));

		tab.findViewById(R.id.btn2).performClick();
		assertEquals(Arrays.asList("全部区域", "玄武区", "鼓楼区", "秦淮区"), dropDown());
		choose("鼓楼区");
		// Filters combine: 雨刮器 in 鼓楼区 has no rows, in 玄武区 one.
		waitFor("鼓楼区", () -> rows(tab).getChildCount() == 0);
		tab.findViewById(R.id.btn2).performClick();
		choose("玄武区");
		waitFor("玄武区", () -> rows(tab).getChildCount() == 1);

		rows(tab).getChildAt(0).performClick();
		Intent serv = next(home);
		assertEquals(ActServerDetails.class.getName(), serv.getComponent().getClassName());
		// That row is service 29, opened as ActServerDetails with its id as a string extra.
		assertEquals("29", serv.getStringExtra("id"));
		tab(home, 1);
		tab(home, 2);
		waitFor("all types again (玄武区 holds all three)", () -> rows(tab).getChildCount() == 3);
		assertEquals("全部类型", ((TextView) tab.findViewById(R.id.btn1)).getText().toString());
	}

	@Test
	public void pullingUpLoadsTheNextPage() {
		addBatteries();
		ActHome home = start(ActHome.class, null);
		final View tab = tab(home, 2);
		// The 18 fittings come 15 to a page: the first load shows 15, the pull up adds the other
		// 3, among them 蓄电池14.
		waitFor("page 1", () -> rows(tab).getChildCount() == 15);
		pull(tab.findViewById(R.id.ptrvGv), -300);
		waitFor("page 2", () -> rows(tab).getChildCount() == 18);
		assertTrue(text(tab).contains("蓄电池14\n"));
		tab(home, 3);
		tab(home, 2);
		waitFor("page 1 again", () -> rows(tab).getChildCount() == 15);
	}

	@Test
	public void aFailedPullUpClosesAndComingBackStartsOver() {
		addBatteries();
		ActivityController<ActHome> c = Robolectric.buildActivity(ActHome.class).setup();
		final View tab = tab(c.get(), 2), ptr = tab.findViewById(R.id.ptrvGv);
		waitFor("page 1", () -> rows(tab).getChildCount() == 15);
		JsonObject bad = new JsonObject();
		bad.add("bizid", new JsonObject()); // the server can't read it: lists fail
		server.data().getAsJsonArray("servs").add(bad);
		// While the bad row is present the pull up fails and the footer must still close; once it
		// is removed, a new pull loads page 2.
		pull(ptr, -300);
		waitFor("footer closed", () -> !text(ptr).contains("正在加载"));
		server.data().getAsJsonArray("servs").remove(bad);
		pull(ptr, -300);
		waitFor("page 2", () -> rows(tab).getChildCount() == 18);
		c.pause().resume();
		waitFor("page 1 again", () -> rows(tab).getChildCount() == 15);
	}

	/** 15 more fittings in 玄武区, 18 in all. */
	private static void addBatteries() {
		// Ids 100 to 114, all on business 4 with serv1id 8, named 蓄电池0 to 蓄电池14.
		for (int i = 0; i < 15; i++) {
			JsonObject s = new JsonObject();
			s.addProperty("id", 100 + i);
			s.addProperty("bizid", 4);
			s.addProperty("serv1id", 8);
			s.addProperty("serv2id", 20);
			s.addProperty("name", "蓄电池" + i);
			s.addProperty("oldprice", 500);
			s.addProperty("nowprice", 400);
			s.addProperty("ordercount", 0);
			s.addProperty("estcount", 0);
			s.addProperty("pic", "assets/serv/8.png");
			server.data().getAsJsonArray("servs").add(s);
		}
	}

	private static ViewGroup rows(View tab) {
		return (ViewGroup) tab.findViewById(R.id.cont);
	}

	/**
	 * Reads the latest drop-down's adapter items, trimmed, to compare with the expected labels.
	 */
	private static List<String> dropDown() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu().getAdapter().getCount(); i++)
			items.add(menu().getAdapter().getItem(i).toString().trim());
		return items;
	}

}
