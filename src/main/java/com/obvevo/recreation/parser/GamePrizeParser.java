/*
 * Reads an activity reply into two slots: index 0 the GamePrizeInfo list from result.activities
 * and index 1 server_time as an int. Returns null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.GamePrizeInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏活动解析器.
 */
public class GamePrizeParser extends BaseParser<Object[]> {
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = null;
        String response = super.checkResponse(json);
        if (response != null) {
            ret = new Object[2];
            JSONObject jsonObj = new JSONObject(json);
            JSONObject result = jsonObj.getJSONObject("result");
            // activities arrives as JSON array text, which fastjson maps into typed entries.
            String activitiesJson = result.getString("activities");
            List<GamePrizeInfo> active = JSON.parseArray(activitiesJson, GamePrizeInfo.class);
            ret[0] = active;
            ret[1] = result.getInt("server_time");
        }
        return ret;
    }
}
