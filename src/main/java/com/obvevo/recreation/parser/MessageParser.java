/*
 * Decodes result.messages into a MessageInfo list, or returns null when checkResponse rejects the
 * reply.
 */
package com.obvevo.recreation.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obvevo.recreation.entity.MessageInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表解析器.
 */
public class MessageParser extends BaseParser<List<MessageInfo>> {
    private static final String TAG = "MessageParser";

    @Override
    public List<MessageInfo> parseJSON(String json) {
        List<MessageInfo> ret = null;
        try {
            String response = super.checkResponse(json);
            if (response != null) {
                JSONObject jsonObject = new JSONObject(json).getJSONObject("result");
                String messagesStr = jsonObject.getString("messages");
                Log.d(TAG , "messages str is :" + messagesStr);
                ret = JSON.parseArray(messagesStr, MessageInfo.class);
            }
        } catch (JSONException e) {
            Log.d(TAG, "error is occur when parse json.");
            e.printStackTrace();
        }
        return ret;
    }

}
