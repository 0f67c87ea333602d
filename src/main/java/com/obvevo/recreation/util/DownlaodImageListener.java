/*
 * Base listener for image downloads with empty callbacks for progress, start, success and failure.
 * Subclasses override what they need, and the public fields carry per-request settings.
 */
package com.obvevo.recreation.util;

import android.graphics.Bitmap;

public class DownlaodImageListener {
	public int id = 0;						// 当前对象ID
	public int fromType = 0;				// 当前图片来源类型
	public boolean isBlock = false;			// 判断该请求是否需要阻塞线程
	public boolean isRepeat = true;
	public DownlaodImageListener(int id)
	{
		this.id = id;
	}
	public void inDownloading(int curSize , int max)
	{
		
	}
	public void beforeDownload()
	{
		
	}
	public void afterDownload(Bitmap bitmap,int formType)
	{
		
	}
	public void downloadFail(String url)
	{
		
	}
}
