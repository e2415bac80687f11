/*
 * Tests the home tab of ActHome against the test server: the ad carousel and where each kind of ad
 * leads, the flash-sale countdown and its button, the nearby service list, locating, and the area
 * popup and city list. Each test first changes the server's JSON data or the stored member, then
 * starts home and waits for the asynchronous loads before asserting. locateIn fakes a network fix
 * and a geocoder answer, and realGeocoder removes that geocoder after every test so a faked city
 * cannot carry over. The private helpers find views by id inside the home tab, which is taken to
 * be the parent of the city bar, and adPage finds a carousel page by the picture URL AQuery tagged
 * on it.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActBusDetails;
import com.xy.ycb.act.ActBuying;
import com.xy.ycb.act.ActCitys;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActReadInfo;
import com.xy.ycb.act.ActServerDetails;
import com.xy.ycb.dialog.CitysDialog;
import com.xy.ycb.entity.Member;
import com.xy.ycb.server.YcbServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

/** Jobs 1-3: the home tab (FmHome) of ActHome, locating, and the area/city pickers. */
public class BrowseHomeTest extends AppTestBase {

	@After
	public void realGeocoder() {
		// setGeocoder is a static call, so the geocoder installed by locateIn is cleared after
		// each test to keep one test's city out of the next.
		LocationManagerProxy.setGeocoder(null);
	}

	@Test
	public void homeWithTheServerDownSaysTheNetworkFailed() {
		// With the server down for the whole block, starting home must end in the network-failure
		// toast and nothing else.
		serverDown(() -> {
			start(ActHome.class, null);
			toast("网络链接失败，请重新尝试");
		});
	}

	@Test
	public void homeShowsAdsCountdownAndNearbyServices() {
		ActHome act = start(ActHome.class, null);
		final View home = home(act);
		final ViewPager ads = (ViewPager) home.findViewById(R.id.guidePages);
		// The carousel adapter and the service rows come from separate answers, so both are
		// awaited.
		waitFor("ads", () -> ads.getAdapter() != null && rows(home).getChildCount() > 0);
		// Three indicator dots match the three ads of the default city.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_indicators)).getChildCount());
		adPage(ads, "ad/2.png").performClick(); // types 1: an article
		Intent read = next(act);
		assertEquals(ActReadInfo.class.getName(), read.getComponent().getClassName());
		assertTrue(text(start(ActReadInfo.class, read)).contains("春季养车指南"));
		adPage(ads, "ad/1.png").performClick(); // types 0: a link
		// A link ad hands its URL over as the intent's data rather than opening a screen of the
		// app.
		assertEquals("http://www.example.com/", next(act).getDataString());
		// The pager only keeps pages near the current one as children, so it moves to the third
		// page, without animation, before that page is looked up.
		ads.setCurrentItem(2, false);
		adPage(ads, "ad/3.png").performClick(); // types 2: a business
		Intent biz = next(act);
		assertEquals(ActBusDetails.class.getName(), biz.getComponent().getClassName());
		assertEquals("1", biz.getStringExtra("id"));

		// the activity ends three days from now, on the minute
		waitFor("countdown", () -> time(home, R.id.time1).equals("02"));
		// The end lies three days ahead on the minute, and some seconds have already passed, so
		// the remaining time reads 02 days and 23 hours rather than 03 and 00.
		assertEquals("23", time(home, R.id.time2));
		home.findViewById(R.id.buying).performClick();
		Intent buying = next(act);
		assertEquals(ActBuying.class.getName(), buying.getComponent().getClassName());
		assertEquals("1", buying.getStringExtra("id"));

		// The nearby list puts service 1 first, and its row opens the details with that id as a
		// string extra.
		assertEquals("发动机异响检修", title(rows(home), 0));
		rows(home).getChildAt(0).performClick();
		Intent details = next(act);
		assertEquals(ActServerDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("id"));
	}

