/*
 * Wraps a picture message, either received or built from a local file for sending as the original
 * (level 0) or compressed (level 1). getPath picks what to show: the element's local path, else
 * the original-size image's address, else the first listed image. showMessage draws it into a
 * fixed square in the sender's bubble and forwards taps to the listener set through
 * setOnImageClickListener.
 */
package com.lanbelio.client.im.model.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanbelio.client.im.adapter.ChatAdapter;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessage;

import java.io.File;

/**
 * A picture; sent as the original or compressed (level 0 original, 1 compressed).
 */
public class ImageMessage extends Message {

    /**
     * Null until it is set, and taps are ignored while it is null.
     */
    private OnImageClickListener onImageClickListener;

    public interface OnImageClickListener {
        void onImageClick(ImageMessage message);
    }

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        elem.setLevel(isOri ? 0 : 1);
        message.addElement(elem);
    }

    public void setOnImageClickListener(OnImageClickListener l) {
        onImageClickListener = l;
    }

    /** The picture's file: the original, else the first image of the element. */
    public String getPath() {
        // Expects the first element to be an image element.
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        if (elem.getPath() != null) {
            return elem.getPath();
        }
        // A received picture lists several sizes, and the original size is preferred among them.
        for (TIMImage image : elem.getImageList()) {
            if (image.getType() == TIMImageType.Original) {
                return image.getUrl();
            }
        }
        // Null when there is neither a path nor any listed image; showMessage then loads nothing.
        return elem.getImageList().isEmpty() ? null : elem.getImageList().get(0).getUrl();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        ImageView imageView = new ImageView(context);
        // A 120 dp square cropped to fill, so at density 2.0 it is 240 by 240 pixels.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription("[图片]");
        String path = getPath();
        if (path != null) {
            Glide.with(context).load(new File(path)).into(imageView);
        }
        // The listener is read at tap time, so a listener set after the view is drawn still
        // receives taps.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(ImageMessage.this);
                }
            }
        });
        getBubbleView(viewHolder).addView(imageView);
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }
}
