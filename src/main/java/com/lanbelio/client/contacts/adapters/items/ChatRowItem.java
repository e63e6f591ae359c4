/*
 * Describes one row of the chat lists and binds it to item_chat_row. Callers fill the public
 * fields after construction. bindViewHolder copies them into the ViewHolder's views each time the
 * row is shown, loads the avatar with Glide, and sets a click that opens ChatActivity with the
 * peer, type and classId.
 */
package com.lanbelio.client.contacts.adapters.items;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbelio.client.R;
import com.lanbelio.client.im.ChatActivity;
import com.tencent.TIMConversationType;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A conversation or a contact: name, last message, time and unread count; a tap opens the chat.
 */
public class ChatRowItem extends AbstractItem<ChatRowItem.ViewHolder> {

    public final String peer;
    public final TIMConversationType type;
    public String name;
    public String summary = "";
    public String time = "";
    public String icon;
    /**
     * When no class was set, "-1" is passed to the chat.
     */
    public String classId = "-1";
    public long unread;

    public ChatRowItem(String peer, TIMConversationType type, String name) {
        // The id is the type, "_", then the peer, so equality covers both the conversation kind
        // and the peer.
        super(type + "_" + peer);
        this.peer = peer;
        this.type = type;
        this.name = name;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_chat_row;
    }

    @Override
    public ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        holder.name.setText(name);
        holder.summary.setText(summary);
        holder.time.setText(time);
        // The badge hides at 0 or below. Above 99 it reads "99+": 150 shows 99+, and 42 shows 42.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // A null or empty icon shows the default avatar directly without Glide. The same default
        // is the placeholder while a load runs.
        if (TextUtils.isEmpty(icon)) {
            holder.avatar.setImageResource(R.drawable.avatar_default);
        } else {
            Glide.with(holder.avatar.getContext()).load(icon).placeholder(R.drawable.avatar_default).into(holder.avatar);
        }
        // The listener is set again on every bind because view holders are reused for other rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.navToChat(v.getContext(), peer, type, classId);
            }
        });
    }

    public static class ViewHolder extends FlexibleViewHolder {
        final ImageView avatar;
        final TextView name, summary, time, unread;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            avatar = (ImageView) view.findViewById(R.id.row_avatar);
            name = (TextView) view.findViewById(R.id.row_name);
            summary = (TextView) view.findViewById(R.id.row_summary);
            time = (TextView) view.findViewById(R.id.row_time);
            unread = (TextView) view.findViewById(R.id.row_unread);
        }
    }
}
