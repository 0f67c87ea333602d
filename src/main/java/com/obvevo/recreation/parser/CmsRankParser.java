/*
 * Reads a ranking reply into two slots: index 0 the CmsInfo list from result.cmslist and index 1
 * query_time as a boxed Long. Returns null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.CmsInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜解析器.
 */
public class CmsRankParser extends BaseParser<Object[]> {
    @Override
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = new Object[2];
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            String cmssJsonStr = result.getString("cmslist");
            // Both cmslist and query_time are required; if either is missing, the org.json getter
            // throws JSONException to the caller.
            long query_time = result.getLong("query_time");
            List<CmsInfo> cmsList = JSON.parseArray(cmssJsonStr, CmsInfo.class);
            ret[0] = cmsList;
            ret[1] = query_time;
        } else {
            ret = null;
        }
        return ret;
    }
}
