/*
 * Shows a text that folds to MAX_LINES lines when it runs longer, with a toggle line under it.
 * setText lifts the line limit, checks the full line count after the next layout pass, and only
 * then shows the toggle and applies the stored isExpand. setExpand stores the state at any time
 * but changes the lines only while the toggle is visible. A tap on the toggle flips the state and
 * tells the listener; a direct call to setExpand does not.
 */
package com.lanbelio.client.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A post's text folded to MAX_LINES lines when longer, with "全文" / "收起" under it to unfold and
 * fold; the state is set with setExpand and reported to the ExpandStatusListener.
 */
public class ExpandTextView extends LinearLayout {

    public static final int MAX_LINES = 6;

    private TextView contentText;
    private TextView textPlus;
    private boolean isExpand;
    private ExpandStatusListener expandStatusListener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextSize(15);
        contentText.setTextColor(Color.parseColor("#333333"));
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textPlus = new TextView(context);
        textPlus.setTextSize(15);
        textPlus.setTextColor(Color.parseColor("#576B95"));
        textPlus.setText("全文");
        textPlus.setVisibility(GONE);
        addView(textPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpand(!isExpand);
                if (expandStatusListener != null) {
                    expandStatusListener.statusChange(isExpand);
                }
            }
        });
    }

    public void setText(final CharSequence content) {
        // The limit is lifted first so that getLineCount in the posted check counts every line of
        // the new text, not the folded six.
        contentText.setMaxLines(Integer.MAX_VALUE);
        contentText.setText(content);
        // Posted because the line count is only known once the text has been laid out. For a
        // 9-line text the toggle appears, and while isExpand is false the text is cut to 6 lines.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                if (contentText.getLineCount() > MAX_LINES) {
                    textPlus.setVisibility(VISIBLE);
                    applyExpand();
                } else {
                    textPlus.setVisibility(GONE);
                }
            }
        });
    }

    public CharSequence getText() {
        return contentText.getText();
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // With the toggle hidden the text has MAX_LINES lines or fewer, so only the flag is kept
        // for the next setText check.
        if (textPlus.getVisibility() == VISIBLE) {
            applyExpand();
        }
    }

    public boolean isExpand() {
        return isExpand;
    }

    private void applyExpand() {
        contentText.setMaxLines(isExpand ? Integer.MAX_VALUE : MAX_LINES);
        textPlus.setText(isExpand ? "收起" : "全文");
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.expandStatusListener = listener;
    }

    public interface ExpandStatusListener {
        void statusChange(boolean isExpand);
    }
}
