/*
 * Lays out a post's pictures as rows of ImageViews, built afresh on every bind inside the
 * container that initSubView inflates from the ViewStub while the base holder is being
 * constructed. initView first builds one ImageViewItem per picture. It then adds the views row by
 * row, loads each thumbnail, and gives every view a listener that opens the whole list at that
 * view's own index. Sizes come from the screen width minus the given left width and a 24dp margin.
 */
package com.lanbelio.client.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.Ext;
import com.lanbelio.client.bean.Topic;
import com.lanbelio.client.gallery.activity.ImageViewActivity;
import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.ui.adapter.CircleViewHolder;
import com.lanbelio.client.util.Dimensions;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle post with pictures: one picture large, four in two rows of two, others three a row;
 * a tap opens the pictures in ImageViewActivity at the tapped one.
 */
public class ImageViewHolder extends CircleViewHolder {

    // Assigned from initSubView, which runs in the super constructor: no initializer here.
    private LinearLayout imagesLayout;

    public ImageViewHolder(View itemView, CommentChange commentChange, boolean isMy) {
        super(itemView, TYPE_IMAGE, commentChange, isMy);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.circle_viewstub_image);
        imagesLayout = (LinearLayout) viewStub.inflate();
    }

    /**
     * right is the width taken left of the media area (the avatar column).
     */
    public void initView(final List<Ext.Pic> pics, Topic topic, int right) {
        // Old rows are cleared before the empty check, so a holder reused for a post without
        // pictures shows none.
        imagesLayout.removeAllViews();
        if (pics == null || pics.isEmpty()) {
            return;
        }
        final Context context = imagesLayout.getContext();
        int gap = Dimensions.dip2px(context, 4);
        int width = Dimensions.getWidth(context) - right - Dimensions.dip2px(context, 24);
        int columns = pics.size() == 4 ? 2 : 3;
        // A cell is always a third of the width with two gaps removed, even when there are two
        // columns. At density 3 on a 1080px screen with right 150: gap is 12, width is
        // 1080-150-72=858, and cell is (858-24)/3=278. Four pictures then make two rows of two
        // 278px squares.
        int cell = (width - 2 * gap) / 3;
        // The list is built in full before any view, so each click listener hands over every
        // picture, not only those placed so far.
        final ArrayList<ImageViewItem> items = new ArrayList<>();
        for (Ext.Pic pic : pics) {
            ImageViewItem item = new ImageViewItem();
            item.setCandel(false);
            item.setOriImageUrl(pic.realmGet$url());
            if (!TextUtils.isEmpty(GlobalConstants.picsuffix_big)) {
                item.setBigImageUrl(pic.realmGet$url() + GlobalConstants.picsuffix_big);
            }
            items.add(item);
        }
        LinearLayout row = null;
        for (int i = 0; i < pics.size(); i++) {
            // A new row starts at indexes 0, columns, 2*columns and so on. Index 0 always starts
            // one, so row is set before it is used.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : gap;
                imagesLayout.addView(row, rowParams);
            }
            Ext.Pic pic = pics.get(i);
            int w = cell;
            int h = cell;
            if (pics.size() == 1) {
                // A single picture takes two thirds of the width and keeps its aspect ratio,
                // capped at 1.5 times its width; with no known size it is square. With width 858,
                // w is 572, and a 1000x2000 picture gives min(1144, 858)=858.
                w = width * 2 / 3;
                h = pic.realmGet$width() > 0 && pic.realmGet$height() > 0 ? Math.min(w * pic.realmGet$height() / pic.realmGet$width(), w * 3 / 2) : w;
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFE0E0E0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.leftMargin = i % columns == 0 ? 0 : gap;
            row.addView(imageView, params);
            String url = pic.realmGet$url();
            if (!TextUtils.isEmpty(url)) {
                ImgLoader.getInstance().showImg(TextUtils.isEmpty(GlobalConstants.picsuffix_thumbnail) ? url : url + GlobalConstants.picsuffix_thumbnail, imageView);
            }
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewActivity.start(context, items, position);
                }
            });
        }
    }
}
