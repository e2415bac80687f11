/*
 * Keeps the member across launches by turning the whole Member into JSON with Gson under one
 * preferences key and back, so getMember gives a default Member until doSave has run once.
 */
package com.bribetia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.xy.ycb.entity.Member;

/**
 * 本地保存的会员信息：整个 Member 以 JSON 存在 Const.USER_CONFIG 配置文件的 "member" 项里。
 */
public class APPUserData {

	private SharedPreferences sp;

	public APPUserData(Context context) {
		sp = context.getSharedPreferences(Const.USER_CONFIG, Context.MODE_PRIVATE);
	}

	/** 读取会员，没有保存过时返回新的 Member（未登录） */
	public Member getMember() {
		String json = sp.getString("member", null);
		return json == null ? new Member() : new Gson().fromJson(json, Member.class);
	}

	public void doSave(Member member) {
		// commit writes at once on the calling thread and replaces the whole stored member, so the
		// next getMember sees it.
		sp.edit().putString("member", new Gson().toJson(member)).commit();
	}
}
