/*
 * getView recycles rows through a ViewHolder kept in each view's tag. Each Message fills its own
 * bubble through showMessage, and getView then adds what every type shares: the avatar from
 * UserCache, the sender name, the send-failed marker and the own description. Listeners are
 * attached again on every bind because a recycled row may have shown another message. The rest of
 * the chat hears from the adapter through EventBus: a tap on the failed marker posts
 * ChatAgainSend, and a touch-down on the bubble posts PopLocation before its long-press is passed
 * on to the list's item long-click listener.
 */
package com.lanbelio.client.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbelio.client.R;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.event.ChatAgainSend;
import com.lanbelio.client.event.PopLocation;
import com.lanbelio.client.gallery.activity.ImageViewActivity;
import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.im.bean.collect.BaseBean;
import com.lanbelio.client.im.bean.custom.CustomBean;
import com.lanbelio.client.im.helper.UserCache;
import com.lanbelio.client.im.model.message.ImageMessage;
import com.lanbelio.client.im.model.message.Message;
import com.lanbelio.client.im.utils.TimeUtil;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The chat's rows (item_message): a time header, then the sender's bubble on the left or the own
 * bubble on the right, or a centred system line. In a group the sender's name shows above the
 * bubble, and a long-press on a sender's avatar hands the user to the listener (to mention them).
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * New rows are inflated from this layout, so it must hold every id that ViewHolder looks up.
     */
    private final int resourceId;
    /**
     * False until setGroup is called; then no sender names show and the avatar long-press does
     * nothing.
     */
    private boolean isGroup;
    private OnLeftAvaterLongClickListener onLeftAvaterLongClickListener;

    public interface OnLeftAvaterLongClickListener {
        void onLongClick(ArtUserEntity user);
    }

    /**
     * The resource id is kept here because each new row is inflated from it in getView.
     */
    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setOnLeftAvaterLongClickListener(OnLeftAvaterLongClickListener l) {
        onLeftAvaterLongClickListener = l;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View view;
        final ViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so each row's views are looked up
        // only once.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        final Message message = getItem(position);
        if (message == null) {
            return view;
        }
        // The time text is set even when hidden; hasTime decides only whether it shows.
        viewHolder.time.setVisibility(message.hasTime() ? View.VISIBLE : View.GONE);
        viewHolder.time.setText(TimeUtil.getChatTimeStr(message.getMessage().timestamp()));
        // The click listener is set before showMessage, so it is in place when the message fills
        // its bubble.
        if (message instanceof ImageMessage) {
            ((ImageMessage) message).setOnImageClickListener(new ImageMessage.OnImageClickListener() {
                @Override
                public void onImageClick(ImageMessage imageMessage) {
                    openImage(imageMessage);
                }
            });
        }
        message.showMessage(viewHolder, getContext());

        // The user is null when it is not cached; then the default avatar and the raw sender id
        // are used.
        final ArtUserEntity user = UserCache.getInstance().getUser(message.getSender());
        // The avatar is on the same side as the bubble, chosen by isSelf.
        ImageView avatar = message.isSelf() ? viewHolder.rightAvatar : viewHolder.leftAvatar;
        String icon = user == null ? null : user.realmGet$icon();
        if (TextUtils.isEmpty(icon)) {
            avatar.setImageResource(R.drawable.avatar_default);
        } else {
            Glide.with(getContext()).load(icon).placeholder(R.drawable.avatar_default).into(avatar);
        }
        // Only other people's messages in a group show a name; own and one-to-one rows hide it,
        // which also clears a name left over from a recycled row.
        if (isGroup && !message.isSelf()) {
            viewHolder.sender.setVisibility(View.VISIBLE);
            // Falls back to the sender id when the user or its username is unknown.
            viewHolder.sender.setText(user != null && user.realmGet$username() != null ? user.realmGet$username() : message.getSender());
        } else {
            viewHolder.sender.setVisibility(View.GONE);
        }
        // Attached on every row; outside a group, or with no listener, it returns false so the
        // press is not consumed.
        viewHolder.leftAvatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isGroup && onLeftAvaterLongClickListener != null) {
                    ArtUserEntity entity = user;
                    // Without a cached user, an entity carrying the sender id as both id and
                    // username is built, so the listener still receives a user.
                    if (entity == null) {
                        entity = new ArtUserEntity();
                        entity.realmSet$id(message.getSender());
                        entity.realmSet$username(message.getSender());
                    }
                    onLeftAvaterLongClickListener.onLongClick(entity);
                    return true;
                }
                return false;
            }
        });
        // Only own messages that failed show the marker; the click listener is set in every case
        // but can fire only while the marker is visible.
        viewHolder.sendError.setVisibility(message.isSelf() && message.isSendFail() ? View.VISIBLE : View.GONE);
        viewHolder.sendError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending is left to whoever subscribes to ChatAgainSend.
                EventBus.getDefault().post(new ChatAgainSend(message));
            }
        });
        // The description shows only under own messages that have one; otherwise it is hidden
        // again for recycled rows.
        if (message.isSelf() && !TextUtils.isEmpty(message.getDesc())) {
            viewHolder.rightDesc.setVisibility(View.VISIBLE);
            viewHolder.rightDesc.setText(message.getDesc());
        } else {
            viewHolder.rightDesc.setVisibility(View.GONE);
        }
        // A long-press on the bubble (or on its content) is the row's long-press: the popup list.
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            // Calls the AdapterView's item long-click listener with this row's view, position and
            // id, so pressing the bubble behaves like pressing the row itself. It returns false
            // when the parent is not an AdapterView or has no such listener.
            @Override
            public boolean onLongClick(View v) {
                AdapterView.OnItemLongClickListener l = parent instanceof AdapterView
                        ? ((AdapterView<?>) parent).getOnItemLongClickListener() : null;
                // l is non-null only when the parent is an AdapterView, so the cast is reached
                // only in that case.
                return l != null && l.onItemLongClick((AdapterView<?>) parent, view, position, getItemId(position));
            }
        };
        // The press point places the popup (PopLocation).
        View.OnTouchListener touch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN posts, once per press; returning false leaves the event to the
                // view, so its long-press still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(new PopLocation(event.getRawX(), event.getRawY()));
                }
                return false;
            }
        };
        // The listeners go on the bubble of the side this message uses.
        FrameLayout bubble = message.isSelf() ? viewHolder.rightMessage : viewHolder.leftMessage;
        bubble.setOnLongClickListener(longClick);
        bubble.setOnTouchListener(touch);
        // Each direct child gets the same listeners too, so a press that lands on the content
        // still reaches the popup; deeper descendants are not covered.
        for (int i = 0; i < bubble.getChildCount(); i++) {
            bubble.getChildAt(i).setOnLongClickListener(longClick);
            bubble.getChildAt(i).setOnTouchListener(touch);
        }
        return view;
    }

    /** Opens the picture in the image viewer, which can collect and forward it as this message. */
    private void openImage(ImageMessage imageMessage) {
        // The same CustomBean serves as both the collect data and the resend data of the viewed
        // picture.
        ImageViewItem item = new ImageViewItem();
        item.setLocalPath(imageMessage.getPath());
        BaseBean bean = new CustomBean(imageMessage);
        item.setCollect(bean);
        item.setResend(bean);
        // The message is passed through a static setter before start, separately from the item in
        // the intent.
        ImageViewActivity.setImageMessage(imageMessage);
        ImageViewActivity.start(getContext(), item);
    }

    /**
     * Built once per inflated row; getView uses some of these views directly and hands the holder
     * to showMessage for the rest.
     */
    public static class ViewHolder {
        public TextView time;
        public TextView systemMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public FrameLayout leftMessage;
        public FrameLayout rightMessage;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public TextView sender;
        public TextView rightDesc;
        public TextView sendError;

        ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.systemMessage_time);
            systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            rightPanel = (RelativeLayout) view.findViewById(R.id.rightPanel);
            leftMessage = (FrameLayout) view.findViewById(R.id.leftMessage);
            rightMessage = (FrameLayout) view.findViewById(R.id.rightMessage);
            leftAvatar = (ImageView) view.findViewById(R.id.leftAvatar);
            rightAvatar = (ImageView) view.findViewById(R.id.rightAvatar);
            sender = (TextView) view.findViewById(R.id.sender);
            rightDesc = (TextView) view.findViewById(R.id.rightDesc);
            sendError = (TextView) view.findViewById(R.id.sendError);
        }
    }
}
