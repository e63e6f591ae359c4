/*
 * Shows the gallery as tabs of sorts over a grid of pictures and opens a tapped picture in the
 * image viewer. onCreate wires the grid and then calls loadSorts. On success, loadSorts builds one
 * tab per sort, loads the first sort's pictures at once, and makes each tab tap load that sort's
 * pictures. Both requests run on the io scheduler and deliver on the main thread, where showCells
 * fills the adapter and toggles the empty view. openPictures turns the grid's current cells into
 * viewer items, relying on each cell's data being a GalleryResourceResult.Pic as loadPictures
 * makes them.
 */
package com.lanbelio.client.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.GalleryResourceResult;
import com.lanbelio.client.api.result.GallerySortResult;
import com.lanbelio.client.courseware.adapter.ResourceGridAdapter;
import com.lanbelio.client.courseware.view.PagerSlidingTabStrip;
import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The gallery: its sorts as tabs, the chosen sort's pictures in a grid; a picture opens in
 * ImageViewActivity.
 */
public class GalleryMainMenuActivity extends BaseActivity {
    /**
     * This is the number of pictures requested per sort. Only page 1 is fetched, so a sort shows
     * at most 30 pictures.
     */
    private static final int COUNT = 30;

    private PagerSlidingTabStrip menu;
    private ResourceGridAdapter adapter;
    /**
     * The empty view is shown when the sorts fail or are empty, and whenever the grid holds no
     * cells.
     */
    private View emptyV;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GalleryMainMenuActivity.class));
    }

    @Override
    protected int provideLayout() {
        return R.layout.gallery_activity_main_menu;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, "图库", null, null);
        menu = (PagerSlidingTabStrip) findViewById(R.id.menu);
        emptyV = findViewById(R.id.empty);
        GridView grid = (GridView) findViewById(R.id.grid);
        adapter = new ResourceGridAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes adapter.getCells(), the same list openPictures walks, so the
                // viewer opens on the tapped picture.
                openPictures(position);
            }
        });
        loadSorts();
    }

    private void loadSorts() {
        addSubscription(Api.getInstance().getGallerySort("0")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GallerySortResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed sort request leaves no tabs and no grid content, only the empty
                        // view.
                        emptyV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(final GallerySortResult result) {
                        // A non-zero status, a missing list or an empty list all stop here, which
                        // is what makes result.list.get(0) below safe to call.
                        if (result.status != 0 || result.list == null || result.list.isEmpty()) {
                            emptyV.setVisibility(View.VISIBLE);
                            return;
                        }
                        String[] titles = new String[result.list.size()];
                        for (int i = 0; i < titles.length; i++) {
                            titles[i] = result.list.get(i).name;
                        }
                        // Titles are built in list order, so a tab's position is also its sort's
                        // index in result.list. The listener reads that index through the captured
                        // final result.
                        menu.setTabs(titles, new PagerSlidingTabStrip.OnTabClickListener() {
                            @Override
                            public void OnTabClick(int position) {
                                loadPictures(result.list.get(position).id);
                            }
                        });
                        // The first sort's pictures load without waiting for a tab tap.
                        loadPictures(result.list.get(0).id);
                    }
                }));
    }

    private void loadPictures(String sortId) {
        addSubscription(Api.getInstance().getGalleryResource(sortId, 1, COUNT)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GalleryResourceResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed request clears the grid and shows the empty view rather than
                        // keeping the previous sort's pictures.
                        showCells(new ArrayList<ResourceGridAdapter.Cell>());
                    }

                    @Override
                    public void onNext(GalleryResourceResult result) {
                        List<ResourceGridAdapter.Cell> cells = new ArrayList<>();
                        if (result.status == 0 && result.list != null) {
                            for (GalleryResourceResult.Pic pic : result.list) {
                                // Each cell uses small_pic as its thumbnail, falling back to url
                                // when small_pic is empty. It keeps the Pic itself as its data for
                                // openPictures.
                                cells.add(new ResourceGridAdapter.Cell(pic.title,
                                        TextUtils.isEmpty(pic.small_pic) ? pic.url : pic.small_pic, pic));
                            }
                        }
                        // A non-zero status or a null list also arrives here, with no cells, which
                        // gives the empty view.
                        showCells(cells);
                    }
                }));
    }

    private void showCells(List<ResourceGridAdapter.Cell> cells) {
        adapter.setCells(cells);
        emptyV.setVisibility(cells.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openPictures(int position) {
        ArrayList<ImageViewItem> items = new ArrayList<>();
        for (ResourceGridAdapter.Cell cell : adapter.getCells()) {
            // The cast holds because loadPictures is the only place these cells are made.
            GalleryResourceResult.Pic pic = (GalleryResourceResult.Pic) cell.data;
            ImageViewItem item = new ImageViewItem();
            // Both viewer URLs are the full url rather than small_pic, and candel is set false for
            // every picture.
            item.setBigImageUrl(pic.url);
            item.setOriImageUrl(pic.url);
            item.setCandel(false);
            item.setFromType(4);
            items.add(item);
        }
        ImageViewActivity.start(this, items, position);
    }
}
