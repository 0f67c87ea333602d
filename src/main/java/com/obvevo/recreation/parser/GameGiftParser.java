/*
 * Decodes result.gifts into a GameGiftInfo list placed at index 0 of a three-slot array, or
 * returns null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.GameGiftInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏礼品解析器.
 */
public class GameGiftParser extends BaseParser<Object[]> {
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = null;
        String response = super.checkResponse(json);
        if (response != null) {
            // Indexes 1 and 2 are never written here and stay null.
            ret = new Object[3];
            JSONObject jsonObj = new JSONObject(json);
            JSONObject result = jsonObj.getJSONObject("result");
            // gifts is read as text and handed to fastjson for typed decoding.
            String giftsJson = result.getString("gifts");
            List<GameGiftInfo> giftsList = JSON.parseArray(giftsJson, GameGiftInfo.class);
            ret[0] = giftsList;
        }
        return ret;
    }
}
