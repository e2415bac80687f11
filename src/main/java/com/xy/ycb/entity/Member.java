/*
 * Holds the member's account, profile, chosen city and area, and last location as one bean.
 * APPUserData turns the whole object into JSON with Gson and back. Gson reads and writes the
 * fields directly, so field names are the stored keys, and renaming a field loses that value from
 * data saved before. Fields missing from stored JSON keep the initial values here, because Gson
 * builds the object through the no-argument constructor. All strings start non-null, so joining
 * longitude and latitude gives "," rather than "null,null" before a location is set.
 */
package com.xy.ycb.entity;

import java.io.Serializable;

/**
 * 会员：登录信息、资料和当前城市/区域、定位。id 为 0 表示未登录。
 */
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until a login sets it; ActServerDetails sends a member with id 0 to login before buying.
	 */
	private int id;
	private String phone = "";
	private String psw = "";
	private String nick = "";
	private String sex = "";
	private String birth = "";
	private String job = "";
	private String pic = "";
	private String bindbizid = "";
	private String regdate = "";
	private String url = "";
	/**
	 * The city id and name pair that a new member starts with.
	 */
	private String cityid = "1";
	private String cityname = "南京";
	private String areaid = "";
	private String areaname = "";
	/**
	 * Kept as text; ActServerDetails sends them joined as longitude,latitude.
	 */
	private String longitude = "";
	private String latitude = "";
	/** 定位成功前为 true */
	private boolean islation = true;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBindbizid() {
		return bindbizid;
	}

	public void setBindbizid(String bindbizid) {
		this.bindbizid = bindbizid;
	}

	/**
	 * regdate and url have setters only; Gson still saves and restores them with the other fields.
	 */
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public boolean isIslation() {
		return islation;
	}

	public void setIslation(boolean islation) {
		this.islation = islation;
	}
}
