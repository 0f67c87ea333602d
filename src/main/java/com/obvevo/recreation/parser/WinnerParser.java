/*
 * Returns result.winners as a string for the caller to decode, or null when checkResponse rejects
 * the reply.
 */
package com.obvevo.recreation.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中奖信息解析器.
 */
public class WinnerParser extends BaseParser<String> {

    @Override
    public String parseJSON(final String json) throws JSONException {
        String ret = null;
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("result");
            ret = jsonObject.getString("winners");
        }
        return ret;
    }

}
