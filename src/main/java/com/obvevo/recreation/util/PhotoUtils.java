/*
 * Asks the system crop activity to crop an image and sends the result to the calling activity's
 * onActivityResult.
 */
package com.obvevo.recreation.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 图片裁剪
 */
public class PhotoUtils {

	/**
	 * 裁剪图片(1:1), 结果以"data"返回给requestCode 13
	 */
	public static void startPhotoZoom(Uri uri, Activity context) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// return-data asks for the cropped 200 by 200 bitmap inside the result Intent's data
		// extra.
		intent.putExtra("return-data", true);
		context.startActivityForResult(intent, Constant.RESTULT);
	}
}
