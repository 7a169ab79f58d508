/*
 * Static getters and setters over the SharedPreferences file "config", opened through
 * CaApp.getInstance() on every call, so they throw before CaApp.onCreate has run. A missing key
 * gives a default: true for first launch, an empty string for each text value, and 0 for the
 * retain index. Setters save with commit, which writes synchronously before returning.
 */
package com.netease.ca.app;

import android.content.SharedPreferences;

public final class AppConfig {

	// -------------------------------------------
	// GET方法
	// -------------------------------------------
	/**
	 * 获取是否第一次启动
	 */
	public final static boolean isFirstLaunch() {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		return config.getBoolean("isfirst", true);
	}

	/**
	 * 获取登录用户名
	 */
	public final static String getUsername() {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		return config.getString("username", "");
	}

	/**
	 * 获取登录密码
	 */
	public final static String getPassword() {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		return config.getString("password", "");
	}

	/**
	 * 获得默认同步帐号.
	 */
	public static String getDefaultSyncAccount() {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		// This key is all lower case while the type key below is camel case; keys are
		// case-sensitive, so each must stay as written.
		return config.getString("defaultsyncaccount", "");
	}

	/**
	 * 获得默认同步帐号类型
	 */
	public static String getDefaultSyncAccountType() {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		return config.getString("defaultSyncAccountType", "");
	}

	/**
	 * 获取原邮箱或电话联系人被识别为同一人的保存电话或是邮箱信息
	 */
	public final static int getRetainEmailOrPhone() {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		return config.getInt("retainEmailOrPhone", 0);
	}

	// -------------------------------------------
	// SET方法
	// -------------------------------------------
	/**
	 * 设置原邮箱或电话保存索引
	 */
	public final static void setRetainEmailOrPhone(int index) {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		// commit blocks until the write finishes and returns whether it succeeded; the result is
		// not checked here.
		config.edit().putInt("retainEmailOrPhone", index).commit();
	}

	/**
	 * 保存默认的同步帐号.
	 */
	public static void setDefaultSyncAccount(String account) {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		config.edit().putString("defaultsyncaccount", account).commit();
	}

	/**
	 * 保存默认的同步帐号类型
	 */
	public static void setDefaultSyncAccountType(String type) {
		SharedPreferences config = CaApp.getInstance().getSharedPreferences("config", 0);
		config.edit().putString("defaultSyncAccountType", type).commit();
	}
}
