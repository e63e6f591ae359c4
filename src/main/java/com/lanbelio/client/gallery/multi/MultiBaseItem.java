package com.lanbelio.client.gallery.multi;

import com.lanbelio.client.im.bean.collect.BaseBean;

import java.io.Serializable;

/**
 * One item of MultiDetailActivity: what it collects and resends as.
 */
public abstract class MultiBaseItem implements Serializable {

    public abstract BaseBean getCollectBaseBean();

    public abstract BaseBean getResendBaseBean();

    public abstract int getResendType();
}
