/*
 * Shows the resources of the chosen child sort, asking for the first page of up to COUNT; with no
 * sort the grid is left empty.
 */
package com.lanbelio.client.courseware.fragment;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.courseware.adapter.ResourceGridAdapter;
import com.lanbelio.client.courseware.bean.CoursewareSort;

import java.util.ArrayList;

/**
 * A sort's children as a second menu, then the chosen child's resources.
 */
public class CoursewareResourceSecondMenuFragment extends CoursewareListFragment {

    @Override
    protected void onSortSelected(CoursewareSort sort) {
        // No sort means the menu is hidden, so only the empty view shows.
        if (sort == null) {
            showCells(new ArrayList<ResourceGridAdapter.Cell>());
            return;
        }
        loadResources(Api.getInstance().getCoursewareResourceAll("0", sort.id, 1, COUNT));
    }
}