	@Test
	public void noRunningActivitySaysSoInsteadOfOpeningTheSale() {
		// Moving every activity's end date into the past leaves no running sale.
		for (JsonElement a : server.data().getAsJsonArray("acts"))
			a.getAsJsonObject().addProperty("enddate", "2000-01-01 00:00");
		ActHome act = start(ActHome.class, null);
		View buying = home(act).findViewById(R.id.buying);
		// The toast appears only once home has the activity answer, so the tap is repeated inside
		// the wait until it does.
		waitFor("暂无活动", () -> {
			buying.performClick();
			return "暂无活动".equals(ShadowToast.getTextOfLatestToast());
		});
		// Drains every intent queued by the early taps, so the check below sees only what the last
		// tap fired.
		while (next(act) != null) // taps before the server answered
			;
		buying.performClick();
		assertNull(next(act));
		// With no running activity, the countdown stays at 00.
		assertEquals("00", time(home(act), R.id.time1));
	}

	@Test
	public void countdownComesBackInACityWithAnActivity() {
		// Restricting the first activity to city 2 leaves the default city without a sale.
		server.data().getAsJsonArray("acts").get(0).getAsJsonObject().addProperty("cityids", "2");
		ActivityController<ActHome> c = Robolectric.buildActivity(ActHome.class).setup();
		View buying = home(c.get()).findViewById(R.id.buying);
		waitFor("暂无活动", () -> {
			buying.performClick();
			return "暂无活动".equals(ShadowToast.getTextOfLatestToast());
		});
		// Changing the member's city and then pausing and resuming home makes it load again, which
		// brings the countdown back for city 2.
		app().getMember().setCityid("2");
		c.pause().resume();
		waitFor("countdown", () -> time(home(c.get()), R.id.time1).equals("02"));
		while (next(c.get()) != null)
			;
		buying.performClick();
		assertEquals(ActBuying.class.getName(), next(c.get()).getComponent().getClassName());
	}

	@Test
	public void fixInAnotherCityOffersToSwitchAndSwitchingReloadsHome() {
		Member m = app().getMember(); // an area of 南京 chosen earlier
		m.setAreaid("1");
		m.setAreaname("玄武区");
		app().setMember(m);
		server.data().getAsJsonArray("acts").get(0).getAsJsonObject().addProperty("cityids", "1"); // no sale in 上海
		// The fix is in 上海 while the member's city is 南京, so home must offer to switch.
		locateIn("上海市", 31.2220, 121.5440);
		ActHome act = start(ActHome.class, null);
		final View home = home(act);
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Until the switch is accepted, home keeps showing 南京's countdown.
		waitFor("南京 countdown", () -> time(home, R.id.time1).equals("02"));
		// the list is first loaded again with the fix (南京 rows, far away)
		waitFor("located list", () -> rows(home).getChildCount() > 0 && ">100km".equals(dist(rows(home), 0)));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否切换到当前城市", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the switch queues the reloads, and idle runs them before the member is
		// checked.
		idle();
		assertEquals("2", m.getCityid());
		assertEquals("上海", m.getCityname());
		// Switching city clears the area chosen earlier, so the area id becomes empty.
		assertEquals("", m.getAreaid());
		waitFor("上海 services", () -> rows(home).getChildCount() == 14);
		assertEquals("浦东精致打蜡", title(rows(home), 0));
		// The fix sits on 浦东精致打蜡, so it is listed first at 0.0 km.
		assertEquals("0.0 km", dist(rows(home), 0));
		assertEquals("上海", ((TextView) home.findViewById(R.id.citys)).getText().toString());
		// The first activity is limited to city 1, so 上海 has no sale and all four countdown fields
		// drop back to 00.
		waitFor("countdown cleared", () -> (time(home, R.id.time1) + time(home, R.id.time2) + time(home, R.id.time3)
				+ time(home, R.id.time4)).equals("00000000"));
	}

