/*
 * A Serializable description of one image-viewer page, passed whole between screens. It holds the
 * remote URLs, a local path, an optional upload uuid, the page's source type, whether it may be
 * deleted, and the beans used to collect or resend it. The two listener fields are transient, so
 * serialization skips them and a deserialized copy holds them as null.
 */
package com.lanbelio.client.gallery.bean;

import com.lanbelio.client.im.bean.collect.BaseBean;

import java.io.Serializable;

/**
 * One page of the image viewer: its remote URLs or local path, where it comes from and what the
 * long-press sheet may do with it (collect, resend, delete).
 */
public class ImageViewItem implements Serializable {

    public interface OnCollectListener {
        void OnCollect();
    }

    public interface OnResendListener {
        void OnResend();
    }

    /**
     * ImageViewAdapter shows bigImageUrl before this one when displaying, but saves this one first
     * when downloading.
     */
    private String oriImageUrl;
    private String bigImageUrl;
    private String localPath;
    /** Set for a local upload that can still be stopped and removed. */
    private String uuid;
    private int fromType;
    /**
     * This flag is read through getCanDel; the gallery grid sets it false for every picture.
     */
    private boolean candel;
    /**
     * When collect or resend is set, it must itself be Serializable, or writing the item fails
     * with NotSerializableException.
     */
    private BaseBean collect;
    private BaseBean resend;
    private int resendType;

    public transient OnCollectListener onCollectListener;
    public transient OnResendListener onResendListener;

    public String getOriImageUrl() {
        return oriImageUrl;
    }

    public void setOriImageUrl(String oriImageUrl) {
        this.oriImageUrl = oriImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public boolean getCanDel() {
        return candel;
    }

    public void setCandel(boolean candel) {
        this.candel = candel;
    }

    public BaseBean getCollect() {
        return collect;
    }

    public void setCollect(BaseBean collect) {
        this.collect = collect;
    }

    public BaseBean getResend() {
        return resend;
    }

    public void setResend(BaseBean resend) {
        this.resend = resend;
    }

    public int getResendType() {
        return resendType;
    }

    public void setResendType(int resendType) {
        this.resendType = resendType;
    }
}
