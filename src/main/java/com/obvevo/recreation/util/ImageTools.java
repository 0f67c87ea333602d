/*
 * Static bitmap helpers: savePhotoToSDCard writes a bitmap as a PNG file and zoomBitmap returns a
 * scaled copy; they share no state.
 */
package com.obvevo.recreation.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageTools {

	/**
	 * 把图片以 PNG 存为 path 目录下的 photoName.png（目录不存在时创建），返回该文件；写入失败返回 null
	 */
	public static File savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		if (!dir.exists()) {
			// If the directory cannot be made, opening the stream below throws an IOException and
			// the method returns null.
			dir.mkdirs();
		}
		File photoFile = new File(dir, photoName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// PNG is lossless, so the quality value 100 does not change the output.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			photoFile.delete();
			photoFile = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return photoFile;
	}

	/**
	 * 把图片缩放成 width x height，返回新的位图
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so the aspect ratio is not kept: 400x200 to 100x100 scales
		// by 0.25 across and 0.5 down.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
