/*
 * Returns the reply's top-level response text, or null for any error reply.
 */
package com.obvevo.recreation.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论提交json解析器.
 */
public class UserCommentCommitParser extends BaseParser<String> {

    @Override
    public String parseJSON(final String json) throws JSONException {
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject jsonObject = new JSONObject(json);
            response = jsonObject.getString("response");
            // An error reply with code 20601 passes checkResponse as "20601" but reads back here
            // as "error", so it also ends as null.
            if (response == null || response.equals("error")) {
                response = null;
            }
        }
        return response;
    }

}
