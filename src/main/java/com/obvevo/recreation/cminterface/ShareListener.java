/*
 * Callbacks marking the start, success and failure of a share action.
 */
package com.obvevo.recreation.cminterface;

public interface ShareListener {
	public void startShare();
	
	public void shareSuccess();
	
	public void shareFail();
}
