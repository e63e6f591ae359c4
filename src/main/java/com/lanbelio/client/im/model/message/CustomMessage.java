/*
 * Wraps messages whose content is the app's own JSON, carried as UTF-8 bytes in a custom element.
 * Every constructor ends in parse, which fills json and customBean from the first custom element
 * that parses, or else with empty ones, so the rest of the class never sees null. showMessage and
 * getSummary then branch on msgType. MSG_TYPE_FACE draws a custom face resolved through
 * FaceConversionUtil, and any other type is shown as a share card of title, description and
 * picture.
 */
package com.lanbelio.client.im.model.message;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lanbelio.client.im.adapter.ChatAdapter;
import com.lanbelio.client.im.bean.custom.CustomBean;
import com.lanbelio.client.im.emoj.FaceConversionUtil;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A message of the app's own JSON: a custom face, a shared item (title, text, picture) or a hidden
 * action message; customBean holds the parsed JSON.
 */
public class CustomMessage extends Message {

    /** msgType of a custom face. */
    public static final int MSG_TYPE_FACE = 20;
    /**
     * Used both to write and to read the element data, so the bytes round-trip unchanged.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public CustomBean customBean;
    private JSONObject json;

    public CustomMessage(TIMMessage message) {
        this.message = message;
        parse();
    }

    /** A message holding only the JSON data. */
    public CustomMessage(String data) {
        // addData must come before parse, because parse reads the element that addData appends.
        message = new TIMMessage();
        addData(data);
        parse();
    }

    /** The JSON data joined to another message (the mentions of a text). */
    public CustomMessage(String data, TIMMessage message) {
        this.message = message;
        // The custom element is appended after the given message's existing elements; parse finds
        // it unless an earlier custom element already parses.
        addData(data);
        parse();
    }

    /** A custom face of category cate. */
    public CustomMessage(String cate, String index, String name) {
        message = new TIMMessage();
        JSONObject object = new JSONObject();
        try {
            object.put("msgType", MSG_TYPE_FACE);
            // The face JSON carries userAction -1 alongside the face fields that showMessage reads
            // back.
            object.put("userAction", -1);
            object.put("faceCate", cate);
            // faceIndex is stored as the given string; showMessage reads it with optInt, which
            // turns a numeric string such as "2" into 2.
            object.put("faceIndex", index);
            object.put("faceName", name);
        } catch (Exception ignored) {
        }
        addData(object.toString());
        parse();
    }

    private void addData(String data) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes(UTF8));
        message.addElement(elem);
    }

    private void parse() {
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            // Elements that are not custom, or that have no data, are skipped.
            if (elem instanceof TIMCustomElem && ((TIMCustomElem) elem).getData() != null) {
                try {
                    // Bytes that are not valid JSON throw, the exception is caught below, and the
                    // loop moves on to the next element.
                    json = new JSONObject(new String(((TIMCustomElem) elem).getData(), UTF8));
                    customBean = new CustomBean(json);
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only when no element parsed, leaving an empty json and a default CustomBean.
        json = new JSONObject();
        customBean = new CustomBean();
    }

    private boolean isFace() {
        return customBean.msgType == MSG_TYPE_FACE;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        FrameLayout bubble = getBubbleView(viewHolder);
        float density = context.getResources().getDisplayMetrics().density;
        if (isFace()) {
            ImageView face = new ImageView(context);
            // An unknown category, or a missing faceIndex read as -1, makes getCustomFaceRes
            // return 0, and the image is then left empty.
            int res = FaceConversionUtil.getInstace().getCustomFaceRes(json.optString("faceCate"), json.optInt("faceIndex", -1));
            if (res != 0) {
                face.setImageResource(res);
            }
            face.setContentDescription("[" + json.optString("faceName") + "]");
            // The face is an 80 dp square, so at density 3.0 it is 240 by 240 pixels.
            bubble.addView(face, new FrameLayout.LayoutParams((int) (80 * density), (int) (80 * density)));
            return;
        }
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(newText(context, getSummary()));
        if (!TextUtils.isEmpty(customBean.des)) {
            card.addView(newText(context, customBean.des));
        }
        // img wins over imgurl when both are set; with neither, the card shows text only.
        String img = !TextUtils.isEmpty(customBean.img) ? customBean.img : customBean.imgurl;
        if (!TextUtils.isEmpty(img)) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(img).into(imageView);
            card.addView(imageView, new LinearLayout.LayoutParams((int) (120 * density), (int) (120 * density)));
        }
        bubble.addView(card);
    }

    @Override
    public String getSummary() {
        if (isFace()) {
            // A face summary is its name in brackets, with a fixed fallback when faceName is
            // absent.
            return "[" + json.optString("faceName", "表情") + "]";
        }
        if (!TextUtils.isEmpty(customBean.title)) {
            return "[分享]" + customBean.title;
        }
        return "[分享]";
    }
}
