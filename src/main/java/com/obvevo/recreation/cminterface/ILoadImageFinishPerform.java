/*
 * Post-load image action that also carries an int, boolean and object payload.
 */
package com.obvevo.recreation.cminterface;

/**
 * 图片加载完成后对图片进行处理
 * 
 */
public interface ILoadImageFinishPerform {
	
   
	int getInt();

	boolean getBoolean();

	Object getObject();
 
   public void perform();
}
