/*
 * Pins the helper rules the screens rest on: JSONUtil's dotted paths and fallbacks, ImageSrcUtil's
 * domain prefix and size suffixes, CommHelper's split of HTML into text and img parts, DateUtil's
 * countdown, and FormUtil's phone and email checks. Most tests are plain input and expected-output
 * pairs. spanWithOnlyAFontSizeIsRead has no assertion and passes when processCont does not throw.
 */
package com.xy.ycb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.bribetia.util.CommHelper;
import com.bribetia.util.Const;
import com.bribetia.util.ContUtil;
import com.bribetia.util.DateUtil;
import com.bribetia.util.FormUtil;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The rules the screens rest on when they read the server's JSON, pictures, HTML and dates. */
public class UtilRulesTest extends AppTestBase {

	@Test
	public void jsonPathsAndMissingValues() throws Exception {
		JSONObject o = new JSONObject("{\"a\":{\"b\":{\"c\":\"deep\"}},\"n\":7,\"s\":\"x\"}");
		assertEquals("deep", JSONUtil.getAttrFromJson(o, "a.b.c"));
		// A missing step in the path gives "" rather than throwing, the same as a missing
		// top-level key.
		assertEquals("", JSONUtil.getAttrFromJson(o, "a.x.c"));
		assertEquals("", JSONUtil.getAttrFromJson(o, "missing"));
		assertEquals(Integer.valueOf(7), JSONUtil.getAttrFromJsonForInt(o, "n"));
		// A non-numeric value read as an int gives 0.
		assertEquals(Integer.valueOf(0), JSONUtil.getAttrFromJsonForInt(o, "s"));
		assertNull(JSONUtil.getAttrOfJSONStr("{\"a\":{\"b\":1}}", "a.b"));

		JSONArray ary = new JSONArray("[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]");
		assertEquals("2", JSONUtil.getAttrFromJArray(ary, 1, "id"));
		assertEquals("", JSONUtil.getAttrFromJArray(ary, 1, "name"));
		// An index past the three items gives null, while a missing key at a valid index gave "".
		assertNull(JSONUtil.getAttrFromJArray(ary, 5, "id"));
		// Takes 3 items from index 1: ids 2 and 3, then JSONObject.NULL for index 3, which lies
		// past the end.
		JSONArray sub = JSONUtil.getSubJSONArray(ary, 1, 3);
		assertEquals(3, sub.length());
		assertEquals("3", sub.getJSONObject(1).getString("id"));
		assertEquals(JSONObject.NULL, sub.opt(2));
	}

	@Test
	public void imageSourcesGetDomainAndSizeSuffix() {
		// Whatever comes before assets/ is dropped and the domain is put in front.
		assertEquals(Const.DOMAIN + "/assets/up/a.jpg", ImageSrcUtil.getImgSrc("/x/assets/up/a.jpg", 0));
		// Size 1 adds one .jpg and size 2 adds two, and text from a closing quote on is cut off.
		assertEquals(Const.DOMAIN + "/assets/up/a.jpg.jpg", ImageSrcUtil.getImgSrc("assets/up/a.jpg\" alt", 1));
		assertEquals(Const.DOMAIN + "/assets/up/a.jpg.jpg.jpg", ImageSrcUtil.getImgSrc("assets/up/a.jpg", 2));
		String full = Const.DOMAIN + "/assets/b.png";
		// A full address already on the domain is returned unchanged. "" gives the domain and a
		// slash, and null gives null.
		assertEquals(full, ImageSrcUtil.getImgSrc(full, 0));
		assertEquals(Const.DOMAIN + "/", ImageSrcUtil.getImgSrc("", 1));
		assertNull(ImageSrcUtil.getImgSrc(null, 1));
	}

	@Test
	public void htmlSplitsIntoTextAndImagesInOrder() {
		String[] parts = CommHelper.decodeHtml("<p>a</p><img src=\"assets/1.jpg\"/>mid<img src=\"assets/2.jpg\"/>");
		// The HTML is split at each img tag, keeping the text pieces and the tags in their
		// original order.
		assertArrayEquals(new String[] { "<p>a</p>", "<img src=\"assets/1.jpg\"/>", "mid", "<img src=\"assets/2.jpg\"/>" }, parts);
		assertEquals(Const.DOMAIN + "/assets/1.jpg", CommHelper.transImgfile(parts[1]));
		// A relative src gets the domain, an http src is kept as is, and text with no img gives
		// null.
		assertEquals("http://h/p.png", CommHelper.transImgfile("<img src=\"http://h/p.png\"/>"));
		assertNull(CommHelper.transImgfile("no picture"));
	}

	@Test
	public void countdownSplitsIntoDaysHoursMinutesSeconds() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 2 days, 3 hours and 4 minutes ahead, plus 30 seconds so that the milliseconds spent
		// before getCountdown reads the clock cannot drop the minute part to 3.
		long later = System.currentTimeMillis() + ((2 * 24 + 3) * 3600 + 4 * 60) * 1000L + 30000;
		String[] parts = DateUtil.getCountdown(df.format(new Date(later))).split(":");
		assertEquals("2", parts[0]);
		assertEquals("3", parts[1]);
		assertEquals("4", parts[2]);
		// A time an hour past gives a negative part, and text that is not a date gives "".
		assertEquals(true, DateUtil.getCountdown(df.format(new Date(System.currentTimeMillis() - 3600000))).contains("-"));
		assertEquals("", DateUtil.getCountdown("not a date"));
	}

	@Test
	public void imageListSkipsALinkToTheRoot() {
		// Only the img's src is listed, with its /ycb path after DOMAINNOT; the link to "/" is
		// left out.
		assertEquals(Arrays.asList(Const.DOMAINNOT + "/ycb/assets/a.png"),
				ImageSrcUtil.getArrayImg("<a href=\"/\"><img src=\"/ycb/assets/a.png\"></a>", 0));
	}

	@Test
	public void spanWithOnlyAFontSizeIsRead() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// One span carries only font-size and the other only a background colour.
		new ContUtil(act, "", 0, true, false).processCont("<p><span style=\"font-size: 16px;\">a</span>"
				+ "<span style=\"background-color: rgb(255, 0, 0);\">b</span></p>");
	}

	@Test
	public void environmentIsReadOnThisSystem() throws Exception {
		// Compares the real environment of the machine running the test on its PATH entry.
		assertEquals(System.getenv("PATH"), CommHelper.getEnvVars().getProperty("PATH"));
	}

	@Test
	public void formsTakeCurrentMobileNumbersAndCommonAddresses() {
		// Numbers beginning 138, 147, 170 and 182 pass; 154 and a number containing a comma fail
		// with the phone message.
		for (String phone : new String[] { "13812345678", "14712345678", "17012345678", "18212345678" })
			assertEquals(phone, FormUtil.SUCCESS, FormUtil.isPhoneNum(phone));
		for (String bad : new String[] { "15412345678", "18,12345678" })
			assertEquals(bad, "请输入正确格式的手机号码", FormUtil.isPhoneNum(bad));
		// A dot and hyphen in the address and a two-part domain are accepted, while an address
		// with nothing after @ fails.
		assertEquals(FormUtil.SUCCESS, FormUtil.isEmail("zhang.san@mail-box.com"));
		assertEquals(FormUtil.SUCCESS, FormUtil.isEmail("li_si@qq.com.cn"));
		assertEquals("邮箱格式不正确", FormUtil.isEmail("zhang.san@"));
	}
}
