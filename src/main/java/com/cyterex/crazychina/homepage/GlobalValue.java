/*
 * Static values shared across the app: two broadcast action strings, a mutable map scale that any
 * class can read or overwrite, and a 34-name province array.
 */
package com.cyterex.crazychina.homepage;

public class GlobalValue {
	private static final String TAG = "Global";
	public static String ImageViewForBroadcast = "com.cyterex.crazychina.ImageViewForBroadcast";
	public static String PassedForBroadcast = "com.cyterex.crazychina.PassedForBroadcast";
	// 保存地图的初始缩放状态
	public static float currentScale = 1.0f;

	// 中国34个省份简称
	public static String[] Provinces = { "北京", "上海", "天津", "重庆", "浙江", "广东",
			"江苏", "山东", "福建", "安徽", "四川", "湖北", "河北", "云南", "黑龙江", "吉林",
			"辽宁", "海南", "湖南", "河南", "贵州", "江西", "广西", "陕西", "山西", "青海",
			"宁夏", "甘肃", "西藏", "内蒙古", "新疆", "台湾", "香港", "澳门" };
}
