/*
 * Callback pair reporting whether an authentication attempt succeeded or failed.
 */
package com.obvevo.recreation.cminterface;

public interface AuthListener {
	public void authSuccess();
	
	public void authFail();
}
