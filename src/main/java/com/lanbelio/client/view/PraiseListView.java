/*
 * Builds one clickable line of text from a list of Comment entries: a heart, then each entry's
 * user name from CommentListView.getUserName, joined by ", ". Each name gets its own
 * ClickableSpan, which reports that entry's list index to the listener set with
 * setOnItemClickListener. The LinkMovementMethod set in the constructor is what lets those spans
 * receive taps. The list given to setDatas is kept as given and returned by getDatas.
 */
package com.lanbelio.client.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanbelio.client.bean.Comment;

import java.util.List;

/**
 * The names of the users who liked a circle post, after a heart, separated by commas; a tap on a
 * name reports its index.
 */
public class PraiseListView extends TextView {

    /**
     * Holds the list from the last setDatas call; when that call passed null, only the heart is
     * shown.
     */
    private List<Comment> datas;
    /**
     * Read when a name is tapped, not when spans are built, so a listener set after setDatas still
     * gets taps; while null, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        this(context, null);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<Comment> datas) {
        this.datas = datas;
        SpannableStringBuilder builder = new SpannableStringBuilder("♥ ");
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                // A final copy of i, so each span reports its own index; for example, the third
                // name reports 2.
                final int position = i;
                // Taken after the separator is appended, so the span covers only the name. With
                // names A and B the text is "♥ A, B": A spans 2–3 and B spans 5–6.
                int start = builder.length();
                builder.append(CommentListView.getUserName(String.valueOf(datas.get(i).realmGet$uid())));
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onClick(position);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Sets the link colour and turns off the default underline.
                        ds.setColor(Color.parseColor("#576B95"));
                        ds.setUnderlineText(false);
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Runs for null and empty lists too, which leave only "♥ " as the text.
        setText(builder);
    }

    public List<Comment> getDatas() {
        return datas;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
