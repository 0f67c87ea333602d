/*
 * Reads a picture topic reply into three slots: index 0 the SisterImgInfo list from
 * result.topiclist, index 1 total and index 2 newly, each null when absent. The return is null
 * when checkResponse rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.SisterImgInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妹子图解析器.
 */
public class SisterImgParser extends BaseParser<Object[]> {

    @Override
    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = new Object[3];
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            String topicsJsonStr = result.getString("topiclist");
            List<SisterImgInfo> topicsList = JSON.parseArray(topicsJsonStr, SisterImgInfo.class);
            ret[0] = topicsList;
            //判断resule中是否含有total数字
            Iterator<?> resultKeys = result.keys();
            String resultAll = "";
            while (resultKeys.hasNext()) {
                String key = resultKeys.next().toString();
                resultAll += key;
            }
            if (resultAll.indexOf("total") != -1) {
                int totalCount = result.getInt("total");
                ret[1] = totalCount;
            } else {
                ret[1] = null;
            }
            //判断resule中是否含有newly,中是否包含新数量
            if (resultAll.indexOf("newly") != -1) {
                int newlyNumber = result.getInt("newly");
                ret[2] = newlyNumber;
            } else {
                ret[2] = null;
            }
        } else {
            ret = null;
        }
        return ret;
    }
}
