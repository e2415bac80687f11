/*
 * Answers app requests by path against an in-memory JSON database that reset() loads from the
 * classpath resource seed.json, turning each activity's startdays and enddays offsets into dates
 * around now. call switches on the path and builds replies with rows, where, one and add, which
 * compare fields as strings; writes change the loaded rows in place, and add numbers a new row one
 * above the table's largest id. Keys in codes tie sendValidateCode to the later reg and configPsw
 * calls, and each code sent is printed and kept in outbox. Uploads go to upDir, and asset reads
 * them back or falls back to classpath assets.
 */
package com.xy.ycb.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The answers of the stand-in server (see YcbServer): one case per URL of Const, worked out on the
 * tables of seed.json. Ids compare as strings; prices of orders are in fen, of services in yuan.
 */
class YcbApi {

	JsonObject db;
	final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
	/** SMS key -> {phone, code} */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final File upDir;
	private final Random rnd = new Random();

	YcbApi(File upDir) {
		this.upDir = upDir;
		reset();
	}

	synchronized void reset() {
		db = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/ycbserver/seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// the activity runs from startdays to enddays around now
		for (JsonObject a : rows("acts")) {
			a.addProperty("startdate", date("yyyy-MM-dd HH:mm", a.remove("startdays").getAsInt()));
			a.addProperty("enddate", date("yyyy-MM-dd HH:mm", a.remove("enddays").getAsInt()));
		}
		outbox.clear();
		codes.clear();
	}

