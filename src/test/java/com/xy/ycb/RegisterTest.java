/*
 * Registers through ActUserReg, covering the phone and password checks, sending a code, and the
 * countdown that blocks a resend. The code check compares against the server's SMS outbox, and a
 * final login confirms the new account. secondsLeft writes the screen's private secand field by
 * reflection. That lets a test jump to the countdown's last second instead of waiting out the 60,
 * and it lets the After method zero the countdown of every screen recorded in counting.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xy.ycb.act.ActUserLogin;
import com.xy.ycb.act.ActUserReg;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class RegisterTest extends AppTestBase {

	/** Screens whose countdown thread (it ticks for 60 s) is stopped after the test. */
	private final List<Activity> counting = new ArrayList<Activity>();

	private static void secondsLeft(Activity act, int n) {
		try {
			java.lang.reflect.Field f = act.getClass().getDeclaredField("secand");
			f.setAccessible(true);
			f.setInt(act, n);
		} catch (ReflectiveOperationException e) {
			// A missing or unwritable field fails the test with the reflection error as its cause.
			throw new AssertionError(e);
		}
	}

	/** Lets the requests still running answer before the next test sets up. */
	@After
	public void settle() {
		for (Activity act : counting)
			secondsLeft(act, 0);
	}

	private static String sendcode(ActUserReg act) {
		return ((TextView) act.findViewById(R.id.sendcode)).getText().toString();
	}

	@Test
	public void registerWithCodeAfterCountdownAndResendThenLogin() {
		ActUserLogin login = start(ActUserLogin.class, null);
		login.findViewById(R.id.btn1).performClick();
		final ActUserReg reg = start(ActUserReg.class, next(login));
		// The screen is recorded so its countdown is zeroed after the test.
		counting.add(reg);
		type(reg, R.id.phone, "13700000003");
		reg.findViewById(R.id.sendcode).performClick();
		toast("发送成功");
		waitFor("countdown", () -> sendcode(reg).endsWith("秒再次发送"));
		String first = lastCode("13700000003");
		// performClick returns false when no click listener ran, which is how the countdown blocks
		// a resend.
		assertFalse("no resend while counting", reg.findViewById(R.id.sendcode).performClick());

		// With one second left, one more tick turns the label back to the resend offer.
		secondsLeft(reg, 1); // the last second of the 60
		waitFor("resend offered", () -> sendcode(reg).equals("再次发送验证码"));
		reg.findViewById(R.id.sendcode).performClick();
		waitFor("second code", () -> server.smsOutbox().size() == 2);
		waitFor("countdown again", () -> sendcode(reg).endsWith("秒再次发送"));

		String code = lastCode("13700000003");
		// If the resent code equals the first, the "x" prefix still makes a wrong code, so this
		// submit is always rejected.
		type(reg, R.id.code, first.equals(code) ? "x" + code : first); // the replaced code
		type(reg, R.id.psw, "abc123");
		type(reg, R.id.name, "小刚");
		// rb1 is the choice the later login shows as 男.
		reg.findViewById(R.id.rb1).performClick();
		reg.findViewById(R.id.sumbit).performClick();
		toast("验证码错误");
		type(reg, R.id.code, code);
		reg.findViewById(R.id.sumbit).performClick();
		waitFor("registered", () -> reg.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		final ActUserLogin again = start(ActUserLogin.class, null);
		((EditText) again.findViewById(R.id.phone)).setText("13700000003");
		((EditText) again.findViewById(R.id.psw)).setText("abc123");
		again.findViewById(R.id.sumbit).performClick();
		waitFor("login", () -> again.isFinishing());
		assertEquals("小刚", app().getMember().getNick());
		assertEquals("男", app().getMember().getSex());
	}

	@Test
	public void registerChecksFields() {
		ActUserReg reg = start(ActUserReg.class, null);
		// "1370000000" has ten digits, so both sending a code and submitting fail the 11-digit
		// check.
		type(reg, R.id.phone, "1370000000");
		reg.findViewById(R.id.sendcode).performClick();
		assertEquals("请填写11位的电话号码", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.sumbit).performClick();
		assertEquals("请填写11位的电话号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone, "13700000003");
		// "abc12" is five characters, below the 6-16 range.
		type(reg, R.id.psw, "abc12");
		reg.findViewById(R.id.sumbit).performClick();
		assertEquals("请填写至少6-16位的密码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.psw, "abc123");
		reg.findViewById(R.id.sumbit).performClick();
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takenPhoneGetsNoCodeAndCannotRegister() {
		final ActUserReg reg = start(ActUserReg.class, null);
		counting.add(reg);
		type(reg, R.id.phone, "13800000001");
		reg.findViewById(R.id.sendcode).performClick();
		toast("手机号码13800000001已注册");
		assertTrue(server.smsOutbox().isEmpty());
		// No code was sent, so the button keeps its first label.
		assertEquals("获取验证码", sendcode(reg));

		// taken between the code and the register button
		type(reg, R.id.phone, "13700000003");
		reg.findViewById(R.id.sendcode).performClick();
		toast("发送成功");
		JsonObject other = new JsonObject();
		other.addProperty("id", 9);
		other.addProperty("phone", "13700000003");
		// The phone is taken after its code was sent, so only the register request can find the
		// clash.
		server.data().getAsJsonArray("members").add(other);
		type(reg, R.id.psw, "abc123");
		type(reg, R.id.code, lastCode("13700000003"));
		reg.findViewById(R.id.sumbit).performClick();
		toast("手机号码已存在");
		// The rejected register leaves the screen open.
		assertFalse(reg.isFinishing());
	}
}
