package com.talvirio.tencentyun.viewfeatures;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

/**
 * The chat screen as the presenter and the input panel see it.
 */
public interface ChatView {

    /** A new message (received, or sent); null only refreshes the list. */
    void showMessage(TIMMessage message);

    /** A page of history, newest first. */
    void showMessage(List<TIMMessage> messages);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    void sendImage();

    void sendPhoto();

    void sendText();

    void sendFile();

    void startSendVoice();

    void endSendVoice(boolean isCancelRecoder);

    void sendVideo(String fileName);

    void cancelSendVoice();

    void cancelBackVoice();

    void sending();

    void showDraft(TIMMessageDraft draft);

    void sendCustomFace();

    /** A group system message that may change the mute state. */
    void showGagState(TIMMessage message);

    /** "@" was typed in a group: choose whom to mention. */
    void hintUsersFuntion();
}
