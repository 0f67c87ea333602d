/*
 * Holds the app-wide network type and save-flow mode as mutable static strings.
 */
package com.obvevo.recreation.util;

public class SettingsConfig {
	// 移动网络的类型
	public static String networkType = "";
	// 是否是省流量模式
	public static String isSaveFlowMode = "off";
}
