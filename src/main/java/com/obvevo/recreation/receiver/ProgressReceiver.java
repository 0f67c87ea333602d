/*
 * Relays download-progress broadcasts to one callback. Constructing it registers it with the given
 * context for PROGRESS_ACTION, and each matching intent is handed unchanged to the
 * IRecevicerProcess set through setRecevicerProcess.
 */
package com.obvevo.recreation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 *@category 广播接收下载进度
 */
public class ProgressReceiver extends BroadcastReceiver {

	public static String PROGRESS_ACTION = "com.obvevo.gamebox.download.progress";
	public static String PROGRESS_KEY= "key";
	public static String PROGRESS_PROGRESS_NAME= "progress";
	 /** 
     * 接口
     */
    public IRecevicerProcess recevicer;
    public ProgressReceiver(Context context){
        IntentFilter filter = new IntentFilter(PROGRESS_ACTION);
        context.registerReceiver(this, filter);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a callback is set are dropped, not queued.
        if(null != recevicer)
            recevicer.recevieDo(intent);
    }
    /** 
     * 设置接收广播的处理接口
     * @param processer
     */
    public void setRecevicerProcess(IRecevicerProcess processer){
        // A later call replaces the earlier callback, and passing null stops delivery.
        recevicer = processer;
    }
    public static interface IRecevicerProcess {
        public void recevieDo(Intent data);
    }

}
