/*
 * Holds the status check that every parser here shares. checkResponse reads the top-level response
 * field; each subclass calls it first and returns null when it gives null.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象解析器，封装一些解析器需要的通用功能.
 *
 * @param <T>: 解析对象类型
 */
public abstract class BaseParser<T> {
    public abstract T parseJSON(String json) throws JSONException;

    //检查响应是否正常，正常则返回response的值；错误码为20601时返回"20601"，其他错误返回null
    public String checkResponse(String json) throws JSONException {
        if (null == json) {
            return null;
        }
        //判断服务器是否返回错误
        JSONObject jsonObj = new JSONObject(json);
        String response = jsonObj.getString("response");
        if (null == response) {
            return null;
        }
        // For example, {"response":"error","error":{"code":"20601"}} yields "20601" and any other
        // code yields null, while a success reply returns its response text unchanged.
        if ("error".equals(response)) {
            //获取错误信息
            String errorStr = jsonObj.getString("error");
            ErrorInfo error = JSON.parseObject(errorStr, ErrorInfo.class);
            if (error.getCode().equals("20601")) {
                response = "20601";
            } else {
                response = null;
            }
        }
        return response;
    }
}
