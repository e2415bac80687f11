/*
 * Holds the app's shared constants: the server address, the endpoint URLs built from it, a few
 * preference key names and some mutable global flags. HOST is read once from the "ycb.host" system
 * property with a built-in default. Every endpoint constant is derived from HOST when the class is
 * first initialised, so HOST must be set before any of them is read. The non-final statics act as
 * process-wide state that any caller can overwrite.
 */
package com.bribetia.util;

/**
 * Const.java
 * <p>
 * 描述； 系统常用变量类
 * <p>
 */
public class Const {
	/**
	 * Fixed prefix string exposed for callers; nothing in this class builds on it.
	 */
	public static final String LOCAL_PREFIX = "ycb";
	/** 用户配置文件名 */
	public static final String USER_CONFIG = "user";

	/**
	 * Non-final, but DOMAIN and all URLs built on it are fixed when the class initialises, so
	 * assigning HOST afterwards changes none of them.
	 */
	public static String HOST = System.getProperty("ycb.host", "203.0.113.10:8080");

	public static final String DOMAIN = "http://" + HOST + "/ycb";

	/**
	 * Server root without the "/ycb" context path, ending in a slash so relative paths can be
	 * appended.
	 */
	public static final String DOMAINNOT = "http://" + HOST + "/";
	/**
	 * DOMAIN with a trailing slash, for callers that append a bare path segment.
	 */
	public static final String DOMAINFUN =  DOMAIN + "/";

	/**
	 * Ends in "?flag=", so callers must append the flag value; the URL is incomplete on its own.
	 */
	public static final String DOMAINDOWN = DOMAIN + "/updateapk?flag=";

	/**
	 * Directory prefix ending in a slash; callers append a file name to it.
	 */
	public static final String DOMAINEMP = DOMAIN + "/assets/up/";

	/**
	 * User-facing message for a failed network connection, kept here so every caller shows the
	 * same wording.
	 */
	public static final String unnetwork = "网络链接失败，请重新尝试";

	/**
	 * Mutable global that starts at 0; any class may read or change it, so its value depends on
	 * who wrote it last.
	 */
	public static int choose = 0;

	/**
	 * Mutable global that starts as an empty string and is shared across the process.
	 */
	public static String datename = "";

	/**
	 * Name of a stored file or preference; non-final, so it can be reassigned at run time.
	 */
	public static String IS_WIFI_DOWNLOAD_FILENAME = "wifi";
	/**
	 * Key name paired with WD_STATE below; also non-final.
	 */
	public static String WD_STATE_KEY_NAME = "wd_state";

	/**
	 * In-memory flag that starts false; it is not loaded from WD_STATE_KEY_NAME anywhere in this
	 * class.
	 */
	public static boolean WD_STATE = false;

	/**
	 * Shared counter that starts at 0; nothing here increments or resets it.
	 */
	public static int BUZ_SEQUENCE = 0;

	/** 广告接口 **/
	public static final String HOME_AD = DOMAIN
			+ "/p_adv/p_adv_homeAd";
	/** 首页热门服务业务接口 **/
	public static final String HOME_BIZ_SERVICE = DOMAIN
			+ "/p_bizserv/p_bizserv_homeBizserv";
	/**
	 * Has exactly the same path as GRAB_TIME below.
	 */
	public static final String HOME_ACT = DOMAIN
			+ "/p_act/p_act_homeAct";

	/** 易车补动态列表 **/
	public static final String REPLAY_LIST = DOMAIN
			+ "/p_news/p_news_readByPagePhone";
	/** 易车补动态详情 **/
	public static final String REPLAY_DETAILS = DOMAIN
			+ "/p_news/p_news_readById";

	/** 易车补城市接口 **/
	public static final String CITY_LIST = DOMAIN
			+ "/p_city/p_city_readByPageNoCount";
	/** 易车补区域接口 **/
	public static final String CITY_AREA_LIST = DOMAIN
			+ "/p_area/p_area_readByPageNoCount";

