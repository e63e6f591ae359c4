/*
 * Static setters that fill the three views of chat_list_screen, found by id in the given activity.
 * The casts assume the activity has already set that layout, as both profile screens do through
 * provideLayout.
 */
package com.lanbelio.client.im.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelio.client.R;

import java.util.List;

/**
 * The plain list screens of the chat (chat_list_screen: a header, a list of lines, one action).
 */
public class ChatScreenHelper {

    /**
     * The header and the action become visible only through these calls; until then they keep the
     * visibility the layout gives them.
     */
    public static void setHeader(Activity activity, String text) {
        TextView header = (TextView) activity.findViewById(R.id.chat_screen_header);
        header.setVisibility(View.VISIBLE);
        header.setText(text);
    }

    public static ListView setLines(Activity activity, List<String> lines) {
        ListView list = (ListView) activity.findViewById(R.id.chat_screen_list);
        // Each call replaces any earlier adapter; the list is returned so that callers can add
        // their own handling.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, lines));
        return list;
    }

    public static void setAction(Activity activity, String text, View.OnClickListener l) {
        TextView action = (TextView) activity.findViewById(R.id.chat_screen_action);
        action.setVisibility(View.VISIBLE);
        action.setText(text);
        action.setOnClickListener(l);
    }
}
