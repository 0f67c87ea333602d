/*
 * Turns a server login response into a CMUserInfo and stores account data in two places: a private
 * file holding a JSON array of encrypted name/sign pairs, and one auto-login record in a private
 * SharedPreferences file. saveAccountToFile reads the whole array from the file's first line,
 * updates or appends the entry for the encrypted user name, then rewrites the file. The preference
 * methods all use USER_PREFS_KEY. saveAcountToSharePrefs writes the record and
 * getAccountFrmSharePrefs reads it back. clearSharePresfs and logOutClearInfo each wipe every key
 * in that file.
 */
package com.obvevo.recreation.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obvevo.recreation.entity.CMAccountInfo;
import com.obvevo.recreation.entity.CMUserInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStoreUtil {
	
	/**
	 * File name, under the app's files directory, of the JSON array of encrypted accounts.
	 */
	public static final String CM_ACCOUNT_FILE_INFO = "cm_file_acounts";
	public static final String USER_PREFS_KEY = "acount_info_prfs";
	
	/**
	 * 将jsonString转换为CMUserInfo
	 */
	public static CMUserInfo parseJsonToUserInfo(String jsStr) {
		// Stays null only when the outer string is not valid JSON; a JSONException after the
		// object is created returns it partly filled.
		CMUserInfo cmUser = null;
		try {
			JSONObject jsObj = new JSONObject(jsStr);
			cmUser = new CMUserInfo();
			
			// The "result" value is fetched as a string and parsed again, so it can be a nested
			// object or a string holding one.
			JSONObject resultObj = new JSONObject(jsObj.getString("result"));
			cmUser.setBirthday(resultObj.getString("birthday"));
			cmUser.setCity(resultObj.getString("city"));
			cmUser.setEmail(resultObj.getString("email"));
			cmUser.setIntro(resultObj.getString("intro"));
			// Every getString/getInt here throws if its key is missing, which stops filling at
			// that field.
			cmUser.setLevel(resultObj.getInt("level"));
			cmUser.setMobile(resultObj.getString("mobile"));
			cmUser.setNickName(resultObj.getString("nickname"));
			cmUser.setPoint(resultObj.getInt("point"));
			cmUser.setProvince(resultObj.getString("province"));
			cmUser.setQq(resultObj.getString("qq"));
			cmUser.setSessionId(resultObj.getString("seid"));
			cmUser.setSex(resultObj.getInt("sex"));
			cmUser.setUid(resultObj.getInt("uid"));
			cmUser.setVip(resultObj.getString("vip"));
			cmUser.setHead(resultObj.getString("head"));
			// The only optional field.
			if (resultObj.has("cover")) {
				cmUser.setCover(resultObj.getString("cover"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cmUser;
	}
	
	/***
	 * 加密后把账号保存到文件
	 * @param mUserName
	 * @param mPassword
	 */
	public static void saveAccountToFile(String mUserName, String mPassword ,Activity context) {
		// Matching below compares encrypted names, so an existing entry is found only when
		// encrypting the same name with this key yields the same text.
		String mEncrySuName = CMAESSafeUtil.encrypt(mUserName, SignUtil.AES_KEY_LOGIN);
		String mEncrySuPassword = CMAESSafeUtil.encrypt(mPassword, SignUtil.AES_KEY_LOGIN);
		File filesDir = new File(context.getFilesDir().toString());
		if (!filesDir.exists()) {
			filesDir.mkdir();
		}
		File accoutFile = new File(filesDir.getAbsolutePath() + File.separator + CM_ACCOUNT_FILE_INFO);
		boolean isExistAcount = false;
		try {
			JSONArray accountJsonArray = null;
			JSONObject acountJosn = null;
			// A first save starts from an empty array.
			if (!accoutFile.exists()) {
				accoutFile.createNewFile();
				accountJsonArray = new JSONArray();
			} else {
				FileInputStream fis = new FileInputStream(accoutFile);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				String jsonArrayStr = br.readLine();
				br.close();
				accountJsonArray = new JSONArray(jsonArrayStr);
			}
			// Opening this stream truncates the file, so it must come after the read above.
			FileOutputStream fos = new FileOutputStream(accoutFile);
			for (int i = 0; i < accountJsonArray.length(); i++) {
				JSONObject tJosn = (JSONObject) accountJsonArray.get(i);
				String tAcount = tJosn.getString("name");
				// On a match the sign is replaced in place, and the break means only the first
				// matching entry is updated.
				if (tAcount.equals(mEncrySuName)) {
					isExistAcount = true;
					tJosn.put("name", mEncrySuName);
					tJosn.put("sign", mEncrySuPassword);
					break;
				}
			}

			// New names are appended, so the array keeps first-save order.
			if (!isExistAcount) {
				acountJosn = new JSONObject();
				acountJosn.put("name", mEncrySuName);
				acountJosn.put("sign", mEncrySuPassword);
				accountJsonArray.put(acountJosn);
			}

			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(accountJsonArray.toString());
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 历史记录保存在sharedpref中
	 * @param context
	 * @param cmAccoutInfo
	 */
	public static void saveAcountToSharePrefs(Activity context, CMAccountInfo cmAccoutInfo) {
		// Both methods below read and write the same private preferences file.
		SharedPreferences sp = context.getSharedPreferences(UserStoreUtil.USER_PREFS_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("autoUn", cmAccoutInfo.getAccountName());
		editor.putString("autoSign", cmAccoutInfo.getAccountPassword());
		editor.putString("head", cmAccoutInfo.getHead());
		editor.putInt("sex", cmAccoutInfo.getSex());
		editor.putBoolean("isAuto", cmAccoutInfo.isAutoLogin());
		// Always true, whatever the account says.
		editor.putBoolean("isSavePassword", true);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public static void clearSharePresfs(Activity context){
		SharedPreferences sp = context.getSharedPreferences(UserStoreUtil.USER_PREFS_KEY, Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/***
	 * 从sharedpref中读取自动登录的账号,没有账号或密码时返回null
	 * 
	 * @param context
	 */
	public static CMAccountInfo getAccountFrmSharePrefs(Activity context) {

		CMAccountInfo cmAccount = null;
		SharedPreferences sharePrefs = context.getSharedPreferences(UserStoreUtil.USER_PREFS_KEY, Activity.MODE_PRIVATE);
		if (sharePrefs != null) {
			// Empty-string defaults let the check below treat a missing key as absent.
			String sharedPrefsUN = sharePrefs.getString("autoUn", "");
			String sharePrefsSign = sharePrefs.getString("autoSign", "");
			// uuid is read back but never written by this class.
			String uuid = sharePrefs.getString("uuid", "");
			boolean isAuto = sharePrefs.getBoolean("isAuto", false);
			int sex = sharePrefs.getInt("sex", 0);
			// Returns null unless both name and sign are non-empty; head is not restored.
			if (sharedPrefsUN != null && !sharedPrefsUN.equals("") && sharePrefsSign != null
					&& !sharePrefsSign.equals("")) {
				cmAccount = new CMAccountInfo();
				cmAccount.setAccountName(sharedPrefsUN);
				cmAccount.setAccountPassword(sharePrefsSign);
				cmAccount.setUuid(uuid);
				cmAccount.setAutoLogin(isAuto);
				cmAccount.setSex(sex);
			}
		}
		return cmAccount;
	}
	/****
	 * 退出之后清除自动登录缓存 
	 * @param ctx
	 */
	public static void logOutClearInfo(Activity ctx) {
		SharedPreferences sharePrefs = ctx.getSharedPreferences(USER_PREFS_KEY, Activity.MODE_PRIVATE);
		// Same effect as clearSharePresfs.
		sharePrefs.edit().clear().commit();
	}
}
