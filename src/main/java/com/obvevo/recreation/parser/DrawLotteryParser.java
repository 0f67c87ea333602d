/*
 * Decodes result.draw into a DrawLotteryInfo list and returns it at index 0 of a three-slot array,
 * or null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.DrawLotteryInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖结果解析器.
 */
public class DrawLotteryParser extends BaseParser<Object[]> {
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = null;
        String response = super.checkResponse(json);
        if (response != null) {
            // Only index 0 is filled below, so callers see null at indexes 1 and 2.
            ret = new Object[3];
            JSONObject jsonObj = new JSONObject(json);
            JSONObject result = jsonObj.getJSONObject("result");
            String drawJson = result.getString("draw");
            List<DrawLotteryInfo> drawList = JSON.parseArray(drawJson, DrawLotteryInfo.class);
            ret[0] = drawList;
        }
        return ret;
    }
}
