/*
 * Wraps a TIM message whose first element is a sound element, either received or built from a
 * fresh recording, and shows it as a tappable duration label in the chat bubble. A tap hands the
 * file to the shared MediaUtil player. MediaUtil calls onStop when playback ends, fails or is
 * displaced by another message, and onStop puts the label back.
 */
package com.lanbelio.client.im.model.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanbelio.client.im.adapter.ChatAdapter;
import com.lanbelio.client.im.utils.MediaUtil;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

/**
 * A voice message; a tap plays it.
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /** duration in seconds, filePath the recorded file. */
    public VoiceMessage(long duration, String filePath) {
        // Builds an outgoing message with a single sound element, which showMessage later reads as
        // element 0.
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        final TextView tv = newText(context, "((( " + elem.getDuration() + "″");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play marker stays until MediaUtil calls onStop. For example, a 5-second clip
                // reads "▶ 5″" and then returns to "((( 5″".
                tv.setText("▶ " + elem.getDuration() + "″");
                MediaUtil.getInstance().play(elem.getPath(), new MediaUtil.EventListener() {
                    @Override
                    public void onStop() {
                        tv.setText("((( " + elem.getDuration() + "″");
                    }
                });
            }
        });
        getBubbleView(viewHolder).addView(tv);
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }
}
