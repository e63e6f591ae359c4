/*
 * Wraps text messages whose faces travel as "[name]" codes. Both showMessage and getString join
 * the text of each text element in order and hand it to FaceConversionUtil to overlay face images.
 * getSummary returns the same joined text with the codes left as typed. Non-text elements are
 * skipped throughout.
 */
package com.lanbelio.client.im.model.message;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.lanbelio.client.im.adapter.ChatAdapter;
import com.lanbelio.client.im.emoj.FaceConversionUtil;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.List;

/**
 * A text; faces travel as their "[name]" codes and are drawn when shown.
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(String s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        message.addElement(elem);
    }

    public TextMessage(CharSequence s) {
        // A styled sequence loses its spans here; only its plain characters, face codes included,
        // are sent.
        this(s.toString());
    }

    /** The texts of the elements with their faces drawn (e.g. a draft for the input). */
    public static SpannableStringBuilder getString(List<TIMElem> elems, Context context) {
        // Each element is converted on its own, so a face code split across two elements is not
        // drawn.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (TIMElem elem : elems) {
            if (elem instanceof TIMTextElem) {
                builder.append(FaceConversionUtil.getInstace().getExpressionString(context, ((TIMTextElem) elem).getText()));
            }
        }
        return builder;
    }

    private String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                sb.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return sb.toString();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The whole text goes into one view, after getBubbleView has emptied the bubble.
        getBubbleView(viewHolder).addView(newText(context, FaceConversionUtil.getInstace().getExpressionString(context, getText())));
    }

    @Override
    public String getSummary() {
        return getText();
    }
}
