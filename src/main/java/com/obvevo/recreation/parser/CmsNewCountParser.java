/*
 * Returns the result object re-serialized as a JSON string, leaving field reading to the caller,
 * or null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取cms新数量解析器.
 */
public class CmsNewCountParser extends BaseParser<String> {

    @Override
    public String parseJSON(final String json) throws JSONException {
        String ret = null;
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            ret = result.toString();
        }
        return ret;
    }

}
