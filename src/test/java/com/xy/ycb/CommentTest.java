/*
 * Sends comments on a member's orders and checks where they are stored and which lists show them.
 * A copied order with types "1" serves as a flash-sale order, whose comment goes to the
 * estimateacts table, while the plain service order's comment goes to estimates and also appears
 * on the business's comment list. The helpers walk the screens in turn: the to-review list, the
 * order details and its comment button, the comment form, and the comment list a screen opens.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActBusDetails;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActSendTalk;
import com.xy.ycb.act.ActServerDetails;
import com.xy.ycb.act.ActTalkList;
import com.xy.ycb.act.ActUserService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

	/** The "to review" list from the user tab, waited for until it has n rows. */
	private static ActUserService toReview(final int n) {
		ActHome home = start(ActHome.class, null);
		tab(home, 4).findViewById(R.id.btn3).performClick();
		final ActUserService list = start(ActUserService.class, next(home));
		// Polls until exactly n rows show, so toReview(0) is also the check that nothing is left
		// to review.
		waitFor(n + " orders to review", () -> ((ViewGroup) list.findViewById(R.id.cont)).getChildCount() == n);
		return list;
	}

	/** Opens the order's details, its 评价 button, and sends the comment with the given stars. */
	private static ActServerDetails comment(ActUserService list, int row, int stars, String cont) {
		((ViewGroup) list.findViewById(R.id.cont)).getChildAt(row).performClick();
		ActServerDetails details = start(ActServerDetails.class, next(list));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn1).getVisibility());
		details.findViewById(R.id.btn1).performClick();
		final ActSendTalk send = start(ActSendTalk.class, next(details));
		// Star views are looked up by resource name, so stars 4 gives the id star4.
		send.findViewById(getId(send, "star" + stars)).performClick();
		((EditText) send.findViewById(R.id.cont)).setText(cont);
		send.findViewById(R.id.sumbit).performClick();
		waitFor("sent", () -> send.isFinishing());
		assertEquals("您的评论提交成功！", ShadowToast.getTextOfLatestToast());
		return details;
	}

	private static int getId(Activity act, String name) {
		return act.getResources().getIdentifier(name, "id", act.getPackageName());
	}

	/**
	 * Last row of a server table, the one just written; the table must not be empty.
	 */
	private static JsonObject last(String table) {
		JsonArray a = server.data().getAsJsonArray(table);
		return a.get(a.size() - 1).getAsJsonObject();
	}

	/** The comments list the activity opens, once loaded. */
	private static String talks(Activity from, int talkButton) {
		from.findViewById(talkButton).performClick();
		final ActTalkList list = start(ActTalkList.class, next(from));
		// Waits for at least one row, so it suits only screens that have comments.
		waitFor("comments", () -> ((ViewGroup) list.findViewById(R.id.cont)).getChildCount() > 0);
		return text(list);
	}

	@Test
	public void commentServiceAndFlashSaleOrdersThenListsShowThem() {
		// After this copy two orders await review; the first one commented lands in estimateacts
		// with its 4 stars.
		JsonObject grab = server.data().getAsJsonArray("orders").get(1).getAsJsonObject().deepCopy();
		grab.addProperty("id", 3);
		grab.addProperty("servid", 2); // 平台特惠·精致洗车
		grab.addProperty("types", "1");
		grab.addProperty("orderdate", "2024-06-06 09:00:00");
		server.data().getAsJsonArray("orders").add(grab);
		login("13800000001", "123456");

		ActUserService list = toReview(2);
		ActServerDetails offer = comment(list, 0, 4, "活动价洗车，洗得很干净。");
		assertEquals(4, last("estimateacts").get("score").getAsInt());
		String shown = talks(offer, R.id.lltalk);
		assertTrue(shown, shown.contains("小明 (138****0001)\n活动价洗车，洗得很干净。"));

		list = toReview(1);
		ActServerDetails service = comment(list, 0, 3, "保养做得很仔细，下次还来。");
		assertEquals(3, last("estimates").get("score").getAsInt());
		shown = talks(service, R.id.lltalk);
		assertTrue(shown, shown.contains("小明 (138****0001)\n保养做得很仔细，下次还来。"));
		toReview(0);

		ActBusDetails biz = start(ActBusDetails.class, new Intent().putExtra("id", "1"));
		shown = talks(biz, R.id.talk);
		assertTrue(shown, shown.contains("保养做得很仔细，下次还来。"));
		// The business's list holds the service comment but not the flash-sale one.
		assertFalse(shown, shown.contains("活动价洗车"));
	}

	@Test
	public void commentMustBeTenTo500Characters() {
		login("13800000001", "123456");
		final ActSendTalk send = start(ActSendTalk.class, new Intent().putExtra("id", "2").putExtra("actid", "2"));
		EditText cont = (EditText) send.findViewById(R.id.cont);
		// This text is 9 characters and the 501 好 below are one too many; both are refused with
		// the same toast.
		cont.setText("太短了，九个字而已");
		send.findViewById(R.id.sumbit).performClick();
		assertEquals("您的字数不符合规格", ShadowToast.getTextOfLatestToast());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 501; i++)
			sb.append('好');
		cont.setText(sb);
		send.findViewById(R.id.sumbit).performClick();
		assertEquals("您的字数不符合规格", ShadowToast.getTextOfLatestToast());

		cont.setText(sb.substring(1)); // 500, with the stars left as they start
		send.findViewById(R.id.sumbit).performClick();
		waitFor("sent", () -> send.isFinishing());
		// Stars left untouched submit a score of 5.
		assertEquals(5, last("estimates").get("score").getAsInt());
	}
}
