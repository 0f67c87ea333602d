/*
 * Reads an image comment reply into two slots: index 0 the total count and index 1 the
 * ImgCommentInfo list from result.comments. Returns null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.ImgCommentInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片评论解析器.
 */
public class ImgCommentParser extends BaseParser<Object[]> {

    @Override
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = new Object[2];
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            // total defaults to 0 when the reply omits it, so slot 0 is always an Integer on
            // success; comments stays required, and its absence throws JSONException.
            int total = 0;
            if (result.has("total")) {
                total = result.getInt("total");
            }
            String commentsJsonStr = result.getString("comments");
            List<ImgCommentInfo> commentList = JSON.parseArray(commentsJsonStr, ImgCommentInfo.class);

            ret[0] = total;
            ret[1] = commentList;
        } else {
            ret = null;
        }
        return ret;
    }

}
