/*
 * Decodes result.pic into a SisterImgDetailInfo list, returned directly rather than in an array,
 * or null when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.SisterImgDetailInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妹子图详细信息解析器.
 */
public class SisterImgDetailParser extends BaseParser<List<SisterImgDetailInfo>> {

    @Override
    public List<SisterImgDetailInfo> parseJSON(final String json) throws JSONException {
        List<SisterImgDetailInfo> ret = null;
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            // pic must be present; without it getString throws JSONException rather than returning
            // an empty list.
            String sisterImgInfoJsonStr = result.getString("pic");
            ret = JSON.parseArray(sisterImgInfoJsonStr, SisterImgDetailInfo.class);
        }

        return ret;

    }
}
