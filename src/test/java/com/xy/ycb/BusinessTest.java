/*
 * Drives the business map and business details screens through Robolectric and checks them against
 * the data held by the test server. Each test starts a screen, passes the intent that screen fired
 * on to the next one, and polls with waitFor until replies have filled the views before asserting.
 * Some tests change server.data() or the logged-in member first, so those edits must come before
 * start for the screen to load them.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActBusDetails;
import com.xy.ycb.act.ActBusInfo;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActMap;
import com.xy.ycb.act.ActServerList;
import com.xy.ycb.act.ActTalkList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 (ActMap) and 9 (ActBusDetails), on the seeded businesses of 南京 (city 1). */
public class BusinessTest extends AppTestBase {

	@Test
	public void homeMapShowsTheCityBusinessesFiltersByTypeAndOpensOne() {
		ActHome home = start(ActHome.class, null);
		home.findViewById(R.id.map).performClick();
		final ActMap map = start(ActMap.class, next(home));
		// Markers appear only after the map's request answers, so the count is polled; the four
		// titles are the city's businesses in marker order.
		waitFor("markers", () -> titles(map).size() == 4);
		assertEquals(Arrays.asList("金陵汽车服务中心", "鼓楼快修店", "秦淮车美汇", "玄武轮胎配件城"), titles(map));

		map.findViewById(R.id.topRightll).performClick();
		// The type menu narrows the markers: 保养 leaves only 鼓楼快修店, and the chosen label replaces
		// the top-right text.
		choose("保养");
		assertEquals(Arrays.asList("鼓楼快修店"), titles(map));
		assertEquals("保养", ((TextView) map.findViewById(R.id.topRightTv)).getText().toString());
		map.findViewById(R.id.topRightll).performClick();
		choose("全部");
		assertEquals(4, titles(map).size());

		// the map calls its info-window listener, which is ActMap
		map.onInfoWindowClick(markers(map).get(1));
		// Marker index 1 is 鼓楼快修店 in the order asserted above, so the details intent carries its
		// id as the string "2".
		Intent bus = next(map);
		assertEquals(ActBusDetails.class.getName(), bus.getComponent().getClassName());
		assertEquals("2", bus.getStringExtra("id"));
	}

	@Test
	public void serviceListMapShowsOnlyBusinessesOfItsType() {
		ActHome home = start(ActHome.class, null);
		home.findViewById(R.id.btn2).performClick(); // 维修
		ActServerList list = start(ActServerList.class, next(home));
		// The list's top-right button opens the map for the list's own type, so only the one 维修
		// business gets a marker.
		list.findViewById(R.id.topRightll).performClick();
		final ActMap map = start(ActMap.class, next(list));
		waitFor("markers", () -> !titles(map).isEmpty());
		assertEquals(Arrays.asList("金陵汽车服务中心"), titles(map));
	}

	@Test
	public void businessWithoutLocationGetsNoMarker() {
		// biz(4) is 玄武轮胎配件城; with its bizlocation blank it must get no marker while the other
		// three keep theirs, and types "0" leaves the map unfiltered.
		biz(4).addProperty("bizlocation", "");
		final ActMap map = start(ActMap.class, new Intent().putExtra("types", "0"));
		waitFor("markers", () -> !titles(map).isEmpty());
		assertEquals(Arrays.asList("金陵汽车服务中心", "鼓楼快修店", "秦淮车美汇"), titles(map));
	}

