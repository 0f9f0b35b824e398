// Stand-in for Umeng push's message (com.umeng.sdk:push 4.2.0 is served, but its classes fail the JVM's verifier here).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A push message: the fields of its "body" object and its "extra" map. */
public class UMessage {
    public String title;
    public String ticker;
    public String custom;
    public String url;
    public String activity;
    public String img;
    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        ticker = body.optString("ticker");
        custom = body.optString("custom");
        url = body.optString("url", null);
        activity = body.optString("activity", null);
        img = body.optString("img", null);
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = extraJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extraJson.getString(key));
            }
        }
    }
}
