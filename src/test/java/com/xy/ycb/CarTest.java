/*
 * Binds a car for member 13900000002, edits each of its fields through ActUserCarInfoEdit, and
 * checks the car list shows every change. The list's activity controller is kept so the test can
 * pause and resume it, which is when the list is expected to reload.
 */
package com.xy.ycb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActUserCar;
import com.xy.ycb.act.ActUserCarInfoEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends AppTestBase {

	/**
	 * Depth-first search of a view tree for the first TextView whose text equals s, returning null
	 * when none matches; used to tap the 苏 entry of the plate-prefix dialog.
	 */
	private static View withText(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), s);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Opens the edit page of the car's row. */
	private static ActUserCarInfoEdit edit(ActUserCar cars, int row) {
		cars.findViewById(row).performClick();
		return start(ActUserCarInfoEdit.class, next(cars));
	}

	@Test
	public void bindCarAndEditEachField() {
		login("13900000002", "654321");
		ActHome home = start(ActHome.class, null);
		tab(home, 4).findViewById(R.id.btn1).performClick();
		ActivityController<ActUserCar> c = Robolectric.buildActivity(ActUserCar.class, next(home)).setup();
		final ActUserCar cars = c.get();
		waitFor("empty list", () -> "还没有绑定车辆".equals(ShadowToast.getTextOfLatestToast()));

		cars.findViewById(R.id.topRightll).performClick();
		waitFor("brands", () -> shadowOf(app()).getLatestPopupWindow() != null);
		choose("丰田");
		// The brand popup already made getLatestPopupWindow non-null, so the model list is awaited
		// by isShowing instead.
		waitFor("models", () -> shadowOf(app()).getLatestPopupWindow().isShowing());
		choose("凯美瑞");
		waitFor("bound", () -> text(cars).contains("丰田 凯美瑞"));
		assertTrue(text(cars).contains("小红"));

		ActUserCarInfoEdit e = edit(cars, R.id.llname);
		((EditText) e.findViewById(R.id.tv1)).setText("王红");
		save(e);
		e = edit(cars, R.id.llnum);
		e.findViewById(R.id.carname).performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "苏").performClick();
		((EditText) e.findViewById(R.id.tv5)).setText("B54321");
		save(e);
		e = edit(cars, R.id.llbuy);
		((EditText) e.findViewById(R.id.tv2)).setText("12");
		save(e);
		e = edit(cars, R.id.lldate);
		e.findViewById(R.id.tv4).performClick();
		// Month 2 appears as 03 in the list below (2020-03-15), so the picker's month counts from
		// zero.
		pickDate(2020, 2, 15);
		save(e);
		e = edit(cars, R.id.llcount);
		((EditText) e.findViewById(R.id.tv3)).setText("5000");
		save(e);

		// Pausing and resuming makes the list reload; the new name is awaited first, then every
		// other value must end a line.
		c.pause().resume();
		waitFor("list shows the changes", () -> text(cars).contains("王红\n"));
		for (String v : new String[] { "苏B54321", "12万元", "2020-03-15", "5000公里" })
			assertTrue(v, text(cars).contains(v + "\n"));
	}
}