	@Test
	public void boundMemberSeesTheirBusinessWithItsPagesPhoneQrCodeAndShare() {
		// This member is bound to business 1, so 我的服务商 opens it and its QR-code button shows
		// below.
		login("13800000001", "123456");
		ActHome home = start(ActHome.class, null);
		tab(home, 4).findViewById(R.id.btn5).performClick(); // 我的服务商
		final ActBusDetails bus = start(ActBusDetails.class, next(home));
		// Waits for both the service package and the comment count, so the later text checks see
		// the fully loaded page.
		waitFor("business", () -> text(bus).contains("小保养套餐") && text(bus).contains("查看所有3个评价"));
		String shown = text(bus);
		assertTrue(shown, shown.contains("金陵汽车服务中心\n") && shown.contains("南京市玄武区中山路18号"));
		assertTrue(shown, shown.contains("小红 (139****0002)") && shown.contains("异响问题解决了，就是等得有点久。"));
		assertEquals(3, ((ViewGroup) bus.findViewById(R.id.conttalk)).getChildCount());
		assertEquals("4.6", ((TextView) bus.findViewById(R.id.talkscore)).getText().toString());

		bus.findViewById(R.id.talk).performClick();
		Intent talks = next(bus);
		assertEquals(ActTalkList.class.getName(), talks.getComponent().getClassName());
		assertEquals("1", talks.getStringExtra("id"));

		List<String> pages = new ArrayList<String>();
		// Each page button fires an ActBusInfo intent whose title the page must show, then one
		// picture row whose first ImageView has a drawable; the order btn4 to btn1 gives the
		// titles asserted after the loop.
		for (int id : new int[] { R.id.btn4, R.id.btn3, R.id.btn2, R.id.btn1 }) {
			bus.findViewById(id).performClick();
			Intent info = next(bus);
			pages.add(info.getStringExtra("title"));
			final ActBusInfo page = start(ActBusInfo.class, info);
			assertTrue(text(page).contains(info.getStringExtra("title")));
			waitFor("picture of " + info.getStringExtra("title"), () -> {
				ViewGroup cont = (ViewGroup) page.findViewById(R.id.contLayout);
				return cont.getChildCount() == 1 && ((ImageView) ((ViewGroup) cont.getChildAt(0)).getChildAt(0)).getDrawable() != null;
			});
		}
		assertEquals(Arrays.asList("最新动态", "专家团队", "服务展示", "门店信息"), pages);

		// The phone button opens the dialer with ACTION_DIAL, filled with the business number
		// tel:02584001001, rather than placing a call.
		bus.findViewById(R.id.phone).performClick();
		Intent dial = next(bus);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02584001001", dial.getDataString());

		assertEquals(View.VISIBLE, bus.findViewById(R.id.showcode).getVisibility());
		bus.findViewById(R.id.showcode).performClick();
		assertEquals(View.VISIBLE, bus.findViewById(R.id.code).getVisibility());
		assertEquals(View.GONE, bus.findViewById(R.id.llpic).getVisibility());

		bus.findViewById(R.id.share).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The share chooser is an AlertDialog list; item 2 is 微信, and picking it toasts 分享成功.
		assertEquals(Arrays.asList("QQ", "QQ空间", "微信", "微信朋友圈"), asStrings(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(2);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrCodeOnlyForTheMemberBoundToThatBusiness() {
		// Business 2 is not the member's bound one, so its QR button is hidden; clearing bindbizid
		// hides it on business 1 as well.
		login("13800000001", "123456");
		final ActBusDetails other = start(ActBusDetails.class, new Intent().putExtra("id", "2"));
		assertEquals(View.GONE, other.findViewById(R.id.showcode).getVisibility());

		app().getMember().setBindbizid("");
		ActBusDetails unbound = start(ActBusDetails.class, new Intent().putExtra("id", "1"));
		assertEquals(View.GONE, unbound.findViewById(R.id.showcode).getVisibility());
	}

	@Test
	public void atMostThreeCommentsShownAndNoneForABusinessWithout() {
		// A fifth estimate for business 1 raises its count from three to four, yet only three rows
		// show and the new comment must be among them.
		JsonObject e = new JsonObject();
		e.addProperty("id", 5);
		e.addProperty("bizservid", 2);
		e.addProperty("bizid", 1);
		e.addProperty("memberid", 1);
		e.addProperty("membername", "小明");
		e.addProperty("score", 3);
		e.addProperty("cont", "积碳清洗后动力好了一些。");
		e.addProperty("datetimes", "2024-06-09 10:00:00");
		server.data().getAsJsonArray("estimates").add(e);
		final ActBusDetails busy = start(ActBusDetails.class, new Intent().putExtra("id", "1"));
		waitFor("comments", () -> text(busy).contains("查看所有4个评价"));
		assertEquals(3, ((ViewGroup) busy.findViewById(R.id.conttalk)).getChildCount());
		assertTrue(text(busy).contains("积碳清洗后动力好了一些。"));

		// Business 3 has no comments: zero rows, a count of 0, and an empty score rather than a
		// number.
		final ActBusDetails quiet = start(ActBusDetails.class, new Intent().putExtra("id", "3"));
		waitFor("comments", () -> text(quiet).contains("查看所有0个评价"));
		assertEquals(0, ((ViewGroup) quiet.findViewById(R.id.conttalk)).getChildCount());
		assertEquals("", ((TextView) quiet.findViewById(R.id.talkscore)).getText().toString());
	}

	/**
	 * Indexes bizs by id - 1, so it relies on the server rows being ordered by id from 1.
	 */
	private static JsonObject biz(int id) {
		return server.data().getAsJsonArray("bizs").get(id - 1).getAsJsonObject();
	}

	private static List<Marker> markers(ActMap map) {
		return ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers();
	}

	private static List<String> titles(ActMap map) {
		List<String> l = new ArrayList<String>();
		for (Marker m : markers(map))
			l.add(m.getTitle());
		return l;
	}

	private static List<String> asStrings(CharSequence[] items) {
		List<String> l = new ArrayList<String>();
		for (CharSequence c : items)
			l.add(c.toString());
		return l;
	}

}