	@Test
	public void fixInTheSameCityOffersNothing() {
		locateIn("南京市", 32.0660, 118.7700); // 鼓楼快修店
		ActHome act = start(ActHome.class, null);
		final View home = home(act);
		// the list is loaded again with the fix once locating is done: nearest first
		waitFor("nearest", () -> rows(home).getChildCount() > 0 && "鼓楼快修店".equals(addr(rows(home), 0)));
		// The fix is in the member's own city, so no switch dialog appears and the city id stays
		// 1.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", app().getMember().getCityid());
	}

	@Test
	public void fixInACityNotServedAsksToChooseByHand() {
		// 北京 is not among the served cities, so home toasts to choose by hand and leaves the
		// member's city as it was.
		locateIn("北京市", 39.9042, 116.4074);
		start(ActHome.class, null);
		waitFor("toast", () -> "目前无法获取您的当前城市，请手动选择".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("南京", app().getMember().getCityname());
	}

	@Test
	public void areaPopupFiltersHomeAndItsCityRowSwitchesCity() {
		ActivityController<ActHome> c = Robolectric.buildActivity(ActHome.class).setup();
		ActHome act = c.get();
		final View home = home(act);
		waitFor("list", () -> rows(home).getChildCount() == 20);
		home.findViewById(R.id.citys).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		final ViewGroup areas = (ViewGroup) popup.getContentView().findViewById(R.id.diacitys);
		waitFor("areas", () -> areas.getChildCount() > 0);
		// The popup text lists the current city, the switch row and then the areas in the server's
		// order.
		assertTrue(text(popup.getContentView()).startsWith("当前城市：南京\n切换城市 >\n玄武区\n鼓楼区\n秦淮区"));
		// Each row of the area grid holds more than one area; btn2 of the first row is the second
		// area, 鼓楼区, which the listener test below sees as position 1.
		areas.getChildAt(0).findViewById(R.id.btn2).performClick();
		// All eight 鼓楼区 services share the 鼓楼快修店 address, and the city bar then shows city and
		// area joined by a dash.
		waitFor("鼓楼区", () -> rows(home).getChildCount() == 8);
		for (int i = 0; i < 8; i++)
			assertEquals("鼓楼快修店", addr(rows(home), i));
		assertEquals("南京-鼓楼区", ((TextView) home.findViewById(R.id.citys)).getText().toString());

		home.findViewById(R.id.citys).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.city).performClick();
		final ActCitys citys = start(ActCitys.class, next(act));
		final ViewGroup list = (ViewGroup) citys.findViewById(R.id.cont);
		waitFor("cities", () -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.btn2).performClick(); // 上海
		// Picking a city finishes ActCitys and clears the area; home picks up the change only when
		// it resumes.
		assertTrue(citys.isFinishing());
		assertEquals("", app().getMember().getAreaid());
		c.pause().resume();
		waitFor("上海 services and ads", () -> rows(home).getChildCount() == 14
				&& ((ViewGroup) home.findViewById(R.id.ll_indicators)).getChildCount() == 2);
		assertEquals("上海", ((TextView) home.findViewById(R.id.citys)).getText().toString());
		adPage((ViewPager) home.findViewById(R.id.guidePages), "ad/4.png");
	}

	@Test
	public void anAdTappedWhenItsReloadFailsStillOpens() throws ReflectiveOperationException {
		ActivityController<ActHome> c = Robolectric.buildActivity(ActHome.class).setup();
		ViewPager ads = (ViewPager) home(c.get()).findViewById(R.id.guidePages);
		waitFor("ads", () -> ads.getAdapter() != null);
		// An object where cityid is expected makes the server fail the ads request on the reload.
		server.data().getAsJsonArray("ads").get(0).getAsJsonObject().add("cityid", new JsonObject()); // the server fails
		c.pause().resume();
		replies(); // the reload failed
		// The pages built by the first load stay, so a tap after the failed reload still opens the
		// article ad.
		adPage(ads, "ad/2.png").performClick();
		assertEquals(ActReadInfo.class.getName(), next(c.get()).getComponent().getClassName());
	}

