/*
 * Buys a service through ActServerDetails and ActOrderSumbit and checks both the amounts on screen
 * and the order row stored in the server's data. Amounts show in yuan with two decimals and are
 * stored in fen; for example, a count of 2 at 299 shows 598.00 and is stored as 59800. A coupon
 * choice reaches the order screen through receiveResult, either from a real ActOrderCouponList or
 * from a bundle that pick builds. order builds the extras the buy button passes, so a test can
 * open the order screen without the details screen.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.xy.ycb.act.ActOrderCouponList;
import com.xy.ycb.act.ActOrderSumbit;
import com.xy.ycb.act.ActServerDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying a service: count, coupon, channel, the stored order and the payment hand-off. */
public class OrderTest extends AppTestBase {
	@Test
	public void memberBuysTwoWithARateCouponPaysByWechatAndSeesTheUnpaidAnswer() {
		login("13800000001", "123456");
		grant("1", "1");
		grant("2", "1");
		grant("3", "1");
		ActServerDetails serv = start(ActServerDetails.class, new Intent().putExtra("id", "7"));
		waitFor("service", () -> text(serv).contains("小保养套餐"));
		serv.findViewById(R.id.buying).performClick();
		ActOrderSumbit order = start(ActOrderSumbit.class, next(serv));
		order.findViewById(R.id.add).performClick();
		// One add click from the starting count of 1 makes 2, and 2 × 299 gives the total 598.00.
		assertTrue(text(order).contains("数量\n2\n+\n总价\n598.00 元\n"));

		order.findViewById(R.id.llcoupon).performClick();
		Intent pick = next(order);
		ActOrderCouponList coupons = start(ActOrderCouponList.class, pick);
		ViewGroup rows = (ViewGroup) coupons.findViewById(R.id.cont);
		waitFor("usable coupons", () -> rows.getChildCount() > 0);
		assertEquals("8.5\n折\n折扣卷\n有效期：2099-12-31；\n30\n元\n抵扣卷\n有效期：2099-12-31；\n", text(rows));
		rows.getChildAt(0).performClick();
		shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		// The first row is the 8.5 rate coupon: 598.00 × (1 − 0.85) = 89.70 off, leaving 508.30 to
		// pay.
		assertTrue(text(order).contains("折扣卷\n优惠金额\n89.70 元\n实付金额\n508.30 元\n"));

		order.findViewById(R.id.wx).performClick();
		order.findViewById(R.id.sumbit).performClick();
		waitFor("the charge", () -> shadowOf(order).peekNextStartedActivity() != null);
		JsonArray orders = server.data().getAsJsonArray("orders");
		JsonObject o = orders.get(orders.size() - 1).getAsJsonObject();
		// couponids is the picked coupon's id, and the money fields are in fen: 59800, 8970 and
		// 50830 stand for 598.00, 89.70 and 508.30.
		assertEquals("7 1 2 59800 8970 50830", o.get("servid").getAsString() + " " + o.get("couponids").getAsString() + " "
				+ o.get("counts") + " " + o.get("price") + " " + o.get("discount") + " " + o.get("realprice"));
		Intent pay = next(order);
		assertEquals("com.xy.ycb.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
		JsonObject charge = JsonParser.parseString(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
		// The charge carries the channel picked with the wx view, the amount to pay in fen, and
		// the stored order's id as order_no.
		assertEquals("wx 50830 " + o.get("id").getAsString(),
				charge.get("channel").getAsString() + " " + charge.get("amount") + " " + charge.get("order_no").getAsString());

		Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		// The payment screen's result goes back to the order screen, which answers with a dialog
		// whose lines are the result, a message and the channel.
		shadowOf(order).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
		assertEquals("fail\n此处没有支付服务\nwx", shadowOf(answer).getMessage().toString());
	}

	@Test
	public void minusStopsAtOneAndTheTotalFollowsTheCount() {
		ActOrderSumbit order = order("7", "299", "1");
		// At count 1 the minus click changes neither the count nor the total.
		order.findViewById(R.id.cut).performClick();
		assertTrue(text(order).contains("数量\n1\n+\n总价\n299.00 元\n"));
		order.findViewById(R.id.add).performClick();
		order.findViewById(R.id.add).performClick();
		assertTrue(text(order).contains("数量\n3\n+\n总价\n897.00 元\n"));
		for (int i = 0; i < 3; i++)
			order.findViewById(R.id.cut).performClick();
		assertTrue(text(order).contains("数量\n1\n+\n总价\n299.00 元\n"));
	}

	@Test
	public void eachCouponKindSetsItsDiscount() {
		ActOrderSumbit order = order("7", "299", "1");
		order.findViewById(R.id.add).performClick();
		// Type 0 is a rate, with 85 read as 8.5: 598.00 × 0.15 = 89.70 off, 508.30 to pay.
		assertEquals("89.70 元 508.30 元", pick(order, "0", "85"));
		// Type 1 takes off the whole total whatever its amount, leaving 0.00 to pay.
		assertEquals("598.00 元 0.00 元", pick(order, "1", "0"));
		// Type 2 takes off its amount in yuan: 598.00 − 30 = 568.00.
		assertEquals("30.00 元 568.00 元", pick(order, "2", "30"));
	}

	@Test
	public void aFreeOrderIsStoredAndClosesWithoutPayment() {
		login("13800000001", "123456");
		grant("2", "1");
		// At 25 yuan, the granted coupon id 2 covers the whole price, so the real price is 0.
		ActOrderSumbit order = order("17", "25", "2");
		order.findViewById(R.id.llcoupon).performClick();
		Intent pick = next(order);
		ActOrderCouponList coupons = start(ActOrderCouponList.class, pick);
		ViewGroup rows = (ViewGroup) coupons.findViewById(R.id.cont);
		waitFor("usable coupons", () -> rows.getChildCount() > 0);
		rows.getChildAt(0).performClick();
		shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		order.findViewById(R.id.sumbit).performClick();
		// With nothing to pay, submit stores the order and closes the screen; no payment screen is
		// started.
		waitFor("closed", () -> order.isFinishing());
		JsonArray orders = server.data().getAsJsonArray("orders");
		JsonObject o = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals("17 2 2500 2500 0", o.get("servid").getAsString() + " " + o.get("couponids").getAsString() + " "
				+ o.get("price") + " " + o.get("discount") + " " + o.get("realprice"));
		// The first coupon-member row is expected to carry status "1" once the free order is
		// stored.
		assertEquals("1", server.data().getAsJsonArray("couponmembers").get(0).getAsJsonObject().get("status").getAsString());
		assertNull(next(order));
	}

	@Test
	public void aPriceWithCentsAndItsRateDiscountAreSentToTheFen() {
		login("13800000001", "123456");
		// At 19.9, 19.9 × 0.15 = 2.985 shows as 2.99, and 19.9 − 2.99 = 16.91 to pay.
		ActOrderSumbit order = order("7", "19.9", "1");
		assertEquals("2.99 元 16.91 元", pick(order, "0", "85"));
		order.findViewById(R.id.sumbit).performClick();
		JsonArray orders = server.data().getAsJsonArray("orders");
		// The data already holds two orders, so the new one is the third, at index 2.
		waitFor("stored", () -> orders.size() == 3); // after the two seeded
		JsonObject o = orders.get(2).getAsJsonObject();
		// 19.90 and 2.99 are stored in fen as 1990 and 299.
		assertEquals("1990 299", o.get("price") + " " + o.get("discount"));
	}

	/** Opens the coupon row and hands back a coupon as ActOrderCouponList returns it; the discount and the price to pay. */
	private static String pick(ActOrderSumbit order, String type, String amount) {
		// Only type and amount vary between calls; title and id are fixed, and the result code
		// passed below is 1.
		Bundle b = new Bundle();
		b.putString("title", "券");
		b.putString("type", type);
		b.putString("price", amount);
		b.putString("id", "1");
		order.findViewById(R.id.llcoupon).performClick();
		shadowOf(order).receiveResult(next(order), 1, new Intent().putExtras(b));
		return ((TextView) order.findViewById(R.id.couponprice)).getText() + " "
				+ ((TextView) order.findViewById(R.id.endprice)).getText();
	}

	/** The order screen as ActServerDetails' buy opens it. */
	private static ActOrderSumbit order(String id, String price, String bizid) {
		// price is a yuan string and may carry cents, as "19.9" does; types is always "0" here.
		Bundle b = new Bundle();
		b.putString("price", price);
		b.putString("name", "服务");
		b.putString("id", id);
		b.putString("bizid", bizid);
		b.putString("types", "0");
		return start(ActOrderSumbit.class, new Intent().putExtras(b));
	}

	/** A coupon member 1 already holds, put straight into the server's data. */}