	/** 易车补服务列表接口 **/
	public static final String SERVICE_LIST = DOMAIN
			+ "/p_bizserv/p_bizserv_readByServ1NSort";
	/** 易车补二级服务分类接口 **/
	public static final String SERVICE_LIST_SECAND = DOMAIN
			+ "/p_serv2/p_serv2_readByPage";
	/** 易车补服务详情 **/
	public static final String SERVICE_DETAILS = DOMAIN
			+ "/p_bizserv/p_bizserv_readAServ";

	// 易车补拼团
	public static final String GRAB_TIME = DOMAIN
			+ "/p_act/p_act_homeAct";
	/**
	 * List endpoint for the group-buy block; same DOMAIN base as the others.
	 */
	public static final String GRAB_LIST = DOMAIN
			+ "/p_ptserv/p_ptserv_readServInAct";
	/**
	 * Detail endpoint for a single group-buy service.
	 */
	public static final String GRAB_DETAILS = DOMAIN
			+ "/p_ptserv/p_ptserv_readAServ";

	/** 易车补搜索页面 **/
	public static final String SERVICE_LIST_SEARCH = DOMAIN
			+ "/p_bizserv/p_bizserv_readByServ1NSortSearch";
	/** 易车补搜索热词 **/
	public static final String SERVICE_SEARCH = DOMAIN
			+ "/p_srhkey/p_srhkey_readByPage";

	/** 易车补商家详情 **/
	public static final String SERVICE_BIZ = DOMAIN
			+ "/p_biz/p_biz_readABiz";
	/** 易车补商家列表 **/
	public static final String SERVICE_BIZ_LIST = DOMAIN
			+ "/p_biz/p_biz_readByPageNoCount";

	/** 易车补自查一级接口 **/
	public static final String CS_LIST_FIRST = DOMAIN
			+ "/p_selfcheckstep/p_selfcheckstep_checkByTypes";
	/** 易车补自查二级接口 **/
	public static final String CS_LIST_SECEND = DOMAIN
			+ "/p_selfcheckstep/p_selfcheckstep_checkBySickshow";
	/** 易车补自查详情 **/
	public static final String CS_DETAILS = DOMAIN
			+ "/p_selfcheckstep/p_selfcheckstep_checkBySicktimepos";
	/** 易车补自查提交问题 **/
	public static final String CS_QUESTION = DOMAIN
			+ "/p_ask/p_ask_createFromPhone";

	/** 易车补账户登录 **/
	public static final String USER_LOGIN = DOMAIN
			+ "/p_member/p_member_phoneLogin";
	/** 易车补账户注册 **/
	public static final String USER_REG = DOMAIN
			+ "/p_member/p_member_reg";
	/** 易车补账户发送验证码 **/
	public static final String USER_SEND = DOMAIN
			+ "/p_member/p_member_sendValidateCode";
	/** 易车补账户再次发送验证码 **/
	public static final String USER_SEND_AGAIN = DOMAIN
			+ "/p_member/p_member_sendValidateCode";
	/** 易车补账户反馈 **/
	public static final String USER_FEEDBACK = DOMAIN
			+ "/p_feedback/p_feedback_createFromPhone";
	/** 易车补账户已购买服务接口 **/
	public static final String USER_SERVICE_BUY = DOMAIN
			+ "/p_order/p_order_readByPageDone";
	/** 易车补账户待评价服务接口 **/
	public static final String USER_SERVICE_WAIT = DOMAIN
			+ "/p_order/p_order_readByPageNoest";
	/** 易车补账户已取消服务接口 **/
	public static final String USER_SERVICE_CENCEL = DOMAIN
			+ "/p_order/p_order_readByPageCancel";
	/** 易车补账户主页接口 **/
	public static final String USER_HOME = DOMAIN
			+ "/p_member/p_member_mine";
	/** 易车补账户修改个人信息接口 **/
	public static final String USER_UPDATE = DOMAIN
			+ "/p_member/p_member_updateMyInfoPhone";
	/** 易车补账户设置密码 **/
	public static final String USER_SETPASSWORD = DOMAIN
			+ "/p_member/p_member_configPsw";

