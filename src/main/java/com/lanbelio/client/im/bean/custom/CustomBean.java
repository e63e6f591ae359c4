package com.lanbelio.client.im.bean.custom;

import com.lanbelio.client.im.bean.collect.BaseBean;
import com.lanbelio.client.im.model.message.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a custom chat message. msgType: 22 a text with mentions (snapshot the JSON array of
 * the mentioned ids), 24 a shared picture, 0 hidden; userAction other than -1 marks a hidden action
 * message.
 */
public class CustomBean extends BaseBean {
    public static final int MSG_TYPE_HINT_USER = 22;

    public int msgType;
    public int userAction = -1;
    public String snapshot;

    public CustomBean() {
    }

    /** A plain chat message as a collectable item (msgType 0), as the image viewer takes it. */
    public CustomBean(Message message) {
        super(message);
    }

    public CustomBean(JSONObject json) {
        fromJson(json);
        msgType = json.optInt("msgType");
        userAction = json.optInt("userAction", -1);
        snapshot = json.optString("snapshot", null);
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("msgType", msgType);
        json.put("userAction", userAction);
        json.put("snapshot", snapshot);
        return json;
    }

    /** The custom data of a text with mentions: msgType 22 and the ids in snapshot. */
    public String getHintUserFunctionString() {
        try {
            JSONObject json = toJson();
            json.put("msgType", MSG_TYPE_HINT_USER);
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The mentioned ids of snapshot, or null when it holds none. */
    public List<String> getHintUserIds() {
        if (snapshot == null || snapshot.isEmpty()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(snapshot);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
            return ids;
        } catch (JSONException e) {
            return null;
        }
    }
}
