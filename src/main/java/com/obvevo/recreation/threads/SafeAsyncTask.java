package com.obvevo.recreation.threads;

import android.os.AsyncTask;

/**
 * 图片加载等后台任务的基类：子类实现 doInBackground，在 onPostExecute 里回到 UI 线程处理结果。
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
}
