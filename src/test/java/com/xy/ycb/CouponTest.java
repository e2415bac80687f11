/*
 * Exercises the coupon screens: the all-coupons and my-coupons tabs of ActCouponList,
 * ActCouponDetails with its claim button, and ActCouponSerList of the services a coupon covers.
 * Claims and grants write to the server's couponmembers table, which the tests read back. The
 * expected strings show text() putting each TextView's text on its own line, so an empty view
 * gives the blank line in 免单\n\n免费卷. rows() and details() wait for content before returning,
 * because lists and details fill in only after their replies.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.xy.ycb.act.ActCouponDetails;
import com.xy.ycb.act.ActCouponList;
import com.xy.ycb.act.ActCouponSerList;
import com.xy.ycb.act.ActHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Coupons from the user tab: the two lists, the details, claiming, and the services a coupon covers. */
public class CouponTest extends AppTestBase {
	@Test
	public void memberClaimsACouponFromTheUserTabAndFindsItInTheirTab() {
		login("13800000001", "123456");
		ActHome home = start(ActHome.class, null);
		tab(home, 4).findViewById(R.id.coupon).performClick();
		ActCouponList list = follow(home, ActCouponList.class);
		ViewGroup rows = rows(list);
		// Rows follow server order: the 8.5 discount, the free coupon, then 30 off.
		assertEquals("8.5\n折\n折扣卷\n有效期：2099-12-31；\n", text(rows.getChildAt(0)));
		assertEquals("免单\n\n免费卷\n有效期：2099-12-31；\n", text(rows.getChildAt(1)));
		assertEquals("30\n元\n抵扣卷\n有效期：2099-12-31；\n", text(rows.getChildAt(2)));
		assertEquals(3, rows.getChildCount());

		// Row 1 is coupon 2, as the couponmembers row written by the claim confirms.
		rows.getChildAt(1).performClick();
		ActCouponDetails details = details(list);
		assertTrue(text(details).contains("免单\n\n免费卷\n有效期：2099-12-31；\n每人限领：\n1\n每商家限用：\n1\n"));
		assertTrue(text(details).contains("仅限指定门店的洗车服务，限量发放。"));
		details.findViewById(R.id.couponser).performClick();
		ActCouponSerList sers = follow(details, ActCouponSerList.class);
		waitFor("services", () -> rows(sers).getChildCount() == 3);
		assertTrue(text(sers).matches("(?s).*普通洗车.*精洗套餐.*浦东普通洗车.*"));

		details.findViewById(R.id.sumbit).performClick();
		waitFor("claimed", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(details.isFinishing());
		JsonObject got = server.data().getAsJsonArray("couponmembers").get(0).getAsJsonObject();
		// Claiming adds one couponmembers row joining member 1 to coupon 2, and closes the
		// details.
		assertEquals("1/2", got.get("memberid").getAsString() + "/" + got.get("couponid").getAsString());

		list.findViewById(R.id.btn2).performClick();
		waitFor("my coupons", () -> text(rows).equals("免单\n\n免费卷\n有效期：2099-12-31；\n"));
		rows.getChildAt(0).performClick();
		ActCouponDetails mine = details(list);
		assertEquals("2", mine.getIntent().getStringExtra("id"));
		// A coupon opened from my-coupons offers no 领取 button.
		assertFalse(text(mine).contains("领取"));
	}

	@Test
	public void detailsShowTheRateAndMoneyOffKindsAndUnlimitedAsSuch() {
		ActCouponList list = start(ActCouponList.class, null);
		rows(list).getChildAt(0).performClick();
		// Coupon 0 limits one per person and per business; the 30-off coupon shows 无限制 for both.
		assertTrue(text(details(list)).contains("8.5\n折\n折扣卷\n有效期：2099-12-31；\n每人限领：\n1\n每商家限用：\n1\n"));
		rows(list).getChildAt(2).performClick();
		assertTrue(text(details(list)).contains("30\n元\n抵扣卷\n有效期：2099-12-31；\n每人限领：\n无限制\n每商家限用：\n无限制\n"));
	}

	@Test
	public void claimAnswersLimitAndNotEnoughWithTheirToasts() {
		login("13800000001", "123456");
		ActCouponList list = start(ActCouponList.class, null);
		// Each grant precedes a claim on row 1: the first brings the per-member limit answer, the
		// second the sold-out one; the table stays at 2 rows, so neither refused claim added one.
		grant("2", "1");
		claim(list, 1, "用户领取数量已达上限");
		grant("2", "2");
		claim(list, 1, "已经没有剩余可以领取");
		assertEquals(2, server.data().getAsJsonArray("couponmembers").size());
	}

	@Test
	public void aTabTappedTwiceOrLeftBeforeItsReplyShowsItsOwnRowsOnce() throws ReflectiveOperationException {
		login("13800000001", "123456");
		grant("2", "1");
		ActCouponList list = start(ActCouponList.class, null);
		ViewGroup rows = rows(list);
		// Two taps before any reply must still leave three rows, not six; then all-coupons tapped
		// and left for my-coupons must show just the member's coupon.
		list.findViewById(R.id.btn1).performClick();
		list.findViewById(R.id.btn1).performClick();
		replies();
		assertEquals(3, rows.getChildCount());
		list.findViewById(R.id.btn1).performClick();
		list.findViewById(R.id.btn2).performClick();
		replies();
		assertEquals("免单\n\n免费卷\n有效期：2099-12-31；\n", text(rows));
	}

	@Test
	public void servicesPullUpWithTheServerDownClosesTheFooterAndALaterPullReloads() {
		ActCouponSerList sers = start(ActCouponSerList.class, new Intent().putExtra("id", "2"));
		waitFor("services", () -> rows(sers).getChildCount() == 3);
		View ptr = sers.findViewById(R.id.ptrvGv);
		// With the server down the pull up fails with a toast and the loading footer text is gone;
		// the later pull reloads the three services.
		serverDown(() -> {
			pull(ptr, -300);
			toast("网络链接失败，请重新尝试");
			assertFalse(text(ptr).contains("正在加载"));
		});
		pull(ptr, -300);
		waitFor("services again", () -> ((ViewGroup) sers.findViewById(R.id.cont)).getChildCount() == 3);
	}

	/** Taps the row, claims the coupon on its details and waits for the toast. */
	private static void claim(ActCouponList list, int row, String toast) {
		rows(list).getChildAt(row).performClick();
		ActCouponDetails details = details(list);
		details.findViewById(R.id.sumbit).performClick();
		waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(details.isFinishing());
	}

	/** A coupon the member already holds, put straight into the server's data. */
	/** The list's rows, once the first has arrived. */
	private static ViewGroup rows(Activity act) {
		ViewGroup rows = (ViewGroup) act.findViewById(R.id.cont);
		// Waits for a first row, so it can't be used to see an empty list.
		waitFor("rows", () -> rows.getChildCount() > 0);
		return rows;
	}

	private static ActCouponDetails details(Activity from) {
		ActCouponDetails details = follow(from, ActCouponDetails.class);
		waitFor("details", () -> text(details).contains("有效期"));
		return details;
	}
}