	/** 易车补账户车辆绑定品牌列表接口 **/
	public static final String USER_CAR_ADD_LIST = DOMAIN
			+ "/p_carbrand/p_carbrand_readByPageNoCount";
	/** 易车补账户车辆绑定车系列表接口 **/
	public static final String USER_CAR_ADD_LIST_S = DOMAIN
			+ "/p_carmodel/p_carmodel_readByPageNoCount";
	/** 易车补账户车辆绑定接口 **/
	public static final String USER_CAR_ADD = DOMAIN
			+ "/p_bindcar/p_bindcar_createFromPhone";

	/** 易车补账户车辆绑定列表 **/
	public static final String USER_CAR_LIST = DOMAIN
			+ "/p_bindcar/p_bindcar_readMyCars";

	/** 易车补账户车辆详情 **/
	public static final String USER_CAR_INFO = DOMAIN
			+ "/p_bindcar/p_bindcar_readACar";

	/** 易车补账户车辆修改 **/
	public static final String USER_CAR_UPDATE = DOMAIN
			+ "/p_bindcar/p_bindcar_updateFromPhone";

	/** 优惠券列表接口 **/
	public static final String COUPON_LIST = DOMAIN
			+ "/p_coupon/p_coupon_readAllValid";
	/** 优惠券我的列表 **/
	public static final String COUPON_MINE_LIST = DOMAIN
			+ "/p_couponmember/p_couponmember_readMine";
	/** 优惠券详情接口 **/
	public static final String COUPON_DETAILS = DOMAIN
			+ "/p_coupon/p_coupon_readById";
	/** 优惠券领用接口 **/
	public static final String COUPON_RECEIVE = DOMAIN
			+ "/p_couponmember/p_couponmember_takeCoupon";
	/** 系统选定优惠券用户接口 **/
	public static final String COUPON_USE = DOMAIN
			+ "/p_couponmember/p_couponmember_readMineByServ";
	/** 提供优惠券服务列表 **/
	public static final String COUPON_SERVER_LIST = DOMAIN
			+ "/p_bizserv/p_bizserv_allBizservInCoupon";

	/** 用户预约报价接口 **/
	public static final String ORDER_SUMBIT = DOMAIN
			+ "/p_order/p_order_createOrderPing";
	/** 生成Ping++交易号接口 **/
	public static final String ORDER_CHARGE_PING = DOMAIN
			+ "/p_order/p_order_createCharge";
	/** 支付成功改变 **/
	public static final String ORDER_BACK_PING = DOMAIN
			+ "/p_order/p_order_payOrderWebhook";
	/** 订单取消申请接口 **/
	public static final String ORDER_REMOVE = DOMAIN
			+ "/p_order/p_order_applyCancelOrder";
	/** 订单取消申请成功退款走的通道 **/
	public static final String ORDER_REMOVE_PING = DOMAIN
			+ "/p_order/p_order_cancelOrderWebhook";

	/** 提交报价接口 **/
	public static final String TALK_SERVICE_SUMBIT = DOMAIN
			+ "/p_estimate/p_estimate_createPhone";
	/** 活动分享加入助车计划接口 **/
	public static final String TALK_PLAT_SUMBIT = DOMAIN
			+ "/p_estimateact/p_estimateact_createPhone";
	/** 服务获取报价列表接口 **/
	public static final String TALK_SERVICE_LIST = DOMAIN
			+ "/p_estimate/p_estimate_readAllEstimateByServ";
	/** 活动获取报价列表接口 **/
	public static final String TALK_PLAT_LIST = DOMAIN
			+ "/p_estimateact/p_estimateact_readAllEstimateByServ";
	/** 获取商家详情报价**/
	public static final String TALK_BUZ_SERVICE_LIST = DOMAIN
			+ "/p_estimate/p_estimate_readAllEstimateByBiz";


	/**
	 * Written out in full and not built from HOST, so setting ycb.host does not change this URL.
	 */
	public static String shareurl = "http://203.0.113.10:8080/ycb/reg.jsp";
}
