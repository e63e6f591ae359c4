package com.lanbelio.client.im.model.message;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbelio.client.im.adapter.ChatAdapter;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * A chat message as the list shows it: the IM message, whether a time header goes above it, and a
 * note under the bubble (e.g. a rejected word).
 */
public abstract class Message {

    /** Messages further apart than this (seconds) get a time header. */
    private static final long TIME_GAP = 300;

    TIMMessage message;
    private boolean hasTime;
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    /** Fills the item's bubble with this message's content. */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /** A one-line text of the message (the conversation list, copy). */
    public abstract String getSummary();

    /** The bubble on the sender's side, emptied, for the content; the other side is hidden. */
    protected FrameLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.systemMessage.setVisibility(View.GONE);
        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.rightMessage.removeAllViews();
            return viewHolder.rightMessage;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            viewHolder.leftMessage.removeAllViews();
            return viewHolder.leftMessage;
        }
    }

    /** A centred line instead of a bubble (tips, system messages). */
    protected void showSystemText(ChatAdapter.ViewHolder viewHolder, String text) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(text);
    }

    protected TextView newText(Context context, CharSequence text) {
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setTextColor(0xff222222);
        tv.setText(text);
        return tv;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public String getSender() {
        return message.getSender() == null ? "" : message.getSender();
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    /** Deletes it from the conversation's history. */
    public void remove() {
        message.remove();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean hasTime() {
        return hasTime;
    }

    /** A time header shows when there is no message before it or the one before is TIME_GAP older. */
    public void setHasTime(TIMMessage message) {
        if (message == null) {
            hasTime = true;
            return;
        }
        hasTime = this.message.timestamp() - message.timestamp() > TIME_GAP;
    }
}
