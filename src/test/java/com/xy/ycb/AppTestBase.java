package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.bribetia.base.BaseApplication;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActUserLogin;
import com.xy.ycb.entity.Member;
import com.xy.ycb.server.YcbServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app under Robolectric against the server replacement, started once for the whole run on
 * a free local port; ycb.host points Const at it before Const is first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static YcbServer server;

	@BeforeClass
	public static void startServer() {
		// The server is static and started once per run, and later test classes reuse it. ycb.host
		// is set only then, because Const reads it on first load.
		if (server == null) {
			// Port 0 asks the system for any free port.
			server = YcbServer.start(0);
			System.setProperty("ycb.host", "127.0.0.1:" + server.getPort());
		}
	}

	@Before
	public void resetData() {
		// Resetting before each test keeps one test's data changes out of the next.
		server.reset();
	}

	protected static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** Lets the requests still running answer, so no late answer lands while the next test sets up. */
	@After
	public void settleRequests() {
		// A callback arriving after this test ends could touch the next test's screens.
		waitFor("requests done", () -> AbstractAjaxCallback.getActiveCount() == 0);
		idle();
	}

	/** Lets every request sent so far, queued ones too, answer and its callback run. */
	protected static void replies() throws ReflectiveOperationException {
		// This reads AQuery's private static pool by name, so it depends on that field name in the
		// library.
		java.lang.reflect.Field f = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
		f.setAccessible(true);
		ThreadPoolExecutor exe = (ThreadPoolExecutor) f.get(null);
		// Equal counts mean nothing is queued or running. The idle then runs the callbacks posted
		// to the main looper.
		waitFor("replies", () -> exe.getCompletedTaskCount() == exe.getTaskCount());
		idle();
	}

	/** Runs r with the server stopped, then starts it again on the same port. */
	protected static void serverDown(Runnable r) {
		int port = server.getPort();
		server.stop();
		try {
			r.run();
		} finally {
			// The server restarts on the same port because Const has already fixed the host.
			server = YcbServer.start(port);
		}
	}

	/** Logs a member in through the login screen, as a person does. */
	protected static Member login(String phone, String psw) {
		final ActUserLogin login = start(ActUserLogin.class, null);
		type(login, R.id.phone, phone);
		type(login, R.id.psw, psw);
		login.findViewById(R.id.sumbit).performClick();
		// The login screen finishes only on success, so bad credentials end in the 10 s timeout.
		waitFor("login", () -> login.isFinishing());
		return app().getMember();
	}

	protected static void type(Activity act, int id, String s) {
		((EditText) act.findViewById(id)).setText(s);
	}

	protected static void toast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code of the latest SMS the server sent to phone. */
	protected static String lastCode(String phone) {
		String code = null;
		for (String line : server.smsOutbox()) {
			if (line.startsWith("SMS to " + phone + ": ")) {
				// The last matching line wins, so the newest code is returned. The result is null
				// when no SMS went to phone.
				code = line.substring(line.indexOf(": ") + 2);
			}
		}
		return code;
	}

	/** Taps home's footer tab n (1 首页, 2 配件, 3 自查, 4 我的) and gives that tab's fragment view. */
	protected static View tab(ActHome home, int n) {
		home.findViewById(home.getResources().getIdentifier("llFooterIco" + n, "id", home.getPackageName())).performClick();
		idle();
		// This relies on fl's children being in tab order, so tab n is child n-1.
		return ((ViewGroup) home.findViewById(R.id.fl)).getChildAt(n - 1);
	}

	/** The list of the drop-down menu (ICSMenuUtil's PopupWindow) shown last. */
	protected static ListView menu() {
		idle();
		return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Taps the named item of the drop-down menu shown last. */
	protected static void choose(String item) {
		ListView menu = menu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Items are trimmed before comparing, so surrounding spaces in a name do not matter.
			if (item.equals(menu.getAdapter().getItem(i).toString().trim())) {
				// performItemClick needs an item view, so getView builds one. The position is also
				// passed as the item id.
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/**
	 * A finger drag of dy pixels on a PullToRefreshView (down when positive) once the rows are laid
	 * out, with its list first scrolled to the end it pulls from.
	 */
	protected static void pull(View ptr, int dy) {
		// Waiting 50 ms lets the rows lay out before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The ScrollView is expected as the PullToRefreshView's second child.
		ScrollView sv = (ScrollView) ((ViewGroup) ptr).getChildAt(1);
		sv.scrollTo(0, dy < 0 ? sv.getChildAt(0).getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		// For dy = -200, the finger goes down at y 300, moves to 200 and then 100, and lifts at
		// 100.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 2 }, { MotionEvent.ACTION_MOVE, dy },
				{ MotionEvent.ACTION_UP, dy } };
		for (int[] m : moves) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, 300 + m[1], 0));
		}
		idle();
	}

	/** A finger dragging a pager from right to left. */
	protected static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at 80% of the width, makes ten moves of 6% each 10 ms apart, and ends at
		// 20%. The 600 ms idle lets the pager settle.
		float y = v.getHeight() / 2f, x = v.getWidth() * 0.8f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			x -= v.getWidth() * 0.06f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T act = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent).setup().get();
		idle();
		return act;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper, where AQuery answers, until the condition holds; fails after 10 s. */
	protected static void waitFor(String what, Callable<Boolean> cond) {
		// The check repeats for up to 10 s, sleeping 20 ms between checks so background threads
		// can progress.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				if (cond.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from cond fails the test with what as the message.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Gives the member an unused coupon in the server's data. */
	protected static void grant(String couponid, String memberid) {
		JsonObject cm = new JsonObject();
		// The new id is the row count plus one, so with 3 rows it is 4. It is unique only while
		// ids run from 1 to n.
		cm.addProperty("id", server.data().getAsJsonArray("couponmembers").size() + 1);
		cm.addProperty("couponid", couponid);
		cm.addProperty("memberid", memberid);
		cm.addProperty("status", "0");
		cm.addProperty("gotdate", "2024-06-01 10:00:00");
		server.data().getAsJsonArray("couponmembers").add(cm);
	}

	/** Checks that the screen started cls next, and starts it with that intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent i = next(from);
		// When nothing was started, this fails as a mismatch against null instead of throwing an
		// NPE.
		assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Sets the date picker shown last to the date and confirms it. */
	protected static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// Pressing the positive button after updateDate fires the dialog's onDateSet.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps an edit page's submit and checks that it closes with 修改成功. */
	protected static void save(final Activity page) {
		page.findViewById(R.id.sumbit).performClick();
		waitFor("saved", () -> page.isFinishing());
		// This reads the latest toast only after the page has finished.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	/** The next activity this one started, or null. */
	protected static Intent next(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	/** All text the view tree shows, for reading a screen as a person would. */
	protected static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Invisible or gone views are skipped together with everything under them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	protected static String text(Activity act) {
		return text(act.getWindow().getDecorView());
	}
}
