package com.lanbelio.client.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of the circle's popup menu (赞 / 取消, 转发, 评论).
 */
public class ActionItem {
    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Drawable drawable, CharSequence title) {
        this.mDrawable = drawable;
        this.mTitle = title;
    }

    public ActionItem(CharSequence title) {
        this(null, title);
    }
}
