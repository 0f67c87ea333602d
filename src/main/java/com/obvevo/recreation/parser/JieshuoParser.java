/*
 * Copies fields of result into a six-slot array: id, title, image and url at indexes 0 to 3, then
 * the optional start_date and end_date at 4 and 5. Returns null when checkResponse rejects the
 * reply.
 */
package com.obvevo.recreation.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解说json解析器.
 */
public class JieshuoParser extends BaseParser<Object[]> {

    public JieshuoParser() {
    }

    @Override
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = new Object[6];
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            // get returns the raw JSON value, so each slot's type follows the reply instead of
            // being converted.
            ret[0] = result.get("id");
            ret[1] = result.get("title");
            ret[2] = result.get("image");
            ret[3] = result.get("url");
            // When start_date or end_date is absent, its slot stays null.
            if (result.has("start_date"))
                ret[4] = result.get("start_date");
            if (result.has("end_date"))
                ret[5] = result.get("end_date");
        } else {
            return null;
        }
        return ret;
    }

}
