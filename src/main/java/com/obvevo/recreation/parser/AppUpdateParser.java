/*
 * Decodes result into an UpdateAppInfo, or returns null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.UpdateAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用更新解析器.
 */
public class AppUpdateParser extends BaseParser<UpdateAppInfo> {

    @Override
    public UpdateAppInfo parseJSON(final String json) throws JSONException {
        UpdateAppInfo ret = null;
        String response = super.checkResponse(json);
        // Rejects the "20601" marker as well, unlike the plain null check used by the other
        // parsers here; the repeated call parses the same text again and gives the same value.
        if (null != response && !super.checkResponse(json).equals("20601")) {
            JSONObject jsonObj = new JSONObject(json);
            String resultString = jsonObj.getString("result");
            ret = JSON.parseObject(resultString, UpdateAppInfo.class);
        }

        return ret;
    }

}
