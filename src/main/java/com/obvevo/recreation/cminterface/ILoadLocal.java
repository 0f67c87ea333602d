/*
 * Returns locally loaded data to the caller as an untyped Object.
 */
package com.obvevo.recreation.cminterface;

public interface ILoadLocal {

	/**
	 * 异步加载本地数据
	 */
	public Object loadLocal();
 
	
}
