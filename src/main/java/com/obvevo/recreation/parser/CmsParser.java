/*
 * Reads a content list reply into four slots: index 0 the CmsInfo list from result.cmslist, then
 * total, newly and across_date, each null when absent. The whole return is null when checkResponse
 * rejects the reply.
 */
package com.obvevo.recreation.parser;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.CmsInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cms json解析器.
 */
public class CmsParser extends BaseParser<Object[]> {

    public Object[] parseJSON(final String json) throws JSONException {
        Object[] ret = new Object[4];
        String response = super.checkResponse(json);
        if (response != null) {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            String cmssJsonStr = result.getString("cmslist");
            List<CmsInfo> cmsList = JSON.parseArray(cmssJsonStr, CmsInfo.class);
            ret[0] = cmsList;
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
            //判断resule中是否含有across_date,是否跨天更新
            if (resultAll.indexOf("across_date") != -1) {
                String acrossDate = result.getString("across_date");
                ret[3] = acrossDate;
            } else {
                ret[3] = null;
            }
        } else {
            return null;
        }
        return ret;
    }

}
