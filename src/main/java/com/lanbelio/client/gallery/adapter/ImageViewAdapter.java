/*
 * Supplies the image viewer's pages. Each page is a new PhotoView loaded from getShowUrl, and it
 * forwards taps and long presses to whichever listeners are set at that moment. The adapter keeps
 * the caller's list itself rather than a copy, so deletePic removes from that list. Because
 * getItemPosition always answers POSITION_NONE, notifyDataSetChanged then rebuilds every page. The
 * hosting activity finishes once the list is empty, and download saves a page's picture through
 * ImageDownloader.
 */
package com.lanbelio.client.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.util.ImageDownloader;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.util.ShowUtils;

import java.util.List;

import me.nereo.multi_image_selector.photoview.PhotoView;

/**
 * The pages of the image viewer: the big image URL, else the original URL, else the local path.
 */
public class ImageViewAdapter extends PagerAdapter {

    public interface OnImageClickListener {
        void OnImageClick();
    }

    public interface OnImageLongClickListener {
        void OnImageLongClick();
    }

    private Context context;
    private List<ImageViewItem> items;
    private OnImageClickListener onImageClickListener;
    private OnImageLongClickListener onImageLongClickListener;

    public ImageViewAdapter(Context context, List<ImageViewItem> items, int count) {
        this.context = context;
        this.items = items;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        this.onImageLongClickListener = onImageLongClickListener;
    }

    /**
     * Returns the first non-empty value among the big URL, the original URL and the local path.
     * For example, an item with only a local path shows that file. When all three are empty, the
     * local path's value is returned as it is.
     */
    public static String getShowUrl(ImageViewItem item) {
        if (!TextUtils.isEmpty(item.getBigImageUrl())) {
            return item.getBigImageUrl();
        }
        if (!TextUtils.isEmpty(item.getOriImageUrl())) {
            return item.getOriImageUrl();
        }
        return item.getLocalPath();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt after a delete
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        // The content description carries the page index, e.g. "image_0" for the first page.
        photoView.setContentDescription("image_" + position);
        ImgLoader.getInstance().showImg(getShowUrl(items.get(position)), photoView);
        // The listener fields are read at tap time, so listeners set after the page is built still
        // take effect.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageClickListener != null) {
                    onImageClickListener.OnImageClick();
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onImageLongClickListener != null) {
                    onImageLongClickListener.OnImageLongClick();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // The PhotoView itself is the page's key object, which is why isViewFromObject compares by
        // identity.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Saves the page's picture (the original when there is one) to the phone's Pictures folder. */
    public void download(int position) {
        ImageViewItem item = items.get(position);
        // Unlike getShowUrl, this prefers the original URL over the big one and never uses the
        // local path.
        String url = !TextUtils.isEmpty(item.getOriImageUrl()) ? item.getOriImageUrl() : item.getBigImageUrl();
        new ImageDownloader(context).download(url, new ImageDownloader.OnImageSavedListener() {
            @Override
            public void OnImageSavedSuccess(String packageSavePath, String androidSavePath) {
                ShowUtils.toast("图片已保存至" + androidSavePath);
            }

            // Only a successful save is reported; a failed save stays silent.
            @Override
            public void OnImageSavedFailed() {
            }
        });
    }

    /** The page leaves the pager; the viewer closes after its last page. */
    public void deletePic(int position) {
        // position must be a valid index of items, or List.remove throws
        // IndexOutOfBoundsException.
        items.remove(position);
        notifyDataSetChanged();
        // The viewer closes only when the context is an Activity; with any other context, an empty
        // pager remains.
        if (items.isEmpty() && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
