package com.lanbelio.client.im.bean.collect;

import com.lanbelio.client.im.model.message.ImageMessage;
import com.lanbelio.client.im.model.message.Message;
import com.lanbelio.client.im.model.message.TextMessage;
import com.lanbelio.client.im.model.message.VideoMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An item that can be collected or shared as a custom chat message. type: 3 class courseware,
 * 6 study picture, 10 chat text, 11 chat picture, 12 chat video, 13 other chat message; mainid the
 * item's id, fromuid its author, idc and img the id and picture of a shared image.
 */
public class BaseBean implements Serializable {
    public int type;
    public String title;
    public String des;
    public String mainid;
    public String fromuid;
    public String url;
    public String imgurl;
    public int imgwidth;
    public int imgheight;
    public long fileSize;
    public String idc;
    public String img;

    public BaseBean() {
    }

    /** The bean of a plain chat message, for collecting it. */
    public BaseBean(Message message) {
        if (message instanceof ImageMessage) {
            type = 11;
            url = imgurl = ((ImageMessage) message).getPath();
        } else if (message instanceof VideoMessage) {
            type = 12;
            url = ((VideoMessage) message).getVideoPath();
        } else {
            type = message instanceof TextMessage ? 10 : 13;
        }
        title = des = message.getSummary();
        mainid = String.valueOf(message.getMessage().getMsgUniqueId());
        fromuid = message.getSender();
    }

    /** Reads the fields that toJson writes. */
    protected void fromJson(JSONObject json) {
        type = json.optInt("type");
        title = json.optString("title", null);
        des = json.optString("des", null);
        mainid = json.optString("mainid", null);
        fromuid = json.optString("fromuid", null);
        url = json.optString("url", null);
        imgurl = json.optString("imgurl", null);
        imgwidth = json.optInt("imgwidth");
        imgheight = json.optInt("imgheight");
        fileSize = json.optLong("fileSize");
        idc = json.optString("idc", null);
        img = json.optString("img", null);
    }

    protected JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("title", title);
        json.put("des", des);
        json.put("mainid", mainid);
        json.put("fromuid", fromuid);
        json.put("url", url);
        json.put("imgurl", imgurl);
        json.put("imgwidth", imgwidth);
        json.put("imgheight", imgheight);
        json.put("fileSize", fileSize);
        json.put("idc", idc);
        json.put("img", img);
        return json;
    }

    /**
     * The data of a custom message sharing this item: its fields with msgType customType and
     * userAction -1 (shown), as CustomBean(JSONObject) reads them.
     */
    public String getShareString(int customType) {
        try {
            JSONObject json = toJson();
            json.put("msgType", customType);
            json.put("userAction", -1);
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
