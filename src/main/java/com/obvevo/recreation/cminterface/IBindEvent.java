/*
 * Contract for attaching event handlers to the views under a parent view.
 */
package com.obvevo.recreation.cminterface;

import android.view.View;

public interface IBindEvent {
	/**
	 * 绑定事件
	 */
	public void bindEvent(View parentView); 
	
}
