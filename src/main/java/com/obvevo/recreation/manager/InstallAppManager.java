package com.obvevo.recreation.manager;

import android.app.Activity;

import com.obvevo.recreation.entity.AppInfo;
import com.obvevo.recreation.util.PackageUtils;

import java.util.Map;

public class InstallAppManager {
	
	private static InstallAppManager  installAppManager = null;
	private static Map<String, AppInfo> installApps ;
	
	
	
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
		if (installApps ==  null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					InstallAppManager.installApps = PackageUtils.getAllApplications(mContext);
				}
			}).start();
		}
	
	}
	
	public Map<String, AppInfo> getInstallApps()
	{
		return installApps;
	}
	
	
	
	public void clearInstallApps()
	{
		installApps.clear();
		installApps = null;
	}
	
	
	public boolean isInstall(String packname)
	{
		return installApps.get(packname) != null ? true : false;
	}
	
	
	public AppInfo getAppInfo(String packageName)
	{
		return installApps.get(packageName);
		
	}
	
}
