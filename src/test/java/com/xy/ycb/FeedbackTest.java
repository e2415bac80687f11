/*
 * Sends feedback from the user tab: an empty submit is refused with a toast, then a text is sent,
 * the screen closes, and the first feedbacks row holds member 2, its phone as name, and the text.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActUserFeedback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

	@Test
	public void emptyRefusedThenSentTextClosesScreen() {
		login("13900000002", "654321");
		ActHome home = start(ActHome.class, null);
		tab(home, 4).findViewById(R.id.btn6).performClick();
		final ActUserFeedback fb = start(ActUserFeedback.class, next(home));
		fb.findViewById(R.id.sumbit).performClick();
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());

		((EditText) fb.findViewById(R.id.cont)).setText("希望增加夜间营业的门店筛选。");
		fb.findViewById(R.id.sumbit).performClick();
		waitFor("sent", () -> fb.isFinishing());
		assertEquals("您的反馈提交成功！", ShadowToast.getTextOfLatestToast());
		// The joined string checks three fields at once: memberid 2, name 13900000002 and cont.
		JsonObject row = server.data().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
		assertEquals("2 13900000002 希望增加夜间营业的门店筛选。",
				row.get("memberid").getAsString() + " " + row.get("name").getAsString() + " " + row.get("cont").getAsString());
	}
}
