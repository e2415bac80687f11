/*
 * Tests the service list, opened from home or directly with a types extra, along with a service's
 * details, search with hot words and paging, and the flash-sale list, all against the test server.
 * Each test taps and pulls, then waits for the asynchronous answers before checking row titles,
 * toasts or the intent a tap fires. unreadable adds a row the server can't read, so list requests
 * fail until it is removed; this lets the tests check that failed pulls keep the page count and
 * close the loading footer. defaultOrder sets Const.BUZ_SEQUENCE back to 0 before each test, so
 * every test starts in the default order.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetia.util.Const;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActBusSequence;
import com.xy.ycb.act.ActBuying;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActMap;
import com.xy.ycb.act.ActOrderSumbit;
import com.xy.ycb.act.ActSearch;
import com.xy.ycb.act.ActServerDetails;
import com.xy.ycb.act.ActServerList;
import com.xy.ycb.act.ActTalkList;
import com.xy.ycb.act.ActUserLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4-7: the service list, a service's details, search and the flash sale list. */
public class BrowseListTest extends AppTestBase {

	@Before
	public void defaultOrder() {
		// Const.BUZ_SEQUENCE is static and outlives a single test, so it is reset here.
		Const.BUZ_SEQUENCE = 0;
	}

	@Test
	public void categoryListFiltersSortsAndOpensMap() {
		ActHome home = start(ActHome.class, null);
		((View) home.findViewById(R.id.llcitys).getParent()).findViewById(R.id.btn2).performClick(); // 维修
		// A controller is used so the list can be paused and resumed after the order screen
		// closes.
		ActivityController<ActServerList> c = Robolectric.buildActivity(ActServerList.class, next(home)).setup();
		final ActServerList list = c.get();
		// The 维修 category fills a first page of 15 rows; choosing 变速箱维修 from the type menu narrows
		// it to 4.
		waitFor("list", () -> rows(list).getChildCount() == 15);
		list.findViewById(R.id.btn1).performClick();
		choose("变速箱维修");
		waitFor("sub-type", () -> rows(list).getChildCount() == 4);

		list.findViewById(R.id.btn3).performClick();
		ActBusSequence order = start(ActBusSequence.class, next(list));
		// Picking 价格最低 finishes the order screen, and the list reloads in that order only when it
		// is resumed.
		word(order.getWindow().getDecorView(), "价格最低").performClick();
		assertTrue(order.isFinishing());
		c.pause().resume();
		// The four transmission services sorted by price, lowest first.
		waitFor("cheapest first", () -> titles(list).equals(Arrays.asList("变速箱换挡顿挫检修", "变速箱油更换", "变速箱清洗", "离合器片更换")));

		list.findViewById(R.id.btn2).performClick();
		choose("鼓楼区");
		// The area filter adds to the sub-type filter: two of the four are in 鼓楼区, still in price
		// order.
		waitFor("area", () -> rows(list).getChildCount() == 2);
		assertEquals(Arrays.asList("变速箱清洗", "离合器片更换"), titles(list));

		list.findViewById(R.id.topRightll).performClick();
		Intent map = next(list);
		assertEquals(ActMap.class.getName(), map.getComponent().getClassName());
		// The map opens for the list's category, types 1, the one home's btn2 leads to.
		assertEquals("1", map.getStringExtra("types"));
	}

	@Test
	public void pullUpAddsNextPagePullDownReloadsAndComingBackStartsOver() {
		ActivityController<ActServerList> c = Robolectric.buildActivity(ActServerList.class,
				new Intent().putExtra("types", "1")).setup();
		final ActServerList list = c.get();
		final View ptr = list.findViewById(R.id.ptrvGv);
		waitFor("first page", () -> rows(list).getChildCount() == 15);
		pull(ptr, -300);
		// The category holds 16 services: a first page of 15, then a second page with one more.
		waitFor("second page", () -> rows(list).getChildCount() == 16);
		pull(ptr, -300); // past the end: an empty page keeps the list
		// The footer's 正在加载 text disappears once the empty answer closes it.
		waitFor("footer closed", () -> !text(ptr).contains("正在加载"));
		assertEquals(16, rows(list).getChildCount());

		c.pause().resume(); // back from a service
		// Resuming reloads from page one, so the list drops back to 15 rows.
		waitFor("first page again", () -> rows(list).getChildCount() == 15);
		assertEquals("发动机异响检修", titles(list).get(0));

		// Renaming the first service on the server shows that the pull-down fetched fresh data.
		server.data().getAsJsonArray("servs").get(0).getAsJsonObject().addProperty("name", "发动机异响精修");
		pull(ptr, 300);
		waitFor("reloaded", () -> titles(list).get(0).equals("发动机异响精修"));
		// A refresh replaces the rows instead of adding to them, leaving one page of 15.
		assertEquals(15, rows(list).getChildCount());
	}

