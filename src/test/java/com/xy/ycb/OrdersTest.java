/*
 * Checks the member's service orders: the three counters on the home user tab, the bought and
 * cancelled lists in ActUserService, cancelling from the service details screen, and paging the
 * bought list. counts joins the three counter texts as "a,b,c", so a single string can be waited
 * for. rows returns the cont container, which holds one child view per order row.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActServerDetails;
import com.xy.ycb.act.ActUserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTestBase {

	private static String counts(View tab) {
		return ((TextView) tab.findViewById(R.id.count1)).getText() + "," + ((TextView) tab.findViewById(R.id.count2)).getText() + ","
				+ ((TextView) tab.findViewById(R.id.count3)).getText();
	}

	private static ViewGroup rows(ActUserService act) {
		return (ViewGroup) act.findViewById(R.id.cont);
	}

	@Test
	public void boughtOrderCancelledFromUserTab() {
		login("13800000001", "123456");
		// The home screen is built through its controller so it can be paused and resumed after
		// the cancel.
		ActivityController<ActHome> c = Robolectric.buildActivity(ActHome.class).setup();
		ActHome home = c.get();
		final View tab = tab(home, 4);
		// The seeded data gives the member 2, 1 and 0 in the three counters.
		waitFor("counts", () -> counts(tab).equals("2,1,0"));

		tab.findViewById(R.id.btn2).performClick();
		final ActUserService bought = start(ActUserService.class, next(home));
		waitFor("bought orders", () -> rows(bought).getChildCount() == 2);
		assertTrue(text(bought).contains("已购服务"));
		assertTrue(text(rows(bought).getChildAt(0)).contains("已购买"));
		rows(bought).getChildAt(0).performClick(); // the newest: order 2, two services, none done
		final ActServerDetails details = start(ActServerDetails.class, next(bought));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn2).getVisibility());
		assertEquals("2", ((TextView) details.findViewById(R.id.num1)).getText().toString());
		assertEquals("0", ((TextView) details.findViewById(R.id.num2)).getText().toString());
		details.findViewById(R.id.btn2).performClick();
		waitFor("cancelled", () -> details.isFinishing());
		assertEquals("取消申请已提交", ShadowToast.getTextOfLatestToast());

		// Pause then resume brings home back to the front; the cancel should move one order from
		// the second counter to the third, giving "1,0,1".
		c.pause().resume();
		waitFor("counts after cancel", () -> counts(tab).equals("1,0,1"));
		tab.findViewById(R.id.btn4).performClick();
		final ActUserService cancelled = start(ActUserService.class, next(home));
		waitFor("cancelled orders", () -> rows(cancelled).getChildCount() == 1);
		assertTrue(text(cancelled).contains("已取消"));
		rows(cancelled).getChildAt(0).performClick();
		// A cancelled order's row starts no screen.
		assertNull(next(cancelled));
	}

	@Test
	public void boughtListPagesByTwenty() {
		// Twenty-five copies of the first order, with ids 100 to 124, join the seeded orders,
		// giving 27 rows in all.
		for (int i = 0; i < 25; i++) {
			JsonObject o = server.data().getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
			o.addProperty("id", 100 + i);
			server.data().getAsJsonArray("orders").add(o);
		}
		login("13800000001", "123456");
		final ActUserService bought = start(ActUserService.class, new Intent().putExtra("title", "已购服务").putExtra("type", "1"));
		waitFor("first page", () -> rows(bought).getChildCount() == 20);
		View list = bought.findViewById(R.id.ptrvGv);
		// Pulling up by 400 loads the 7 remaining rows after the first page of 20; pulling down
		// reloads only the first 20.
		pull(list, -400);
		waitFor("second page", () -> rows(bought).getChildCount() == 27);
		pull(list, 400);
		waitFor("reloaded", () -> rows(bought).getChildCount() == 20);
	}
}
