/*
 * Full-screen pager over a list of MultiBaseItem, opened at a given position with a custom back
 * label. Only MultiImageItem entries get a URL and the original-image button, because imageAt
 * returns null for everything else. The showOri set holds the positions switched to their original
 * image. urlAt reads it when a page is built, updateBar reads it to hide the button, and the
 * button's handler adds to it before rebuilding the pages. A long press saves whatever urlAt gives
 * for that page at that moment.
 */
package com.lanbelio.client.gallery.multi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.courseware.view.photoview.HackyViewPager;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.ImageDownloader;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.util.ShowUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.nereo.multi_image_selector.photoview.PhotoView;

/**
 * Pages through the items' big images from the tapped one; "查看原图" shows the page's original,
 * with its size; a long press saves the picture shown.
 */
public class MultiDetailActivity extends BaseActivity {

    private static final String EXTRA_ITEMS = "items";
    private static final String EXTRA_BACK = "back";
    private static final String EXTRA_POSITION = "position";

    private List<MultiBaseItem> items;
    /**
     * Holds page positions, not items, e.g. 2 after the button was tapped on the third page.
     * Nothing removes entries, so a switched page stays on its original.
     */
    private final Set<Integer> showOri = new HashSet<>();
    private HackyViewPager viewPager;
    private TextView indexTV, oriTV;

    public static void start(Activity context, ArrayList<MultiBaseItem> items, String back, int position) {
        Intent starter = new Intent(context, MultiDetailActivity.class);
        // The ArrayList travels as a Serializable extra, so every item in it must be serializable.
        starter.putExtra(EXTRA_ITEMS, items);
        starter.putExtra(EXTRA_BACK, back);
        starter.putExtra(EXTRA_POSITION, position);
        context.startActivity(starter);
    }

    @Override
    protected int provideLayout() {
        return R.layout.gallery_activity_multi_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty list, so getCount is 0 and updateBar leaves the index
        // text empty.
        items = (List<MultiBaseItem>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        TextView backTV = (TextView) findViewById(R.id.back);
        String back = getIntent().getStringExtra(EXTRA_BACK);
        // A null or empty back label falls back to "返回".
        backTV.setText(TextUtils.isEmpty(back) ? "返回" : back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        indexTV = (TextView) findViewById(R.id.index);
        oriTV = (TextView) findViewById(R.id.show_ori);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new DetailAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar(position);
            }
        });
        oriTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters. The position is recorded first so the pages rebuilt by
                // notifyDataSetChanged load the original through urlAt. updateBar then sees the
                // position and hides the button.
                showOri.add(viewPager.getCurrentItem());
                viewPager.getAdapter().notifyDataSetChanged();
                updateBar(viewPager.getCurrentItem());
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        viewPager.setCurrentItem(position);
        // updateBar is called directly so the bar is filled for the start page without depending
        // on a page-change callback.
        updateBar(position);
    }

    private void updateBar(int position) {
        // For example, position 2 of five items shows "3/5".
        indexTV.setText(items.isEmpty() ? "" : (position + 1) + "/" + items.size());
        MultiImageItem item = imageAt(position);
        // The button shows only for an image page not yet switched whose original URL is non-empty
        // and differs from the big URL. When the two URLs are equal, there is nothing larger to
        // show.
        boolean canShowOri = item != null && !showOri.contains(position) && !TextUtils.isEmpty(item.getOriImageUrl())
                && !item.getOriImageUrl().equals(item.getBigImageUrl());
        oriTV.setVisibility(canShowOri ? View.VISIBLE : View.GONE);
        if (canShowOri) {
            // The label adds the original's size as MultiImageItem formats it.
            oriTV.setText("查看原图(" + item.getOriImageSizeWithUnit() + ")");
        }
    }

    private MultiImageItem imageAt(int position) {
        // Out-of-range positions and items that are not MultiImageItem both give null. This hides
        // the button and makes urlAt return null.
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof MultiImageItem)) {
            return null;
        }
        return (MultiImageItem) items.get(position);
    }

    private String urlAt(int position) {
        MultiImageItem item = imageAt(position);
        if (item == null) {
            return null;
        }
        // The original is used once the page is switched or when the big URL is empty, e.g. an
        // item with only an original URL loads it at once.
        if (showOri.contains(position) || TextUtils.isEmpty(item.getBigImageUrl())) {
            return item.getOriImageUrl();
        }
        return item.getBigImageUrl();
    }

    private class DetailAdapter extends PagerAdapter {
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
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
            // how a switched page reloads through urlAt.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(MultiDetailActivity.this);
            ImgLoader.getInstance().showImg(urlAt(position), photoView);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // urlAt is evaluated at press time, so after a switch the long press saves the
                    // original instead of the big image.
                    new ImageDownloader(MultiDetailActivity.this).download(urlAt(position), new ImageDownloader.OnImageSavedListener() {
                        @Override
                        public void OnImageSavedSuccess(String packageSavePath, String androidSavePath) {
                            ShowUtils.toast("图片已保存至" + androidSavePath);
                        }

                        @Override
                        public void OnImageSavedFailed() {
                        }
                    });
                    // Returning true consumes the long press.
                    return true;
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
