/*
 * Passes a reply through unchanged when checkResponse accepts it, and otherwise returns null.
 */
package com.obvevo.recreation.parser;

import org.json.JSONException;

/**
 * text解析器.
 */
public class TextParser extends BaseParser<String> {
    //单例模式
    public static TextParser parser = null;

    /**
     * Creates the shared instance on the first call and reuses it afterwards; because the field is
     * public, it can also be read or replaced directly.
     */
    public static TextParser getInstance() {
        if (parser == null) {
            parser = new TextParser();
        }
        return parser;
    }

    @Override
    public String parseJSON(String json) throws JSONException {
        String response = super.checkResponse(json);
        return (response == null) ? null : json;
    }

}
