/*
 * Drives a two-level grid on top of CoursewareListFragment: selecting a sort loads that sort's
 * folders, and tapping a folder switches to its resources and shows the back view. inFolder
 * records which level is on screen, so onCellClick either opens a folder or opens the image
 * viewer. The back view returns to the folder level by running onSortSelected again with the
 * remembered sort, which reloads the folders.
 */
package com.lanbelio.client.courseware.fragment;

import android.view.View;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.CoursewareFolderResult;
import com.lanbelio.client.courseware.adapter.ResourceGridAdapter;
import com.lanbelio.client.courseware.bean.CoursewareSort;
import com.lanbelio.client.util.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A sort's children as a second menu, then the chosen child's folders; a folder shows its
 * resources, 返回目录 goes back to the folders.
 */
public class CoursewareFolderSecondMenuFragment extends CoursewareListFragment {

    private CoursewareSort currentSort;
    /**
     * False while the grid holds folders and true while it holds a folder's resources;
     * openResources needs the resource level because it expects resource cells.
     */
    private boolean inFolder;

    @Override
    protected void onSortSelected(CoursewareSort sort) {
        currentSort = sort;
        inFolder = false;
        backTV.setVisibility(View.GONE);
        if (sort == null) {
            showCells(new ArrayList<ResourceGridAdapter.Cell>());
            return;
        }
        // Asks for the first page of up to COUNT folders; an error and a non-zero status both end
        // in an empty grid.
        addSubscription(Api.getInstance().getCoursewareFolder(sort.id, GlobalConstants.Studiokejian, 1, COUNT)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CoursewareFolderResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showCells(new ArrayList<ResourceGridAdapter.Cell>());
                    }

                    @Override
                    public void onNext(CoursewareFolderResult result) {
                        List<ResourceGridAdapter.Cell> cells = new ArrayList<>();
                        if (result.status == 0 && result.list != null) {
                            for (CoursewareFolderResult.Folder folder : result.list) {
                                // The caption appends the folder's count in brackets; e.g. name
                                // "Unit 1" with count 5 gives "Unit 1(5)".
                                cells.add(new ResourceGridAdapter.Cell(folder.name + "(" + folder.count + ")", folder.pic, folder));
                            }
                        }
                        showCells(cells);
                    }
                }));
    }

    @Override
    protected void onCellClick(ResourceGridAdapter.Cell cell, int position) {
        if (inFolder) {
            openResources(position);
            return;
        }
        // Switches to the resource level; the back view, shown from here on, brings back the
        // remembered sort's folders.
        inFolder = true;
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortSelected(currentSort);
            }
        });
        CoursewareFolderResult.Folder folder = (CoursewareFolderResult.Folder) cell.data;
        loadResources(Api.getInstance().getCoursewareResource("0", folder.id, 1, COUNT));
    }
}
