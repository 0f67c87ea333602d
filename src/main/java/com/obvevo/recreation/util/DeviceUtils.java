/*
 * Collects device details for requests. Each method catches its own failure and returns a fallback
 * value instead of throwing.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obvevo.recreation.entity.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息
 */
public class DeviceUtils {

	/**
	 * 屏幕宽度和IMEI, 读不到IMEI时imei为null
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		// Physical width in pixels for the current orientation.
		info.screen_width = context.getResources().getDisplayMetrics().widthPixels;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A SecurityException or any other failure is caught, leaving imei null.
			info.imei = tm.getDeviceId();
		} catch (Exception e) {
			// 无权限或新系统不再提供IMEI
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 本机第一个非回环的IPv4地址, 没有时返回空串(ip参数不能为null)
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when there are no interfaces, so that case
			// falls through to the empty string.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first match found; loopback and IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// An empty string, never null, when nothing is found or listing fails.
		return "";
	}
}
