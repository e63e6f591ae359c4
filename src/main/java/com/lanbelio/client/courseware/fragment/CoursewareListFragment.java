/*
 * Base for the courseware grid pages. onViewCreated builds the grid adapter, wires taps to
 * onCellClick and, when sorts were given, fills the second-menu tab strip with their names and
 * selects the first one; with no sorts the strip is hidden and onSortSelected gets null.
 * Subclasses load data in onSortSelected, usually through loadResources, which turns a server
 * answer into cells and hands them to showCells. The default tap opens every cell of the grid in
 * ImageViewActivity, starting at the tapped one.
 */
package com.lanbelio.client.courseware.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.api.result.CoursewareResourceResult;
import com.lanbelio.client.courseware.adapter.ResourceGridAdapter;
import com.lanbelio.client.courseware.bean.ClassCoursewareResource;
import com.lanbelio.client.courseware.bean.CoursewareSort;
import com.lanbelio.client.courseware.view.PagerSlidingTabStrip;
import com.lanbelio.client.gallery.activity.ImageViewActivity;
import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the courseware sub-pages: an optional row of child sorts over a grid of resources or
 * folders; a resource opens in ImageViewActivity.
 */
public abstract class CoursewareListFragment extends BaseFragment {
    /**
     * Page size the subclasses use for each request.
     */
    protected static final int COUNT = 20;

    /**
     * Must be set before the view is created, because onViewCreated reads it only once.
     */
    protected List<CoursewareSort> coursewareSorts;
    protected ResourceGridAdapter adapter;
    protected TextView emptyTV, backTV;

    public void setCoursewareSorts(List<CoursewareSort> coursewareSorts) {
        this.coursewareSorts = coursewareSorts;
    }

    @Override
    protected int provideLayout() {
        return R.layout.courseware_fragment_list;
    }

    /** The first load; a child sort was chosen. */
    protected abstract void onSortSelected(CoursewareSort sort);

    /** A cell of the grid was tapped. */
    protected void onCellClick(ResourceGridAdapter.Cell cell, int position) {
        openResources(position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyTV = (TextView) view.findViewById(R.id.empty);
        backTV = (TextView) view.findViewById(R.id.folder_back);
        GridView grid = (GridView) view.findViewById(R.id.grid);
        adapter = new ResourceGridAdapter(getContext());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the cell together with its position, so the viewer can later open at the
                // same index.
                onCellClick(adapter.getItem(position), position);
            }
        });
        PagerSlidingTabStrip menu = (PagerSlidingTabStrip) view.findViewById(R.id.second_menu);
        if (coursewareSorts != null && !coursewareSorts.isEmpty()) {
            String[] titles = new String[coursewareSorts.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = coursewareSorts.get(i).name;
            }
            menu.setTabs(titles, new PagerSlidingTabStrip.OnTabClickListener() {
                @Override
                public void OnTabClick(int position) {
                    // Positions match because titles were built from coursewareSorts in the same
                    // order.
                    onSortSelected(coursewareSorts.get(position));
                }
            });
            // Loads the first sort right away to match the strip, where setTabs has selected the
            // first tab.
            onSortSelected(coursewareSorts.get(0));
        } else {
            menu.setVisibility(View.GONE);
            // Null tells the subclass there is no sort; the subclasses here answer with an empty
            // grid or with an unfiltered list.
            onSortSelected(null);
        }
    }

    protected void showCells(List<ResourceGridAdapter.Cell> cells) {
        adapter.setCells(cells);
        // The empty view shows only when the new list has no cells, which includes every failed
        // load.
        emptyTV.setVisibility(cells.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Loads resources into the grid. */
    protected void loadResources(Observable<CoursewareResourceResult> api) {
        addSubscription(api.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CoursewareResourceResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showCells(new ArrayList<ResourceGridAdapter.Cell>());
                    }

                    @Override
                    public void onNext(CoursewareResourceResult result) {
                        List<ResourceGridAdapter.Cell> cells = new ArrayList<>();
                        // Only status 0 with a non-null list counts as data; anything else gives
                        // an empty grid.
                        if (result.status == 0 && result.list != null) {
                            for (ClassCoursewareResource resource : result.list) {
                                // Uses the small picture as the thumbnail, and the full url when
                                // small_pic is null or empty.
                                cells.add(new ResourceGridAdapter.Cell(resource.title,
                                        TextUtils.isEmpty(resource.small_pic) ? resource.url : resource.small_pic, resource));
                            }
                        }
                        showCells(cells);
                    }
                }));
    }

    /** Opens the grid's resources in the image viewer at position. */
    protected void openResources(int position) {
        ArrayList<ImageViewItem> items = new ArrayList<>();
        for (ResourceGridAdapter.Cell cell : adapter.getCells()) {
            // Every cell must hold a ClassCoursewareResource; the folder page calls this only at
            // its resource level.
            ClassCoursewareResource resource = (ClassCoursewareResource) cell.data;
            ImageViewItem item = new ImageViewItem();
            item.setBigImageUrl(resource.url);
            item.setOriImageUrl(resource.getOri_url());
            item.setCandel(false);
            item.setFromType(3);
            items.add(item);
        }
        // position indexes items, which follow the grid order, so the viewer opens on the tapped
        // picture.
        ImageViewActivity.start(getActivity(), items, position);
    }
}
