/*
 * Static helpers for server response text. They take the last URL path segment, read the total
 * count inside a JSON result field, remove newlines, split dash-separated dates, and format a
 * timestamp as today-or-month-day text. Each method stands alone.
 */
package com.obvevo.recreation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符工具类
 * 
 * 
 */
public class StringUtil {
	/**
	 * 获取最后一个url最后一个"/"后面的字符串
	 * 
	 * @param url
	 * @return
	 */
	public static String getLastPathSegment(final String url) {
		// "a/b/c.png" gives "c.png"; with no slash, lastIndexOf returns -1 and the whole string
		// comes back.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	/**
	 * 根据服务器返回的json的数据,取得总条数
	 * 
	 * @param result
	 *            json数据
	 * @return
	 */
	public static int getTotal(final String result) {
		int nTotal = 0;
		String sTotal;
		try {
			// result is read as a string and parsed again, so it may be a nested object or a
			// string holding JSON. Any parse failure or missing field returns 0, and
			// getResultCount behaves the same way.
			JSONObject jsonResult = new JSONObject(result);
			sTotal = jsonResult.getString("result");
			JSONObject jsonTotal = new JSONObject(sTotal);
			nTotal = jsonTotal.getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nTotal;
	}

	/**
	 * 解析json中result里的total值
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static int getResultCount(String jsonStr) {
		int count = 0;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject result = new JSONObject(json.getString("result"));
			count = result.getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}

	public static String replace(final String str) {
		String sReplace = str;
		// Removes every newline; carriage returns stay.
		if (str.indexOf("\n") != -1) {
			sReplace = str.replaceAll("\n", "");
		}
		return sReplace;
	}

	public static String getYear(final String string) {
		// Splits on "-", so "x-y-z" gives x, y and z from getYear, getMonth and getDay. Null or
		// empty input gives "0", and a string with too few parts throws
		// ArrayIndexOutOfBoundsException.
		return (string == null || string.equals("")) ? "0" : string.split("-")[0];
	}

	public static String getMonth(final String string) {
		return (string == null || string.equals("")) ? "0" : string.split("-")[1];
	}

	public static String getDay(final String string) {
		return (string == null || string.equals("")) ? "0" : string.split("-")[2];
	}
	
	/**
	 * 格式化日期，当天显示为"今天  HH:mm"，否则显示为"MM-dd  HH:mm"
	 */
	public static String formatDate(String sDate) {
		String result = "";
		Calendar c = Calendar.getInstance();
		Date date = null;
		String month, hour, minute, day;
		int year = c.get(Calendar.YEAR);
		int today = c.get(Calendar.DATE);
		int curMonth = c.get(Calendar.MONTH) + 1;
		// Null, empty or unparseable input returns "".
		if (sDate != null && !sDate.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date = sdf.parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				Calendar lastModifyTime = Calendar.getInstance();
				lastModifyTime.setTime(date);
				int getDay = lastModifyTime.get(Calendar.DATE);
				int getMonth = lastModifyTime.get(Calendar.MONTH) + 1;
				int getYear = lastModifyTime.get(Calendar.YEAR);
				// "Today" means the same day, month and year as the device clock in the default
				// time zone; time of day is not compared.
				if (today == getDay && curMonth == getMonth && year == getYear) {
					// Hour and minute are zero-padded to two digits, e.g. 9 hours 5 minutes today
					// gives "今天  09:05"; other days also pad month and day.
					if (date.getMinutes() < 10) {
						minute = "0" + date.getMinutes();
					} else {
						minute = date.getMinutes() + "";
					}
					if (date.getHours() < 10) {
						hour = "0" + date.getHours();
					} else {
						hour = date.getHours() + "";
					}
					result = "今天  " + hour + ":" + minute;
				} else {
					if (date.getMinutes() < 10) {
						minute = "0" + date.getMinutes();
					} else {
						minute = date.getMinutes() + "";
					}
					if (date.getHours() < 10) {
						hour = "0" + date.getHours();
					} else {
						hour = date.getHours() + "";
					}
					if (date.getDate() < 10) {
						day = "0" + date.getDate();
					} else {
						day = date.getDate() + "";
					}
					if (date.getMonth() + 1 < 10) {
						month = "0" + (date.getMonth() + 1);
					} else {
						month = (date.getMonth() + 1) + "";
					}
					result = month + "-" + day + "  " + hour + ":" + minute;
				}
			}
		}
		return result;
	}

}
