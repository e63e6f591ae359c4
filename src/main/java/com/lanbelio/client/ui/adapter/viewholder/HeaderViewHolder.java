/*
 * Binds the header row of a circle list. initView fills the cover, avatar and name of the circle's
 * owner, and initPush shows or hides the unread-notice strip. Both read the current user's id and
 * profile from GlobalConstants. Avatars for anyone else come from getIcon, which tries UserCache
 * before the circle database. A tap on the cover of one's own circle goes back to the screen
 * through CommentChange, while a tap on the notice strip opens CircleDetailActivity directly.
 * Views are looked up once in the constructor, so initView and initPush can run again on every
 * bind.
 */
package com.lanbelio.client.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.db.ArtCircleDataDB;
import com.lanbelio.client.im.helper.UserCache;
import com.lanbelio.client.ui.activity.CircleDetailActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.view.CommentListView;

/**
 * The circle's header row: the cover (a tap on one's own offers changing it, CommentChange type
 * 3), the user's avatar and name, and the newest unread notice with the unread count, which opens
 * the post it belongs to.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private ImageView coverIv;
    private ImageView iconIv;
    private TextView nameTv;
    private View pushLayout;
    private ImageView pushIcon;
    private TextView pushText;
    private CommentChange commentChange;

    public HeaderViewHolder(View itemView, String userid, CommentChange commentChange) {
        super(itemView);
        this.commentChange = commentChange;
        coverIv = (ImageView) itemView.findViewById(R.id.circle_cover);
        iconIv = (ImageView) itemView.findViewById(R.id.circle_head_icon);
        nameTv = (TextView) itemView.findViewById(R.id.circle_head_name);
        pushLayout = itemView.findViewById(R.id.circle_push_ll);
        pushIcon = (ImageView) itemView.findViewById(R.id.circle_push_icon);
        pushText = (TextView) itemView.findViewById(R.id.circle_push_text);
    }

    public void initView(final String userid) {
        // One's own circle shows one's own cover, which a cover change updates at once.
        String cover = GlobalConstants.userid.equals(userid) ? GlobalConstants.cover : GlobalConstants.usercover;
        if (!TextUtils.isEmpty(cover)) {
            ImgLoader.getInstance().showImg(cover, coverIv);
        } else {
            coverIv.setImageResource(R.drawable.circle_cover_default);
        }
        coverIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner check is repeated at tap time, so a header bound for another user's
                // circle never reports type 3. The zero and empty arguments carry nothing for this
                // type.
                if (commentChange != null && GlobalConstants.userid.equals(userid)) {
                    commentChange.commentChange(3, null, 0, "", 0);
                }
            }
        });
        // Only the current user's icon is preset; for anyone else icon stays null, so the lookup
        // below runs. An empty own icon also falls through to that lookup.
        String icon = null;
        String name;
        if (GlobalConstants.userid.equals(userid)) {
            icon = GlobalConstants.userIcon;
            name = GlobalConstants.userName;
        } else {
            name = CommentListView.getUserName(userid);
        }
        if (TextUtils.isEmpty(icon)) {
            icon = getIcon(userid);
        }
        nameTv.setText(name);
        showIcon(icon, iconIv);
    }

    /**
     * Shows the notice when there is an unread one: its sender's avatar and "count条新消息".
     */
    public void initPush(final CircleCustom circleCustom, int count) {
        // The strip is hidden explicitly rather than left alone, because a reused header may still
        // show an earlier notice.
        if (circleCustom == null || count <= 0) {
            pushLayout.setVisibility(View.GONE);
            return;
        }
        pushLayout.setVisibility(View.VISIBLE);
        showIcon(getIcon(String.valueOf(circleCustom.realmGet$uid())), pushIcon);
        pushText.setText(count + "条新消息");
        pushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post the notice belongs to, using the notice's tuid as the post owner
                // and its tid as the post.
                CircleDetailActivity.start(v.getContext(), String.valueOf(circleCustom.realmGet$tuid()), circleCustom.realmGet$tid());
            }
        });
    }

    /**
     * Returns the user cache's icon when it is non-empty, else the icon stored for that id in the
     * circle database, else null. showIcon turns null into the default avatar.
     */
    private static String getIcon(String uid) {
        ArtUserEntity user = UserCache.getInstance().getUser(uid);
        if (user != null && !TextUtils.isEmpty(user.realmGet$icon())) {
            return user.realmGet$icon();
        }
        ArtCircleUserEntity circleUser = new ArtCircleDataDB().fetchUserById(uid);
        return circleUser == null ? null : circleUser.realmGet$icon();
    }

    private static void showIcon(String icon, ImageView imageView) {
        if (TextUtils.isEmpty(icon)) {
            imageView.setImageResource(R.drawable.avatar_default);
        } else {
            ImgLoader.getInstance().showIcon(icon, imageView, R.drawable.avatar_default);
        }
    }
}
