/*
 * Turns a game action reply into a four-slot array once BaseParser's status check passes. Index 0
 * holds the ActionInfo list from result.acts, 1 the user_point int, 2 the user_money double and 3
 * the optional description.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.ActionInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏动作解析器.
 */
public class ActionParser extends BaseParser<Object[]> {
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = null;
        String response = super.checkResponse(json);
        if (response != null) {
            ret = new Object[4];
            JSONObject jsonObj = new JSONObject(json);
            JSONObject result = jsonObj.getJSONObject("result");
            String actsJson = result.getString("acts");
            List<ActionInfo> actionsList = JSON.parseArray(actsJson, ActionInfo.class);
            ret[0] = actionsList;
            ret[1] = result.getInt("user_point");
            ret[2] = result.getDouble("user_money");
            // description may be absent; the slot is then null rather than a thrown JSONException.
            ret[3] = result.has("description") ? result.getString("description") : null;
        }
        return ret;
    }
}
