package com.lanbelio.client.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanbelio.client.R;

/**
 * The comment bar under the circle list: a text field and the send button (R.id.btn_send), whose
 * click the screen handles.
 */
public class CircleCommentInput extends LinearLayout {

    public EditText editText;
    public Button btnSend;

    public CircleCommentInput(Context context) {
        this(context, null);
    }

    public CircleCommentInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.circle_comment_input, this);
        editText = (EditText) findViewById(R.id.circle_et);
        btnSend = (Button) findViewById(R.id.btn_send);
    }

    public Editable getText() {
        return editText.getText();
    }
}
