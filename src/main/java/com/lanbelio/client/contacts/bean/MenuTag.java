/*
 * Holds an int res, a title and a click listener for a menu entry, all set together by the
 * constructor.
 */
package com.lanbelio.client.contacts.bean;

import android.view.View;

public class MenuTag {
    public int res ;
    public String title;
    public View.OnClickListener onClickListener;
    public MenuTag(int res, String title,View.OnClickListener onClickListener){
        this.res = res;
        this.title = title;
        this.onClickListener = onClickListener;
    }

}
