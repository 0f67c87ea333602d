/*
 * Reads a comment page reply into two slots: index 0 the total count and index 1 the
 * CmsCommentInfo list from result.comments. Returns null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.CmsCommentInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论解析器.
 */
public class CmsCommentParser extends BaseParser<Object[]> {

    @Override
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = new Object[2];
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            // total is required here, so a reply without it makes getInt throw JSONException;
            // ImgCommentParser instead defaults it to 0.
            int total = result.getInt("total");
            String commentsJsonStr = result.getString("comments");
            List<CmsCommentInfo> commentList = JSON.parseArray(commentsJsonStr, CmsCommentInfo.class);

            ret[0] = total;
            ret[1] = commentList;
        } else {
            ret = null;
        }
        return ret;
    }
}
