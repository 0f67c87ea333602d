/*
 * Receives SmartMenu actions and requests to refresh the photo library.
 */
package com.obvevo.recreation.cminterface;

import com.obvevo.recreation.customview.SmartMenu;

public interface SmartMenuListener {

	public void onAction(SmartMenu.MenuAction action);


	/**刷新照片库*/
	public void onReflesh();

}
