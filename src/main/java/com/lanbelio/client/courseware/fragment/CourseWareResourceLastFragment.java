/*
 * Shows the newest courseware resources: every sort selection, including none, reloads the same
 * list with "0" and COUNT.
 */
package com.lanbelio.client.courseware.fragment;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.courseware.bean.CoursewareSort;

/**
 * The latest courseware resources (the 最新 tab).
 */
public class CourseWareResourceLastFragment extends CoursewareListFragment {

    @Override
    protected void onSortSelected(CoursewareSort sort) {
        loadResources(Api.getInstance().getCoursewareResourceLast("0", COUNT));
    }
}