	/** The reply to path (after /ycb): a JsonElement, a plain text, or null for an unknown URL. */
	Object call(String path, YcbServer.Req r) throws IOException {
		switch (path) {
		// 首页、城市
		case "/p_adv/p_adv_homeAd":
			return arr(where("ads", "cityid", r.get("cityid")));
		case "/p_act/p_act_homeAct": { // HOME_ACT, GRAB_TIME
			String now = date("yyyy-MM-dd HH:mm", 0);
			for (JsonObject a : rows("acts"))
				if (Arrays.asList(s(a, "cityids").split(",")).contains(r.get("cityid")) && s(a, "startdate").compareTo(now) <= 0
						&& now.compareTo(s(a, "enddate")) < 0)
					return a;
			return new JsonObject();
		}
		case "/p_city/p_city_readByPageNoCount":
			return db.getAsJsonArray("cities");
		case "/p_area/p_area_readByPageNoCount":
			return arr(where("areas", "cityid", r.get("cityid")));
		case "/p_news/p_news_readByPagePhone": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject n : where("news", "types", r.get("types")))
				l.add(news(n, r));
			Collections.sort(l, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					int c = s(b, "pubdate").compareTo(s(a, "pubdate"));
					return c != 0 ? c : Double.compare(n(b, "id"), n(a, "id"));
				}
			});
			return page(l, r);
		}
		case "/p_news/p_news_readById": {
			JsonObject n = one("news", r.get("id"));
			if (n == null)
				return new JsonObject();
			n.addProperty("viewcount", (long) n(n, "viewcount") + 1);
			return news(n, r);
		}

		// 服务、商家
		case "/p_bizserv/p_bizserv_homeBizserv":
			return servs("servs", r, "1");
		case "/p_bizserv/p_bizserv_readByServ1NSort": // SERVICE_LIST
		case "/p_bizserv/p_bizserv_readByServ1NSortSearch": // SERVICE_LIST_SEARCH
			return servs("servs", r, "0");
		case "/p_ptserv/p_ptserv_readServInAct": // GRAB_LIST
			return servs("ptservs", r, "0");
		case "/p_bizserv/p_bizserv_readAServ": // SERVICE_DETAILS
		case "/p_ptserv/p_ptserv_readAServ": { // GRAB_DETAILS
			JsonObject sv = one(path.startsWith("/p_pt") ? "ptservs" : "servs", r.get("id"));
			return sv == null ? new JsonObject() : serv(sv, r.get("pos"));
		}
		case "/p_serv2/p_serv2_readByPage": // [count, rows]
			return counted(where("serv2s", "serv1id", r.get("serv1id")));
		case "/p_srhkey/p_srhkey_readByPage":
			return counted(rows("srhkeys"));
		case "/p_biz/p_biz_readABiz": {
			JsonObject b = one("bizs", r.get("id"));
			if (b == null)
				return new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject sv : where("servs", "bizid", s(b, "id")))
				list.add(serv(sv, r.get("pos")));
			b = b.deepCopy();
			b.add("bizserv", list);
			return b;
		}
		case "/p_biz/p_biz_readByPageNoCount":
			return arr(where("bizs", "cityid", r.get("cityid")));

		// 自查
		case "/p_selfcheckstep/p_selfcheckstep_checkByTypes":
			return distinct(where("selfchecks", "types", r.get("types")), "sickshow");
		case "/p_selfcheckstep/p_selfcheckstep_checkBySickshow":
			return distinct(where("selfchecks", "types", r.get("types"), "sickshow", r.get("sickshow")), "sicktime", "sickpos");
		case "/p_selfcheckstep/p_selfcheckstep_checkBySicktimepos":
			return distinct(where("selfchecks", "types", r.get("types"), "sickshow", r.get("sickshow"), "sicktime",
					r.get("sicktime"), "sickpos", r.get("sickpos")), "checkpos", "sickreason");
		case "/p_ask/p_ask_createFromPhone": {
			if (r.get("cont").isEmpty())
				return "NOTOK";
			List<String> pics = new ArrayList<String>();
			for (int i = 0; r.files.containsKey("files[" + i + "]"); i++)
				pics.add(save(r.files.get("files[" + i + "]"), r.fileNames.get("files[" + i + "]")));
			add("asks", "memberid", r.get("memberid"), "name", r.get("name"), "phone", r.get("phone"), "cont", r.get("cont"), "pics",
					String.join(",", pics), "datetimes", now());
			return "OK";
		}
		case "/p_feedback/p_feedback_createFromPhone":
			if (r.get("cont").isEmpty())
				return "NOTOK";
			add("feedbacks", "memberid", r.get("memberid"), "name", r.get("name"), "cont", r.get("cont"), "datetimes", now());
			return "OK";

		// 会员
		case "/p_member/p_member_sendValidateCode": { // USER_SEND, USER_SEND_AGAIN
			String phone = r.get("phone");
			boolean known = !where("members", "phone", phone).isEmpty(), find = r.p.containsKey("isfindpsw");
			if (phone.length() != 11 || !known && find)
				return "ERROR";
			if (known && !find)
				return "手机号码" + phone + "已注册";
			// a resend keeps its key and gets a new code
			String key = codes.containsKey(r.get("key")) ? r.get("key") : UUID.randomUUID().toString().replace("-", "");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(key, new String[] { phone, code });
			sms(phone, code);
			return key;
		}
		case "/p_member/p_member_reg": {
			if (!codeOk(r))
				return "CODEERROR";
			if (!where("members", "phone", r.get("phone")).isEmpty())
				return "EXIST";
			codes.remove(r.get("key"));
			add("members", "phone", r.get("phone"), "psw", r.get("psw"), "nick", r.get("nick"), "sex", r.get("sex"), "birth", "",
					"job", "", "pic", "", "bindbizid", "", "regdate", now());
			return "OK";
		}
		case "/p_member/p_member_phoneLogin":
			for (JsonObject m : where("members", "phone", r.get("phone"), "psw", r.get("psw"))) {
				m = m.deepCopy();
				m.addProperty("spreadlink", "http://" + r.host + "/ycb/reg.jsp?spreadid=" + s(m, "id"));
				return m;
			}
			return new JsonObject();
		case "/p_member/p_member_configPsw": {
			List<JsonObject> m = where("members", "phone", r.get("phone"));
			if (!codeOk(r) || m.isEmpty())
				return "CODEERROR";
			codes.remove(r.get("key"));
			m.get(0).addProperty("psw", r.get("psw"));
			return "OK";
		}
		case "/p_member/p_member_updateMyInfoPhone": {
			JsonObject m = one("members", r.get("id")), out = new JsonObject();
			out.addProperty("msg", m == null ? "NOTOK" : "OK");
			if (m == null)
				return out;
			if (r.files.containsKey("filedata"))
				m.addProperty("pic", save(r.files.get("filedata"), r.fileNames.get("filedata")));
			for (String k : new String[] { "nick", "sex", "birth", "job" })
				if (r.p.containsKey(k))
					m.addProperty(k, r.get(k));
			out.addProperty("data", s(m, "pic"));
			return out;
		}
		case "/p_member/p_member_mine": {
			JsonObject out = new JsonObject();
			if (one("members", r.get("id")) == null)
				return out;
			int done = 0, noest = 0, cancel = 0;
			for (JsonObject o : where("orders", "memberid", r.get("id"))) {
				done += "1".equals(s(o, "status")) ? 1 : 0;
				noest += "1".equals(s(o, "status")) && "0".equals(s(o, "isest")) ? 1 : 0;
				cancel += "2".equals(s(o, "status")) ? 1 : 0;
			}
			out.addProperty("doneordercount", done);
			out.addProperty("noestimatecount", noest);
			out.addProperty("cancelordercount", cancel);
			return out;
		}

		// 订单: status 1 已购买, 2 已取消; isest 0 待评价
		case "/p_order/p_order_createOrderPing": {
			boolean grab = "1".equals(r.get("types"));
			JsonObject m = one("members", r.get("memberid")), sv = one(grab ? "ptservs" : "servs", r.get("servid"));
			if (m == null || sv == null)
				return new JsonObject();
			long counts = Math.max(1, num(r.get("counts"), 1));
			for (String cid : r.get("couponids").split(","))
				for (JsonObject cm : where("couponmembers", "memberid", s(m, "id"), "couponid", cid, "status", "0")) {
					cm.addProperty("status", "1");
					break;
				}
			sv.addProperty("ordercount", (long) n(sv, "ordercount") + counts);
			JsonObject o = add("orders", "memberid", s(m, "id"), "servid", s(sv, "id"), "bizid", s(sv, "bizid"), "couponids",
					r.get("couponids"), "price", num(r.get("price"), 0), "discount", num(r.get("discount"), 0), "realprice",
					num(r.get("realprice"), 0), "types", grab ? "1" : "0", "counts", counts, "servnum", counts, "donenum", 0,
					"status", "1", "isest", "0", "orderdate", now()), out = new JsonObject();
			out.add("id", o.get("id"));
			return out;
		}
		case "/p_order/p_order_createCharge": { // ORDER_CHARGE_PING: order fields in the query, {channel, amount} in the body
			JsonObject o = one("orders", r.get("order_no")), c = new JsonObject();
			if (o == null) {
				c.addProperty("error", "no order " + r.get("order_no"));
				return c;
			}
			c.addProperty("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
			c.addProperty("object", "charge");
			c.addProperty("created", System.currentTimeMillis() / 1000);
			c.addProperty("livemode", false);
			c.addProperty("paid", false);
			c.addProperty("app", "app_ycb");
			c.addProperty("channel", r.get("channel"));
			c.addProperty("order_no", s(o, "id"));
			c.addProperty("client_ip", r.get("client_ip"));
			c.add("amount", o.get("realprice"));
			c.addProperty("currency", r.p.containsKey("currency") ? r.get("currency") : "cny");
			c.addProperty("subject", r.get("subject"));
			c.addProperty("body", r.get("body"));
			o.addProperty("chargeid", s(c, "id"));
			return c;
		}
		case "/p_order/p_order_readByPageDone":
			return orders(r, "1", false);
		case "/p_order/p_order_readByPageNoest":
			return orders(r, "1", true);
		case "/p_order/p_order_readByPageCancel":
			return orders(r, "2", false);
		case "/p_order/p_order_applyCancelOrder":
			for (JsonObject o : where("orders", "id", r.get("id"), "memberid", r.get("memberid"), "status", "1")) {
				o.addProperty("status", "2");
				return "OK";
			}
			return "NOTOK";

		// 评价
		case "/p_estimate/p_estimate_createPhone":
			return talk(r, false);
		case "/p_estimateact/p_estimateact_createPhone":
			return talk(r, true);
		case "/p_estimate/p_estimate_readAllEstimateByServ":
			return talks(where("estimates", "bizservid", r.get("bizservid")));
		case "/p_estimateact/p_estimateact_readAllEstimateByServ":
			return talks(where("estimateacts", "ptservid", r.get("ptservid")));
		case "/p_estimate/p_estimate_readAllEstimateByBiz":
			return talks(where("estimates", "bizid", r.get("bizid")));

		// 优惠券
		case "/p_coupon/p_coupon_readAllValid": {
			JsonArray a = new JsonArray();
			for (JsonObject c : rows("coupons"))
				if (valid(c))
					a.add(c);
			return a;
		}
		case "/p_coupon/p_coupon_readById": {
			JsonObject c = one("coupons", r.get("id"));
			return c == null ? new JsonObject() : c;
		}
		case "/p_couponmember/p_couponmember_readMine": {
			JsonArray a = new JsonArray();
			for (JsonObject cm : where("couponmembers", "memberid", r.get("memberid")))
				a.add(mine(cm));
			return a;
		}
		case "/p_couponmember/p_couponmember_takeCoupon": {
			JsonObject m = one("members", r.get("memberid")), c = one("coupons", r.get("couponid"));
			if (m == null || c == null || !valid(c))
				return "NOTOK";
			if (where("couponmembers", "couponid", s(c, "id")).size() >= n(c, "totals"))
				return "NOT_ENOUGH";
			if (n(c, "timesperuser") >= 0 && where("couponmembers", "couponid", s(c, "id"), "memberid", s(m, "id")).size() >= n(c, "timesperuser"))
				return "LIMIT";
			add("couponmembers", "couponid", s(c, "id"), "memberid", s(m, "id"), "status", "0", "gotdate", now());
			return "OK";
		}
		case "/p_couponmember/p_couponmember_readMineByServ": { // COUPON_USE
			JsonArray a = new JsonArray();
			List<String> ids = Arrays.asList(r.get("bizservids").split(","));
			for (JsonObject cm : where("couponmembers", "memberid", r.get("memberid"), "status", "0")) {
				JsonObject c = one("coupons", s(cm, "couponid"));
				if (c != null && valid(c) && n(c, "moneythreshold") <= d(r.get("totalprice")) && covers(c, ids, r.get("bizid")))
					a.add(mine(cm));
			}
			return a;
		}
		case "/p_bizserv/p_bizserv_allBizservInCoupon": {
			JsonObject c = one("coupons", r.get("id"));
			JsonArray a = new JsonArray();
			for (JsonObject sv : rows("servs"))
				if (c != null && covers(c, Collections.singletonList(s(sv, "id")), ""))
					a.add(serv(sv, r.get("pos")));
			return a;
		}

		// 车辆
		case "/p_carbrand/p_carbrand_readByPageNoCount":
			return db.getAsJsonArray("carbrands");
		case "/p_carmodel/p_carmodel_readByPageNoCount":
			return arr(where("carmodels", "brandid", r.get("brandid")));
		case "/p_bindcar/p_bindcar_createFromPhone": {
			JsonObject m = one("members", r.get("memberid"));
			if (m == null || where("carmodels", "id", r.get("modelid"), "brandid", r.get("brandid")).isEmpty())
				return "NOTOK";
			add("cars", "memberid", s(m, "id"), "brandid", r.get("brandid"), "modelid", r.get("modelid"), "owner", s(m, "nick"), "num",
					"", "buyprice", "", "buydate", "", "miles", "");
			return "OK";
		}
		case "/p_bindcar/p_bindcar_readMyCars": {
			JsonArray a = new JsonArray();
			for (JsonObject c : where("cars", "memberid", r.get("memberid")))
				a.add(car(c));
			return a;
		}
		case "/p_bindcar/p_bindcar_updateFromPhone": {
			JsonObject c = one("cars", r.get("id"));
			if (c == null)
				return "NOTOK";
			for (String k : new String[] { "owner", "num", "buyprice", "buydate", "miles" })
				if (r.p.containsKey(k))
					c.addProperty(k, r.get(k));
			return "OK";
		}
		default:
			return null;
		}
	}

	/** A picture or an upload: assets/up/... from the upload folder, the rest from the classpath. */
	byte[] asset(String rel) throws IOException {
		if (rel.contains("..") || rel.lastIndexOf('.') <= rel.lastIndexOf('/'))
			return null;
		while (true) {
			File f = new File(upDir, rel.substring(rel.indexOf('/') + 1));
			if (rel.startsWith("up/") && f.isFile())
				return Files.readAllBytes(f.toPath());
			InputStream in = getClass().getResourceAsStream("/ycbserver/assets/" + rel);
			if (in != null)
				return YcbServer.read(in);
			// ImageSrcUtil asks for a size by repeating the extension: a.png.png
			int n = rel.length();
			if (n < 9 || !rel.substring(n - 4).equals(rel.substring(n - 8, n - 4)))
				return null;
			rel = rel.substring(0, n - 4);
		}
	}

	private String save(byte[] b, String fileName) throws IOException {
		String ext = fileName != null && fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String name = UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
		Files.write(new File(upDir, name).toPath(), b);
		return "assets/up/" + name;
	}

	private void sms(String phone, String code) {
		String line = "SMS to " + phone + ": " + code;
		System.out.println(line);
		outbox.add(line);
	}

	private boolean codeOk(YcbServer.Req r) {
		String[] c = codes.get(r.get("key"));
		return c != null && c[0].equals(r.get("phone")) && c[1].equals(r.get("code"));
	}

	/** A service or platform offer as lists show it: with its business and the distance in metres from pos. */
	private JsonObject serv(JsonObject sv, String pos) {
		JsonObject v = sv.deepCopy(), b = one("bizs", s(sv, "bizid"));
		v.addProperty("bizname", s(b, "name"));
		v.addProperty("bizaddr", s(b, "addr"));
		v.addProperty("cityid", s(b, "cityid"));
		v.addProperty("areaid", s(b, "areaid"));
		v.addProperty("dist", dist(pos, s(b, "bizlocation")));
		return v;
	}

	/**
	 * Filters by cityid, cityareaid, serv1id, serv2id, actid and srhkey, sorts by sorttypes (0 id, 1
	 * nearest, 2 most sold, 3 best rated, 4 cheapest, 5 dearest) and cuts rowStart..rowEnd.
	 */
	private JsonArray servs(String table, YcbServer.Req r, String sort) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		String key = r.get("srhkey");
		for (JsonObject sv : rows(table)) {
			JsonObject v = serv(sv, r.get("pos"));
			if (is(r, "cityid", v, "cityid") && is(r, "cityareaid", v, "areaid") && is(r, "serv1id", v, "serv1id")
					&& is(r, "serv2id", v, "serv2id") && is(r, "actid", v, "actid")
					&& (s(v, "name").contains(key) || s(v, "bizname").contains(key)))
				l.add(v);
		}
		final String st = r.p.containsKey("sorttypes") ? r.get("sorttypes") : sort;
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				double d = st.equals("1") ? n(a, "dist") - n(b, "dist") : st.equals("2") ? n(b, "ordercount") - n(a, "ordercount")
						: st.equals("3") ? n(b, "estcount") - n(a, "estcount") : st.equals("4") ? n(a, "nowprice") - n(b, "nowprice")
								: st.equals("5") ? n(b, "nowprice") - n(a, "nowprice") : 0;
				return d != 0 ? (d < 0 ? -1 : 1) : Double.compare(n(a, "id"), n(b, "id"));
			}
		});
		return page(l, r);
	}

	private static boolean is(YcbServer.Req r, String param, JsonObject o, String k) {
		return r.get(param).isEmpty() || r.get(param).equals(s(o, k));
	}

	private JsonObject news(JsonObject n, YcbServer.Req r) {
		JsonObject v = n.deepCopy();
		v.addProperty("img", "http://" + r.host + "/ycb/" + s(n, "img")); // the list shows img as it is
		return v;
	}

	/** The member's orders in that status, newest first, with the service's name and picture. */
	private JsonArray orders(YcbServer.Req r, String status, boolean noest) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : where("orders", "memberid", r.get("memberid"), "status", status)) {
			if (noest && !"0".equals(s(o, "isest")))
				continue;
			JsonObject v = o.deepCopy(), sv = one("1".equals(s(o, "types")) ? "ptservs" : "servs", s(o, "servid"));
			v.addProperty("servname", s(sv, "name"));
			v.addProperty("servpic", s(sv, "pic"));
			l.add(0, v);
		}
		return page(l, r);
	}

	/** Stores a comment (score 1..5), takes its order out of "to review", sets the mean as estcount. */
	private String talk(YcbServer.Req r, boolean plat) {
		String table = plat ? "estimateacts" : "estimates", idKey = plat ? "ptservid" : "bizservid";
		JsonObject m = one("members", r.get("memberid")), sv = one(plat ? "ptservs" : "servs", r.get(idKey));
		long score = num(r.get("score"), 0);
		if (m == null || sv == null || score < 1 || score > 5 || r.get("cont").isEmpty())
			return "NOTOK";
		// ActSendTalk sends the order id as orderid, or as actid for a platform offer
		String orderid = "";
		for (JsonObject o : where("orders", "id", r.get(plat ? "actid" : "orderid"), "memberid", s(m, "id"), "servid", s(sv, "id"),
				"types", plat ? "1" : "0")) {
			o.addProperty("isest", "1");
			orderid = s(o, "id");
		}
		JsonObject e = add(table, idKey, s(sv, "id"), "bizid", s(sv, "bizid"), "orderid", orderid, "memberid", s(m, "id"),
				"membername", r.get("membername").isEmpty() ? s(m, "nick") : r.get("membername"), "score", score, "cont",
				r.get("cont"), "datetimes", now());
		if (plat)
			e.addProperty("actid", s(sv, "actid"));
		double sum = 0;
		List<JsonObject> all = where(table, idKey, s(sv, "id"));
		for (JsonObject o : all)
			sum += n(o, "score");
		sv.addProperty("estcount", Math.round(sum / all.size()));
		return "OK";
	}

	/** Comments newest first, with the member's phone and picture. */
	private JsonArray talks(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (int i = l.size() - 1; i >= 0; i--) {
			JsonObject v = l.get(i).deepCopy(), m = one("members", s(v, "memberid"));
			v.addProperty("phone", s(m, "phone"));
			v.addProperty("pic", s(m, "pic"));
			a.add(v);
		}
		return a;
	}

	private static boolean valid(JsonObject c) {
		String now = now();
		return s(c, "startdate").compareTo(now) <= 0 && now.compareTo(s(c, "enddate")) <= 0;
	}

	/** An empty bizservids covers every service; bizid, when given, must own the service. */
	private boolean covers(JsonObject c, List<String> servids, String bizid) {
		List<String> own = Arrays.asList(s(c, "bizservids").split(","));
		for (String id : servids) {
			JsonObject sv = one("servs", id);
			if ((s(c, "bizservids").isEmpty() || own.contains(id)) && sv != null && (bizid.isEmpty() || bizid.equals(s(sv, "bizid"))))
				return true;
		}
		return false;
	}

	/** A member's coupon: the coupon's fields, with id of the grant and couponid of the coupon. */
	private JsonObject mine(JsonObject cm) {
		JsonObject v = one("coupons", s(cm, "couponid")).deepCopy();
		for (String k : new String[] { "id", "couponid", "memberid", "status", "gotdate" })
			v.add(k, cm.get(k));
		return v;
	}

	private JsonObject car(JsonObject c) {
		JsonObject v = c.deepCopy();
		v.addProperty("brandname", s(one("carbrands", s(c, "brandid")), "name"));
		v.addProperty("modelname", s(one("carmodels", s(c, "modelid")), "name"));
		return v;
	}

	// 表格工具

	private List<JsonObject> rows(String table) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(table))
			l.add(e.getAsJsonObject());
		return l;
	}

	/** Rows whose fields equal the values: where(table, k1, v1, k2, v2, ...). */
	private List<JsonObject> where(String table, String... kv) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		next: for (JsonObject o : rows(table)) {
			for (int i = 0; i < kv.length; i += 2)
				if (!s(o, kv[i]).equals(kv[i + 1]))
					continue next;
			l.add(o);
		}
		return l;
	}

	private JsonObject one(String table, String id) {
		List<JsonObject> l = where(table, "id", id);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Appends a row with the next id. */
	private JsonObject add(String table, Object... kv) {
		long id = 0;
		for (JsonObject o : rows(table))
			id = Math.max(id, (long) n(o, "id"));
		JsonObject o = new JsonObject();
		o.addProperty("id", id + 1);
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof Number)
				o.addProperty((String) kv[i], (Number) kv[i + 1]);
			else
				o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
		db.getAsJsonArray(table).add(o);
		return o;
	}

	private static JsonArray arr(Collection<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l)
			a.add(o);
		return a;
	}

	/** [row count, rows], as the readByPage URLs answer. */
	private static JsonArray counted(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		a.add(l.size());
		a.add(arr(l));
		return a;
	}

	/** Rows rowStart (inclusive) to rowEnd (exclusive). */
	private static JsonArray page(List<JsonObject> l, YcbServer.Req r) {
		int from = (int) Math.max(0, num(r.get("rowStart"), 0)), to = (int) Math.min(l.size(), num(r.get("rowEnd"), l.size()));
		return arr(from < to ? l.subList(from, to) : Collections.<JsonObject> emptyList());
	}

	/** The distinct combinations of the fields, in first-seen order. */
	private static JsonArray distinct(List<JsonObject> l, String... fields) {
		Map<String, JsonObject> m = new LinkedHashMap<String, JsonObject>();
		for (JsonObject o : l) {
			JsonObject v = new JsonObject();
			for (String f : fields)
				v.addProperty(f, s(o, f));
			if (!m.containsKey(v.toString()))
				m.put(v.toString(), v);
		}
		return arr(m.values());
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double n(JsonObject o, String k) {
		return d(s(o, k));
	}

	private static double d(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long num(String v, long def) {
		try {
			return (long) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Metres between two "lon,lat" points (haversine); 0 when either is not such a point. */
	private static long dist(String from, String to) {
		try {
			String[] a = from.split(","), b = to.split(",");
			double la1 = Math.toRadians(Double.parseDouble(a[1])), la2 = Math.toRadians(Double.parseDouble(b[1]));
			double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
			double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
			return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String now() {
		return date("yyyy-MM-dd HH:mm:ss", 0);
	}

	private static String date(String format, int days) {
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}
}
