/*
 * Drives the login screen through its views and checks the outcome in three places: the latest
 * toast, the member stored through APPUserData, and the user tab of a freshly started home screen.
 * A phone or password of the wrong length is answered at once with a toast. A well-formed pair
 * gets its answer later, so the tests wait for that answer.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bribetia.util.APPUserData;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActUserLogin;
import com.xy.ycb.entity.Member;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Both fields are set before the click, so each call replaces whatever a previous submit left
	 * in them.
	 */
	private static void submit(ActUserLogin act, String phone, String psw) {
		((EditText) act.findViewById(R.id.phone)).setText(phone);
		((EditText) act.findViewById(R.id.psw)).setText(psw);
		act.findViewById(R.id.sumbit).performClick();
	}

	@Test
	public void loginFromUserTabKeepsMemberThenExitLogsOut() {
		ActHome home = start(ActHome.class, null);
		tab(home, 4).findViewById(R.id.user).performClick();
		final ActUserLogin login = start(ActUserLogin.class, next(home));
		submit(login, "13800000001", "123456");
		waitFor("login finishes", () -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A new APPUserData reads the stored member again, rather than using the member app()
		// holds.
		Member saved = new APPUserData(app()).getMember(); // what the app reads after a restart
		assertEquals(1, saved.getId());
		assertEquals("小明", saved.getNick());
		assertEquals("123456", saved.getPsw());

		// A second home screen is started so its user tab is built from the member just saved.
		View tab = tab(start(ActHome.class, null), 4);
		assertTrue(text(tab).contains("小明"));
		tab.findViewById(R.id.exit).performClick();
		assertEquals(0, new APPUserData(app()).getMember().getId());
		assertTrue(text(tab).contains("点击登录"));
		assertFalse(text(tab).contains("退出登录"));
	}

	@Test
	public void loginChecksFieldsAndRejectsWrongPassword() {
		final ActUserLogin login = start(ActUserLogin.class, null);
		// Ten digits fails the 11-digit phone check.
		submit(login, "1380000000", "123456");
		assertEquals("请填写11位的电话号码", ShadowToast.getTextOfLatestToast());
		// Five characters fails the six-character password check.
		submit(login, "13800000001", "12345");
		assertEquals("请填写至少6位以上的密码", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000001", "1234567");
		waitFor("wrong password toast", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(0, app().getMember().getId());
	}

	@Test
	public void homeStartRefreshesSavedMember() {
		Member m = login("13800000001", "123456");
		m.setNick("旧昵称");
		app().setMember(m);
		start(ActHome.class, null);
		// The nick "旧昵称" is saved first, so only a profile fetched after the home start can bring
		// back "小明".
		waitFor("profile refreshed", () -> "小明".equals(new APPUserData(app()).getMember().getNick()));
	}

	@Test
	public void loggedOutEveryUserTabRowOpensLogin() {
		View tab = tab(start(ActHome.class, null), 4);
		ActHome home = (ActHome) tab.getContext();
		for (int id : new int[] { R.id.user, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.collect,
				R.id.coupon }) {
			tab.findViewById(id).performClick();
			Intent i = next(home);
			assertEquals(home.getResources().getResourceEntryName(id), ActUserLogin.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void memberSetBeforeAnyReadIsSaved() {
		Member m = new APPUserData(app()).getMember();
		m.setNick("小红");
		app().setMember(m);
		assertEquals("小红", new APPUserData(app()).getMember().getNick());
	}
}
