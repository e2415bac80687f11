package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActServerDetails;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 13: the fittings tab (FmFitting), type 8 services of the member's city (南京). */
public class FittingTest extends AppTestBase {

	@Test
	public void fittingsFilterBySubTypeAndArea() {
		ActHome home = start(ActHome.class, null);
		final View tab = fittingTab(home);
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
		waitFor("鼓楼区", () -> rows(tab).getChildCount() == 0);
		tab.findViewById(R.id.btn2).performClick();
		choose("玄武区");
		waitFor("玄武区", () -> rows(tab).getChildCount() == 1);

		rows(tab).getChildAt(0).performClick();
		Intent serv = next(home);
		assertEquals(ActServerDetails.class.getName(), serv.getComponent().getClassName());
		assertEquals("29", serv.getStringExtra("id"));
	}

	@Test
	public void pullingUpLoadsTheNextPage() {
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
		final View tab = fittingTab(start(ActHome.class, null));
		waitFor("page 1", () -> rows(tab).getChildCount() == 15);
		pullUp(tab.findViewById(R.id.ptrvGv));
		waitFor("page 2", () -> rows(tab).getChildCount() == 18);
		assertTrue(text(tab).contains("蓄电池14\n"));
	}

	private static View fittingTab(ActHome home) {
		home.findViewById(R.id.llFooterIco2).performClick();
		idle();
		return ((ViewGroup) home.findViewById(R.id.fl)).getChildAt(1);
	}

	private static ViewGroup rows(View tab) {
		return (ViewGroup) tab.findViewById(R.id.cont);
	}

	/** The list of the drop-down (ICSMenuUtil's PopupWindow) showing last. */
	private static ListView popup() {
		idle();
		ListView list = null;
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames())
			if (name.startsWith("PopupWindow"))
				list = find(WindowManagerGlobal.getInstance().getRootView(name));
		return list;
	}

	private static List<String> dropDown() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < popup().getAdapter().getCount(); i++)
			items.add(popup().getAdapter().getItem(i).toString().trim());
		return items;
	}

	private static void choose(String item) {
		int i = dropDown().indexOf(item);
		popup().performItemClick(null, i, i);
		idle();
	}

	private static ListView find(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	/** Drags the list up at its end, as a person asks for the next page. */
	private static void pullUp(View pull) {
		((ViewGroup) pull).getChildAt(1).scrollTo(0, 1 << 20); // the content, between header and footer
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 400, 300, 200, 200 };
		for (int i = 0; i < actions.length; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
	}
}
