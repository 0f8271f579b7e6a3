/*
 * Chooses per-build branding from the compile-time constant CURRENT_APP. Each getter switches on
 * that one value to return the enterprise code, the display name or the company string for the
 * selected variant. Changing CURRENT_APP rebrands all three getters together.
 */
package com.calberia.juxian.util;

public class PackConfig {

	public static final String EnterpriseCode = "";
	/**
	 * This matches the name getAppName returns for DEFAULT, so renaming that variant means
	 * updating both places.
	 */
	public static final String AppName = "菁体育创作工具";
	/**
	 * Set to DEFAULT (5). Being a constant, it fixes at compile time which switch arm each getter
	 * takes.
	 */
	public static final int CURRENT_APP = AppSwitch.DEFAULT;

	/**
	 * The variant ids are not in declaration order (DEFAULT is 5, HUIJIE is 6). A new variant
	 * needs a value no other uses, because a duplicate case label stops the switches from
	 * compiling.
	 */
	public static interface AppSwitch {
		int JU_XIAN_TEST = 0;
		int JU_XIAN = 1;
		int ZHU_BO = 2;
		int XIN_SHI_XIAN = 3;
		int HAN_TU = 4;
		int HUIJIE = 6;
		int DEFAULT = 5;
	}

	public static String getEnterpriseCode() {
		String enterpriseCode = "";
		switch (CURRENT_APP) {
		case AppSwitch.JU_XIAN_TEST:
			enterpriseCode = "";
			break;
		case AppSwitch.JU_XIAN:
			enterpriseCode = "";
			break;
		case AppSwitch.ZHU_BO:
			enterpriseCode = "3fb5460";
			break;
		case AppSwitch.XIN_SHI_XIAN:
			enterpriseCode = "6b0b49f";
			break;
		case AppSwitch.HAN_TU:
			enterpriseCode = "2831722";
			break;
		case AppSwitch.HUIJIE:
			enterpriseCode = "7a74afd";
			break;
		case AppSwitch.DEFAULT:
			enterpriseCode = "";
			break;
		}
		return enterpriseCode;
	}
	public static String getAppName() {
		String appname = "";
		switch (CURRENT_APP) {
			case AppSwitch.JU_XIAN_TEST:
				appname = "聚现测试版";
				break;
			case AppSwitch.JU_XIAN:
				appname = "聚现";
				break;
			case AppSwitch.ZHU_BO:
				appname = "筑播";
				break;
			case AppSwitch.XIN_SHI_XIAN:
				appname = "新视现";
				break;
			case AppSwitch.HAN_TU:
				appname = "HANFOTO";
				break;
			case AppSwitch.HUIJIE:
				appname = "鱼塘直播";
				break;
			case AppSwitch.DEFAULT:
				appname = "菁体育创作工具";
				break;
		}
		return appname;
	}
	/**
	 * Only five variants have an arm here. For HUIJIE and DEFAULT, the current build, no case
	 * matches and the initial value is returned unchanged.
	 */
	public static String getAppCompany() {
		String company = "";
		switch (CURRENT_APP) {
			case AppSwitch.JU_XIAN_TEST:
				company = "calberia";
				break;
			case AppSwitch.JU_XIAN:
				company = "calberia";
				break;
			case AppSwitch.ZHU_BO:
				company = "xinmeitizhongxin";
				break;
			case AppSwitch.XIN_SHI_XIAN:
				company = "新视现";
				break;
			case AppSwitch.HAN_TU:
				company = "HANFOTO";
				break;
		}
		return company;
	}


}
