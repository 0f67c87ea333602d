/*
 * Reads a user profile reply into seven slots: head, author and cover at 0 to 2, sex as an int at
 * 3, birthday at 4, the MyCmsStatusInfo list from result.cmslist at 5 and the optional point at 6.
 * Returns null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.MyCmsStatusInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的cms json解析器.
 */
public class MyCmsParser extends BaseParser<Object[]> {
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = new Object[7];
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            String cmssJsonStr = result.getString("cmslist");
            List<MyCmsStatusInfo> statusList = JSON.parseArray(cmssJsonStr, MyCmsStatusInfo.class);

            ret[0] = result.getString("head");
            ret[1] = result.getString("author");
            ret[2] = result.getString("cover");
            ret[3] = result.getInt("sex");
            ret[4] = result.getString("birthday");
            ret[5] = statusList;
            // point alone is optional, and slot 6 stays null without it; any other missing field
            // makes its getter throw JSONException.
            if (result.has("point")) {
                ret[6] = result.getInt("point");
            }
        } else {
            ret = null;
        }
        return ret;
    }

}
