/*
 * Builds the comment rows of a circle post, one TextView per comment inside a vertical
 * LinearLayout. setDatas keeps the list and rebuilds every row from it. createItem joins the
 * coloured author name, an optional reply target, and the text with emoticons converted by
 * FaceConversionUtil. Names come from getUserName, which looks first in UserCache and then in the
 * circle data store. Each row remembers its index, so taps and long presses report a position in
 * the list last given to setDatas.
 */
package com.lanbelio.client.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.Comment;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.db.ArtCircleDataDB;
import com.lanbelio.client.im.emoj.FaceConversionUtil;
import com.lanbelio.client.im.helper.UserCache;

import java.util.List;

/**
 * The comments of a circle post, one line each: "name: text", or "name回复name2: text" for a
 * reply (puid). A tap or long press reports the comment's index.
 */
public class CommentListView extends LinearLayout {

    private List<Comment> datas;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setDatas(List<Comment> datas) {
        this.datas = datas;
        // Old rows are dropped first, so calling this again replaces rather than appends; null
        // leaves the view empty.
        removeAllViews();
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            addView(createItem(i, datas.get(i)));
        }
    }

    public List<Comment> getDatas() {
        return datas;
    }

    private View createItem(final int position, Comment comment) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setPadding(0, 4, 0, 4);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For uid 12 named A replying to puid 34 named B with the text hi, the row reads A回复B: hi,
        // with both names in the name colour.
        appendName(builder, getUserName(String.valueOf(comment.realmGet$uid())));
        // A puid of 0 means a plain comment, so no reply part is added.
        if (comment.realmGet$puid() != 0) {
            builder.append("回复");
            appendName(builder, getUserName(String.valueOf(comment.realmGet$puid())));
        }
        builder.append(": ");
        // A null text shows as nothing after the colon.
        String text = comment.realmGet$text() == null ? "" : comment.realmGet$text();
        builder.append(FaceConversionUtil.getInstace().getExpressionString(getContext(), text));
        textView.setText(builder);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
                // Without a listener the long press is not consumed, so the view's default
                // handling goes on.
                return false;
            }
        });
        return textView;
    }

    private static void appendName(SpannableStringBuilder builder, String name) {
        int start = builder.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text appended after the
        // name, such as 回复 or the colon.
        builder.append(name);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#576B95")), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The name shown for a user id: the contact's name from UserCache, else the circle user kept
     * with the cached posts, else the id itself.
     */
    public static String getUserName(String uid) {
        ArtUserEntity user = UserCache.getInstance().getUser(uid);
        if (user != null && !TextUtils.isEmpty(user.realmGet$username())) {
            return user.realmGet$username();
        }
        // A new ArtCircleDataDB is created for each lookup, so this runs once per name on every
        // row built.
        ArtCircleUserEntity circleUser = new ArtCircleDataDB().fetchUserById(uid);
        if (circleUser != null) {
            if (!TextUtils.isEmpty(circleUser.realmGet$username())) {
                return circleUser.realmGet$username();
            }
            if (!TextUtils.isEmpty(circleUser.realmGet$realname())) {
                return circleUser.realmGet$realname();
            }
        }
        // When neither source gives a name, the raw id string is shown.
        return uid;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
