/*
 * Covers password reset by SMS code, started from the login screen and from the profile screen.
 * Codes are read from the test server's SMS outbox with lastCode, and each ActUserForgetRepsw
 * started is recorded so its countdown can be cut short after the test. The first test then logs
 * in with the new password to prove the change reached the server.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.xy.ycb.act.ActUserForget;
import com.xy.ycb.act.ActUserForgetRepsw;
import com.xy.ycb.act.ActUserInfomation;
import com.xy.ycb.act.ActUserLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ForgetTest extends AppTestBase {

	/** Screens whose countdown thread (it ticks for 60 s) is stopped after the test. */
	private final List<Activity> counting = new ArrayList<Activity>();

	/** Lets the requests still running answer before the next test sets up. */
	@After
	public void settle() throws ReflectiveOperationException {
		// setAccessible lets setInt write secand whatever its access; zeroing it on every recorded
		// screen ends that screen's countdown.
		java.lang.reflect.Field left = ActUserForgetRepsw.class.getDeclaredField("secand");
		left.setAccessible(true);
		for (Activity act : counting)
			left.setInt(act, 0);
	}

	@Test
	public void forgotPasswordSetsNewOneThatLogsIn() {
		ActUserLogin login = start(ActUserLogin.class, null);
		login.findViewById(R.id.btn2).performClick();
		ActUserForget forget = start(ActUserForget.class, next(login));
		// A 10-digit number is refused with a toast; the 11-digit one closes the screen and passes
		// the number on.
		type(forget, R.id.phone, "1380000000");
		forget.findViewById(R.id.sumbit).performClick();
		assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.phone, "13800000001");
		forget.findViewById(R.id.sumbit).performClick();
		assertTrue(forget.isFinishing());

		final ActUserForgetRepsw repsw = start(ActUserForgetRepsw.class, next(forget));
		counting.add(repsw);
		toast("发送成功");
		// The number shows masked, as 138****0001.
		assertTrue(text(repsw).contains("请输入138****0001收到的短信验证码"));
		type(repsw, R.id.psw, "newpw1");
		type(repsw, R.id.code, lastCode("13800000001"));
		repsw.findViewById(R.id.sumbit).performClick();
		waitFor("reset", () -> repsw.isFinishing());
		assertEquals("设置新密码成功!", ShadowToast.getTextOfLatestToast());

		final ActUserLogin again = start(ActUserLogin.class, null);
		type(again, R.id.phone, "13800000001");
		type(again, R.id.psw, "newpw1");
		again.findViewById(R.id.sumbit).performClick();
		waitFor("login with the new password", () -> again.isFinishing());
		assertEquals(1, app().getMember().getId());
	}

	@Test
	public void resetChecksFieldsAndCode() {
		final ActUserForgetRepsw repsw = start(ActUserForgetRepsw.class, new Intent().putExtra("phone", "13800000001"));
		counting.add(repsw);
		toast("发送成功");
		// Checks run in order: a 5-character password is refused first even with a code typed,
		// then an empty code.
		type(repsw, R.id.psw, "12345");
		type(repsw, R.id.code, "1");
		repsw.findViewById(R.id.sumbit).performClick();
		assertEquals("请输入至少6位密码", ShadowToast.getTextOfLatestToast());
		type(repsw, R.id.psw, "newpw1");
		type(repsw, R.id.code, "");
		repsw.findViewById(R.id.sumbit).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String code = lastCode("13800000001");
		// Picks a code sure to differ from the one sent, 111111 if that was 000000 and 000000
		// otherwise, so the screen must stay open.
		type(repsw, R.id.code, code.equals("000000") ? "111111" : "000000");
		repsw.findViewById(R.id.sumbit).performClick();
		toast("验证码错误!");
		assertFalse(repsw.isFinishing());
	}

	@Test
	public void unknownPhoneGetsNoCode() {
		// An unknown phone makes the send fail and leaves the outbox empty.
		start(ActUserForgetRepsw.class, new Intent().putExtra("phone", "13700000009"));
		toast("发送失败");
		assertTrue(server.smsOutbox().isEmpty());
	}

	@Test
	public void profileChangePasswordSendsCodeToMembersPhone() {
		login("13900000002", "654321");
		ActUserInfomation info = start(ActUserInfomation.class, null);
		info.findViewById(R.id.sumbit).performClick();
		ActUserForgetRepsw repsw = start(ActUserForgetRepsw.class, next(info));
		counting.add(repsw);
		toast("发送成功");
		assertTrue(text(repsw).contains("请输入139****0002收到的短信验证码"));
		assertTrue(lastCode("13900000002") != null);
	}
}
