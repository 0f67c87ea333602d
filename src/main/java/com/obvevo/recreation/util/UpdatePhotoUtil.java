/*
 * Starts the camera or gallery for a new profile photo and turns the result into a Bitmap.
 * startCamera and startAlbum launch with Constant.OPEN_CAMERA and Constant.OPEN_GALLERY. The
 * activity then passes its onActivityResult arguments to receiveBitmapInActivityResult, which
 * reads FACE_DIR/image.jpg or the picked image, shrinks wide images, and optionally hands the
 * image to PhotoUtils.startPhotoZoom. A later Constant.RESTULT result is read from its data extra.
 */
package com.obvevo.recreation.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.obvevo.recreation.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 更新用户头像：拍照、从相册选取及处理返回结果
 */
public class UpdatePhotoUtil {
	/**
	 * 图片的缩放比例,原图的宽高除于缩放比例
	 */
	private final static int SCALE = 4;

	/**
	 * 打开照像机
	 * 
	 */
	public static void startCamera(final Activity context) {
		Intent openCameraIntent = new Intent();
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// With storage mounted, the camera is told to write the full picture to
		// FACE_DIR/image.jpg, which the receive method reads back. Without it no output is set,
		// and the image is taken from the result's data extra.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			File dir = new File(MainActivity.FACE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(MainActivity.FACE_DIR, "image.jpg");
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		context.startActivityForResult(openCameraIntent, Constant.OPEN_CAMERA);
	}

	public static void startAlbum(final Activity context) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		context.startActivityForResult(intent, Constant.OPEN_GALLERY);
	}

	public static Bitmap receiveBitmapInActivityResult(int requestCode,
			Intent data, Activity context, int resultCode, boolean isZoom) {
		Bitmap bmp = null;
		// Any result code other than RESULT_OK leads to null.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constant.OPEN_CAMERA) {
				if (Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState())) {
					// readBitMap already halves each side, and a width still over 480 is then
					// divided by SCALE. For example, a 2000x1500 photo decodes to 1000x750 and
					// becomes 250x187; the source bitmap is recycled once the smaller copy exists.
					Bitmap bitmap = readBitMap(MainActivity.FACE_DIR + "/"
							+ "image.jpg");
					Bitmap result = null;
					// 图片宽度大于480就对它进行缩放
					if (bitmap != null) {
						if (bitmap.getWidth() > 480) {
							result = ImageTools.zoomBitmap(bitmap, bitmap.getWidth()
									/ SCALE, bitmap.getHeight() / SCALE);
							bitmap.recycle();
						} else {
							result = bitmap;
						}
						// 是否需要缩放图片
						if (isZoom) {
							// With isZoom the crop flow starts from the file, yet the scaled
							// bitmap is still returned.
							PhotoUtils.startPhotoZoom(
									Uri.fromFile(new File(MainActivity.FACE_DIR
											+ "/" + "image.jpg")), context);
						}
					}
					// The camera branch returns here, so the null data check at the end cannot
					// clear its bitmap.
					return result;
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						return (Bitmap) extras.get("data");
					}
				}
			} else if (requestCode == Constant.OPEN_GALLERY) {
				ContentResolver resolver = context.getContentResolver();
				if (data != null) {
					// 获得图片的uri
					Uri originalUri = data.getData();
					try {
						// 读取原始图片的bitmap
						Bitmap photo = MediaStore.Images.Media.getBitmap(
								resolver, originalUri);
						if (photo != null) {
							Bitmap smallBitmap;
							// Gallery images load at full size, so only the division by SCALE
							// applies, e.g. an image 2000 wide becomes 500 wide.
							if (photo.getWidth() > 480) {
								smallBitmap = ImageTools.zoomBitmap(photo,
										photo.getWidth() / SCALE,
										photo.getHeight() / SCALE);
								photo.recycle();
							} else {
								smallBitmap = photo;
							}
							// 是否需要缩放图片
							if (isZoom) {
								// With isZoom the crop starts from the picked uri and null is
								// returned; the bitmap is returned only when isZoom is false.
								PhotoUtils.startPhotoZoom(data.getData(),
										context);
							}
							// 是否是希望显示图片的Bitmap
							if (!isZoom) {
								bmp = smallBitmap;
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A RESTULT result takes the bitmap from the data parcelable extra.
			if (requestCode == Constant.RESTULT) {
				Bundle extras = data.getExtras();
				bmp = (Bitmap) extras.getParcelable("data");
			}
		}
		// Any path with a null data intent ends with null, except the camera branch that already
		// returned.
		if (data == null) {
			bmp = null;
		}

		return bmp;
	}

	/**
	 * 按1/2采样读取图片，避免OOM
	 * 
	 * @param fullFilePath
	 *            SD卡上的路径
	 * @return 返回bitmap 或者 null
	 */
	public static Bitmap readBitMap(String fullFilePath) {
		Bitmap bitmap = null;
		File file = new File(fullFilePath);

		// A missing file, a stream that fails to open, or running out of memory all yield null; on
		// OutOfMemoryError a GC is requested before returning.
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(fullFilePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of 2 halves width and height, leaving a quarter of the pixels.
				options.inSampleSize = 2;

				bitmap = BitmapFactory.decodeStream(fis, null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return bitmap;

	}
}
