/*
 * Public fields for the device IMEI and screen width, with no accessors.
 */
package com.obvevo.recreation.entity;

/**
 * 设备信息
 */
public class DeviceInfo {
	public String imei;
	/** 屏幕宽度（像素） */
	public int screen_width;
}