	@Test
	public void filterWithNoMatchEmptiesTheList() {
		final ActServerList list = start(ActServerList.class, new Intent().putExtra("types", "4")); // 洗车
		// 洗车 has two services, and neither is in 玄武区.
		waitFor("list", () -> rows(list).getChildCount() == 2);
		list.findViewById(R.id.btn2).performClick();
		choose("玄武区");
		waitFor("empty", () -> rows(list).getChildCount() == 0);
		// The filter button shows the chosen area's name even when no row matches.
		assertEquals("玄武区", ((TextView) list.findViewById(R.id.btn2)).getText().toString());
	}

	@Test
	public void detailsShowCollectOpenCommentsAndBuyAfterLogin() {
		final ActServerList list = start(ActServerList.class, new Intent().putExtra("types", "2")); // 保养
		waitFor("list", () -> rows(list).getChildCount() > 0);
		rows(list).getChildAt(0).performClick();
		Intent open = next(list);
		final ActServerDetails d = start(ActServerDetails.class, open);
		waitFor("details", () -> text(d).contains("小保养套餐"));
		// Price, original price and sales count sit on consecutive lines of the details.
		assertTrue(text(d).contains("￥299\n￥399\n已售  120\n"));
		assertTrue(text(d).contains("金陵汽车服务中心"));

		d.findViewById(R.id.topRightll).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ycb_collect, icon(d));
		ActServerDetails again = start(ActServerDetails.class, open);
		// A fresh details screen for the same service shows the collected icon too, so the collect
		// state outlives the screen that set it.
		assertEquals(R.drawable.ycb_collect, icon(again));
		d.findViewById(R.id.topRightll).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ycb_collect_un, icon(d));

		d.findViewById(R.id.lltalk).performClick();
		Intent talks = next(d);
		assertEquals(ActTalkList.class.getName(), talks.getComponent().getClassName());
		assertEquals("7", talks.getStringExtra("id"));
		// Comments of an ordinary service use type 0; a flash-sale offer's use 1, as the buying
		// test checks.
		assertEquals("0", talks.getStringExtra("type"));

		// Buying before login opens the login screen; after login the same tap opens the order
		// form with the current price and types 0.
		d.findViewById(R.id.buying).performClick();
		assertEquals(ActUserLogin.class.getName(), next(d).getComponent().getClassName());
		login("13800000001", "123456");
		d.findViewById(R.id.buying).performClick();
		Intent order = next(d);
		assertEquals(ActOrderSumbit.class.getName(), order.getComponent().getClassName());
		assertEquals("299", order.getStringExtra("price"));
		assertEquals("0", order.getStringExtra("types"));
	}

	@Test
	public void hotWordFillsTheBoxAndListsMatches() {
		ActHome home = start(ActHome.class, null);
		((View) home.findViewById(R.id.llcitys).getParent()).findViewById(R.id.search).performClick();
		final ActSearch s = start(ActSearch.class, next(home));
		final View words = s.findViewById(R.id.llsearch);
		// Hot words come from the server, so the test waits for their text.
		waitFor("hot words", () -> text(words).startsWith("热门搜索\n保养\n洗车"));
		word(words, "洗车").performClick();
		waitFor("results", () -> rows(s).getChildCount() > 0);
		assertEquals("洗车", ((TextView) s.findViewById(R.id.search)).getText().toString());
		assertEquals(Arrays.asList("普通洗车"), titles(s));
		// The hot-word panel is hidden once result rows arrive.
		assertEquals(View.GONE, words.getVisibility());
		rows(s).getChildAt(0).performClick();
		// The single match, 普通洗车, opens service 17.
		assertEquals("17", next(s).getStringExtra("id"));
	}

	@Test
	public void emptyBoxAndWordWithNoMatchShowTheirToasts() {
		final ActSearch s = start(ActSearch.class, null);
		View ptr = s.findViewById(R.id.ptrvGv);
		// An empty box blocks both the search button and a pull-up with the same toast, and the
		// pull-up's footer closes again.
		s.findViewById(R.id.sumbit).performClick();
		assertEquals("请填写您要搜索的关键字", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts keeps the second check from passing on the first toast.
		ShadowToast.reset();
		pull(ptr, -300);
		assertEquals("请填写您要搜索的关键字", ShadowToast.getTextOfLatestToast());
		assertFalse(text(ptr).contains("正在加载"));

		EditText box = (EditText) s.findViewById(R.id.search);
		box.setText("机油");
		s.findViewById(R.id.sumbit).performClick();
		waitFor("matches", () -> rows(s).getChildCount() > 0);
		box.setText("飞机");
		s.findViewById(R.id.sumbit).performClick();
		waitFor("no match", () -> rows(s).getChildCount() == 0);
		// On no match the toast quotes the keyword, and the hot-word panel shows again.
		assertEquals("未找到有\"飞机\"关键字的服务", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, s.findViewById(R.id.llsearch).getVisibility());
	}

	@Test
	public void searchPullUpsThatFailOrMeetAnEmptyBoxLoseNoPage() {
		for (int i = 0; i < 20; i++) { // pages of 15 and 5
			JsonObject sv = new JsonObject();
			sv.addProperty("id", 100 + i);
			sv.addProperty("bizid", 4);
			sv.addProperty("name", "测试" + i);
			// Every added service belongs to business 4 and matches the keyword 测试.
			server.data().getAsJsonArray("servs").add(sv);
		}
		final ActSearch s = start(ActSearch.class, null);
		View ptr = s.findViewById(R.id.ptrvGv);
		EditText box = (EditText) s.findViewById(R.id.search);
		box.setText("测试");
		s.findViewById(R.id.sumbit).performClick();
		waitFor("page 1", () -> rows(s).getChildCount() == 15);
		// A pull-up with an empty box must neither load nor use up page 2.
		box.setText("");
		pull(ptr, -300);
		box.setText("测试");
		// While the bad row is in, the pull fails; once it is removed, the next pull must still
		// fetch page 2, giving 15 + 5 = 20 rows.
		JsonObject bad = unreadable();
		pull(ptr, -300);
		toast("网络链接失败，请重新尝试");
		assertFalse(text(ptr).contains("正在加载"));
		server.data().getAsJsonArray("servs").remove(bad);
		pull(ptr, -300);
		waitFor("page 2", () -> rows(s).getChildCount() == 20);
	}

	@Test
	public void failedPullsCloseLoseNoPageAndLeaveNoStaleRows() {
		final ActServerList list = start(ActServerList.class, new Intent().putExtra("types", "1"));
		final View ptr = list.findViewById(R.id.ptrvGv);
		waitFor("first page", () -> rows(list).getChildCount() == 15);
		// A failed pull-up must keep the page count, so the pull after the bad row is removed
		// still brings the 16th row.
		JsonObject bad = unreadable();
		pull(ptr, -300);
		toast("网络链接失败，请重新尝试");
		assertFalse(text(ptr).contains("正在加载"));
		server.data().getAsJsonArray("servs").remove(bad);
		pull(ptr, -300);
		waitFor("second page", () -> rows(list).getChildCount() == 16);
		bad = unreadable();
		pull(ptr, 300); // the rows went with the refresh: none is left to tap
		// The failed refresh has already dropped the old rows, so the list ends empty instead of
		// keeping stale ones.
		waitFor("no rows", () -> rows(list).getChildCount() == 0);
	}

	@Test
	public void buyingListsTheActivityOffersAndOpensOneAsFlashSale() {
		final ActBuying b = start(ActBuying.class, new Intent().putExtra("id", "1")); // as home opens it
		waitFor("offers", () -> rows(b).getChildCount() > 0);
		assertEquals(Arrays.asList("平台特惠·小保养", "平台特惠·精致洗车", "平台特惠·四轮定位"), titles(b));
		rows(b).getChildAt(1).performClick();
		Intent open = next(b);
		// An offer opens the details with isgrab set to the string true.
		assertEquals("true", open.getStringExtra("isgrab"));
		final ActServerDetails d = start(ActServerDetails.class, open);
		waitFor("details", () -> text(d).contains("平台特惠·精致洗车"));
		// The offer price of 39 is shown above the original 120.
		assertTrue(text(d).contains("￥39\n￥120\n"));
		d.findViewById(R.id.lltalk).performClick();
		assertEquals("1", next(d).getStringExtra("type"));
		login("13800000001", "123456");
		d.findViewById(R.id.buying).performClick();
		Intent order = next(d);
		// The order form takes the flash-sale price and types 1.
		assertEquals("39", order.getStringExtra("price"));
		assertEquals("1", order.getStringExtra("types"));
	}

	@Test
	public void buyingPullUpWithTheServerDownClosesTheFooter() {
		final ActBuying b = start(ActBuying.class, new Intent().putExtra("id", "1"));
		waitFor("offers", () -> rows(b).getChildCount() == 3);
		View ptr = b.findViewById(R.id.ptrvGv);
		// With the server down, the pull-up toasts, closes its footer and keeps the three offers.
		serverDown(() -> {
			pull(ptr, -300);
			toast("网络链接失败，请重新尝试");
			assertFalse(text(ptr).contains("正在加载"));
			assertEquals(3, rows(b).getChildCount());
		});
	}

	@Test
	public void detailsTextKeepsItsSpacesAndLinks() {
		// A body with a comma-separated oil grade and a link checks that spaces survive HTML
		// rendering and the anchor stays a link.
		server.data().getAsJsonArray("servs").get(6).getAsJsonObject()
				.addProperty("cont", "<p>Shell Helix 5W-30, <a href=\"http://www.example.com/\">more</a></p>");
		final ActServerDetails d = start(ActServerDetails.class, new Intent().putExtra("id", "7"));
		waitFor("details", () -> text(d).contains("Shell Helix 5W-30, more\n"));
		TextView cont = (TextView) ((ViewGroup) d.findViewById(R.id.sercont)).getChildAt(0);
		// The link span keeps the anchor's href.
		assertEquals("http://www.example.com/", cont.getUrls()[0].getURL());
	}

	private static ViewGroup rows(android.app.Activity act) {
		return (ViewGroup) act.findViewById(R.id.cont);
	}

	private static List<String> titles(android.app.Activity act) {
		// Titles of all rows in display order, read from each row's R.id.title.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows(act).getChildCount(); i++)
			l.add(((TextView) rows(act).getChildAt(i).findViewById(R.id.title)).getText().toString());
		return l;
	}

	/** A service row the server can't read, so that every list request fails until it goes. */
	private static JsonObject unreadable() {
		JsonObject bad = new JsonObject();
		// An object where bizid should be a plain value is what makes the row unreadable.
		bad.add("bizid", new JsonObject());
		server.data().getAsJsonArray("servs").add(bad);
		return bad;
	}

	private static int icon(ActServerDetails d) {
		// The drawable resource the collect icon was created from, which tells the collected icon
		// from the uncollected one.
		return shadowOf(((ImageView) d.findViewById(R.id.topRightIcon2)).getDrawable()).getCreatedFromResId();
	}

	/** The view showing that word. */
	private static View word(View in, String w) {
		ArrayList<View> found = new ArrayList<View>();
		// The first view whose text contains the word is taken, so the word must not appear in an
		// earlier view.
		in.findViewsWithText(found, w, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * A finger drag of dy pixels on the pull view (down when positive) once the rows are laid out,
	 * with the list first scrolled to the end it pulls from.
	 */
}