	@Test
	public void locatedWhileTheFirstLoadIsOutListsEachServiceOnce() throws Exception {
		app().getMember().setIslation(false); // located as home starts
		// The activity is driven step by step instead of through setup, so the test can sleep and
		// then drain the answers itself.
		ActHome act = Robolectric.buildActivity(ActHome.class).create().start().postCreate(null).resume().get();
		Thread.sleep(1500); // the wait for locating loads again before the first answer is read
		replies();
		// Two loads overlapped, yet the list holds 20 rows, one copy of each service rather than
		// 40.
		assertEquals(20, rows(home(act)).getChildCount());
	}

	@Test
	public void areaPickerTellsItsItemListener() {
		ActHome act = start(ActHome.class, null);
		// A one-cell array lets the lambda record the position it is given.
		final int[] picked = { -1 };
		CitysDialog d = new CitysDialog(act);
		d.setOnItemClickListener((parent, view, pos, id) -> picked[0] = pos);
		d.showAsDropDown(act.findViewById(R.id.llcitys));
		ViewGroup areas = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.diacitys);
		waitFor("areas", () -> areas.getChildCount() > 0);
		areas.getChildAt(0).findViewById(R.id.btn2).performClick();
		// The listener receives position 1 for the second area, and the member's area name is
		// updated as well.
		assertEquals(1, picked[0]);
		assertEquals("鼓楼区", app().getMember().getAreaname());
	}

	/** FmHome's view: the home tab holds the city bar. */
	@Test
	public void aLargeServicePictureShowsInTheNearbyList() throws Exception {
		// Reflection reaches the server's private upload folder, so the picture is served under
		// the assets/up/big.png path set below.
		Field up = YcbServer.class.getDeclaredField("upDir"); // where the server keeps uploads
		up.setAccessible(true);
		// Seeded random pixels keep the PNG large in bytes, since noise barely compresses, while
		// the test stays repeatable.
		BufferedImage big = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 200; y++)
				big.setRGB(x, y, r.nextInt());
		ImageIO.write(big, "png", new File((File) up.get(server), "big.png"));
		server.data().getAsJsonArray("servs").get(0).getAsJsonObject().addProperty("pic", "assets/up/big.png");
		final View home = home(start(ActHome.class, null));
		waitFor("rows", () -> rows(home).getChildCount() > 0);
		final ImageView pic = (ImageView) rows(home).getChildAt(0).findViewById(R.id.img);
		// Width greater than height tells the 300x200 picture apart from the square placeholder.
		waitFor("the 3:2 picture over the square placeholder", () -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
	}

	private static View home(ActHome act) {
		// The home tab's root is the parent of the city bar llcitys.
		return (View) act.findViewById(R.id.llcitys).getParent();
	}

	private static ViewGroup rows(View home) {
		return (ViewGroup) home.findViewById(R.id.cont);
	}

	private static String title(ViewGroup rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString();
	}

	private static String addr(ViewGroup rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.addr)).getText().toString();
	}

	private static String dist(ViewGroup rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.distance)).getText().toString();
	}

	private static String time(View home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The carousel page showing that picture. */
	private static View adPage(ViewPager ads, String pic) {
		// Running pending work first lets the pages finish loading and carry their URL tags.
		idle();
		for (int i = 0; i < ads.getChildCount(); i++)
			if (String.valueOf(ads.getChildAt(i).getTag(AQuery.TAG_URL)).endsWith(pic))
				return ads.getChildAt(i);
		// Fails the test when no page shows that picture.
		throw new AssertionError("no page shows " + pic);
	}

	/** The network fix ActHome gets first, in a place the geocoder names city. */
	private static void locateIn(String city, double lat, double lon) {
		Geocoder geocoder = new Geocoder(app());
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		// The shadow geocoder answers every lookup with this one address, and LocationManagerProxy
		// uses it in place of the real one.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(a));
		LocationManagerProxy.setGeocoder(geocoder);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The fix is handed over as the network provider's last known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}
}
