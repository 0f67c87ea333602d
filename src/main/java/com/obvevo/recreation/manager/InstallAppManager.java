/*
 * Loads the installed application list once on a background thread and answers lookups by package
 * name from it. getInstance starts the load on first use, and every read goes through
 * getInstallApps, which waits for the loader thread to finish before returning the shared map.
 * clearInstallApps drops the map and the instance, so the next getInstance loads the list again.
 */
package com.obvevo.recreation.manager;

import android.app.Activity;

import com.obvevo.recreation.entity.AppInfo;
import com.obvevo.recreation.util.PackageUtils;

import java.util.Map;

public class InstallAppManager {
	
	private static InstallAppManager  installAppManager = null;
	private static Map<String, AppInfo> installApps ;
	private static Thread loader;// 读取安装列表的后台线程
	
	
	
	private InstallAppManager() {
	}
	
	
	
	public static InstallAppManager getInstance(final  Activity mContext)
	{
		if (installAppManager == null ) {
			installAppManager	 =  new InstallAppManager();
			 initInstallApps(mContext);
		}
		
		return installAppManager;
	}
	
	// 在后台线程获取安装的应用列表
	private static void initInstallApps(final Activity mContext) {
		// No load starts when a map already exists.
		if (installApps ==  null) {
			loader = new Thread(new Runnable() {
				
				@Override
				public void run() {
					InstallAppManager.installApps = PackageUtils.getAllApplications(mContext);
				}
			});
			loader.start();
		}
	
	}
	
	// 后台线程还没读完时等它读完
	public Map<String, AppInfo> getInstallApps()
	{
		try {
			// join returns at once if the loader has finished; on interrupt the flag is restored
			// and the map may still be null.
			loader.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return installApps;
	}
	
	
	
	public void clearInstallApps()
	{
		getInstallApps().clear();
		installApps = null;
		// 下次 getInstance 重新读取
		installAppManager = null;
	}
	
	
	public boolean isInstall(String packname)
	{
		// A package counts as installed when the map holds a non-null entry for it.
		return getInstallApps().get(packname) != null ? true : false;
	}
	
	
	public AppInfo getAppInfo(String packageName)
	{
		return getInstallApps().get(packageName);
		
	}
	
}
