/*
 * Lets an implementer supply its own RequestVo object on demand.
 */
package com.obvevo.recreation.cminterface;

import com.obvevo.recreation.entity.RequestVo;

public interface ICustomRequestVo {
	/**
	 * 获取自定义请求RequestVo
	 */
	public RequestVo  getCustomRequestVo();
}
