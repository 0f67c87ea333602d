package com.umeng.socialize.controller;

import java.util.HashMap;

/**
 * Stand-in for the Umeng social SDK (v3) com.umeng.socialize.controller.UMServiceFactory. Hands
 * out one UMSocialService per descriptor, so every screen that asks for the same descriptor shares
 * its config.
 */
public class UMServiceFactory {

	private static HashMap<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			services.put(descriptor, service);
		}
		return service;
	}
}
