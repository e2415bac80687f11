/*
 * Drives the article list, an article's page and the collection screen through Robolectric against
 * the test server, waiting for each asynchronous answer before asserting. Taps fire intents that
 * next() returns and start() turns into the next screen, so each test walks the same path a user
 * would. The tests check four things: switching category tabs replaces the rows, a pull-up appends
 * the next page, collect taps on a service and an article fill the matching collection tabs, and
 * uncollecting empties them again. news adds articles to the server's data before a list loads,
 * while rows and title read the row container and title bar these screens share.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bribetia.util.Const;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActCollect;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActRepalyDetails;
import com.xy.ycb.act.ActRepalyList;
import com.xy.ycb.act.ActServerDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (articles: ActRepalyList, ActRepalyDetails) and 11 (ActCollect). */
public class ArticleTest extends AppTestBase {

	@Test
	public void articleOpensUnderItsTabTitleAndIsCollected() {
		// Home's btn8 fires the intent that opens the article list, and next(home) hands that
		// intent to start so the list gets whatever extras home put on it.
		ActHome home = start(ActHome.class, null);
		home.findViewById(R.id.btn8).performClick();
		final ActRepalyList list = start(ActRepalyList.class, next(home));
		// The first tab's rows arrive asynchronously, so the test waits for a known headline
		// before switching tabs; the assertFalse below shows the switch replaced the rows instead
		// of appending to them.
		waitFor("汽车资讯", () -> text(list).contains("国六排放标准全面实施"));
		list.findViewById(R.id.btn3).performClick(); // 美容改装
		waitFor("美容改装", () -> text(list).contains("车衣还是镀晶"));
		assertFalse(text(list).contains("国六排放标准全面实施"));

		// The first row of the 美容改装 tab opens an article whose title bar must carry the tab's
		// name, so the title follows the category the article came from.
		rows(list).getChildAt(0).performClick();
		ActRepalyDetails article = start(ActRepalyDetails.class, next(list));
		assertEquals("美容改装", title(article));
		// The article body reaches the WebView through loadDataWithBaseURL only after the details
		// answer arrives, so the test waits for the shadow to record that call before reading its
		// data.
		waitFor("article", () -> shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The picture in the body must come out as a full URL with Const.DOMAINNOT in front, so
		// the prefixed form is checked rather than the relative path.
		assertTrue(html, html.contains("改装轮毂前要了解的几件事。") && html.contains(Const.DOMAINNOT + "ycb/assets/news/2.png"));

		article.findViewById(R.id.topRightll).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingUpLoadsTheNextPage() {
		// Fifteen articles of types 0 are added to the two seeded in that tab, so the first page
		// fills to 15 rows and the pull-up brings the other two: 15 + 2 = 17.
		for (int i = 0; i < 15; i++)
			news(100 + i, 0, "旧闻" + i, "2023-01-" + (10 + i));
		final ActRepalyList list = start(ActRepalyList.class, null);
		waitFor("page 1", () -> rows(list).getChildCount() == 15);
		// A negative dy drags upward, which asks the list for its next page.
		pull(list.findViewById(R.id.ptrvGv), -300);
		waitFor("page 2", () -> rows(list).getChildCount() == 17);
		assertTrue(text(list).contains("旧闻0"));
	}

	@Test
	public void collectedServiceAndArticleAreListedUntilUncollected() {
		// Logging in first gives the collections an account; service 7 is opened with the cencel
		// extra false before its collect button is tapped.
		login("13800000001", "123456");
		final ActServerDetails serv = start(ActServerDetails.class, new Intent().putExtra("id", "7").putExtra("cencel", false));
		waitFor("service", () -> text(serv).contains("小保养套餐"));
		serv.findViewById(R.id.topRightll).performClick();
		final ActRepalyList list = start(ActRepalyList.class, null);
		waitFor("汽车资讯", () -> text(list).contains("国六排放标准全面实施"));
		list.findViewById(R.id.btn3).performClick();
		waitFor("美容改装", () -> text(list).contains("车衣还是镀晶"));
		rows(list).getChildAt(0).performClick();
		// The article's details screen is not kept, since only the collection's contents are
		// checked afterwards.
		start(ActRepalyDetails.class, next(list)).findViewById(R.id.topRightll).performClick();

		ActHome home = start(ActHome.class, null);
		// Home's fifth tab (index 4) holds the collect entry, and the screen it opens starts on
		// the services tab with the one service collected above.
		tab(home, 4).findViewById(R.id.collect).performClick();
		ActCollect collect = start(ActCollect.class, next(home));
		assertEquals(1, rows(collect).getChildCount());
		// A collected service's row shows its name and its business name on consecutive lines.
		assertTrue(text(collect).contains("小保养套餐\n金陵汽车服务中心"));
		collect.findViewById(R.id.btn2).performClick(); // 资讯
		assertEquals(1, rows(collect).getChildCount());
		assertTrue(text(collect).contains("轮毂改装注意事项"));
		collect.findViewById(R.id.btn3).performClick(); // 商家: no business is ever collected
		assertEquals(0, rows(collect).getChildCount());
		assertEquals("未找到数据", ShadowToast.getTextOfLatestToast());

		// Opening the collected article from the collection must still show its category as the
		// title, and its star now uncollects, as the 取消收藏 toast shows.
		collect.findViewById(R.id.btn2).performClick();
		rows(collect).getChildAt(0).performClick();
		ActRepalyDetails article = start(ActRepalyDetails.class, next(collect));
		assertEquals("美容改装", title(article));
		article.findViewById(R.id.topRightll).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// Tapping the 资讯 tab again reloads it, so the uncollected article is gone and the
		// empty-list toast is back.
		collect.findViewById(R.id.btn2).performClick();
		assertEquals(0, rows(collect).getChildCount());
		assertEquals("未找到数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCollectionSaysSoAndARecollectedArticleIsListedOnce() {
		// With nothing collected, the collection screen shows no rows and its toast is already
		// there without waiting.
		ActCollect empty = start(ActCollect.class, null);
		assertEquals(0, rows(empty).getChildCount());
		assertEquals("未找到数据", ShadowToast.getTextOfLatestToast());

		final ActRepalyList list = start(ActRepalyList.class, null);
		// The first tab holds exactly two articles by default; the second one is collected below.
		waitFor("汽车资讯", () -> rows(list).getChildCount() == 2);
		rows(list).getChildAt(1).performClick();
		Intent open = next(list);
		View star = start(ActRepalyDetails.class, open).findViewById(R.id.topRightll);
		// Three taps toggle collect, uncollect, collect, so the collection must end holding the
		// article once, not once per collect tap.
		star.performClick();
		star.performClick();
		star.performClick();
		ActCollect collect = start(ActCollect.class, null);
		collect.findViewById(R.id.btn2).performClick();
		assertEquals(1, rows(collect).getChildCount());
		assertTrue(text(collect).contains("新能源汽车补贴政策解读"));
	}

	/**
	 * Appends one article to the server's news array before a list loads; summary repeats the
	 * title, cont wraps it in a paragraph and every added article shares one picture, so only id,
	 * types, title and pubdate tell them apart.
	 */
	private static void news(int id, int types, String title, String pubdate) {
		JsonObject n = new JsonObject();
		n.addProperty("id", id);
		n.addProperty("types", types);
		n.addProperty("title", title);
		n.addProperty("tags", "");
		n.addProperty("summary", title);
		n.addProperty("pubdate", pubdate);
		n.addProperty("viewcount", 0);
		n.addProperty("img", "assets/news/0.png");
		n.addProperty("cont", "<p>" + title + "</p>");
		server.data().getAsJsonArray("news").add(n);
	}

	/**
	 * Each of these screens puts its rows directly under R.id.cont, so this container's child
	 * count is the row count.
	 */
	private static ViewGroup rows(Activity act) {
		return (ViewGroup) act.findViewById(R.id.cont);
	}

	private static String title(Activity act) {
		return ((TextView) act.findViewById(R.id.topcenterIcon)).getText().toString();
	}

}
