package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK (v3) com.umeng.socialize.controller.RequestType; only the
 * SOCIAL kind the app asks for.
 */
public enum RequestType {
	SOCIAL
}
