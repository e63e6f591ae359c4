package com.lanbelio.client.api.result;

import com.lanbelio.client.courseware.bean.CoursewareSort;

import java.util.List;

/**
 * The courseware menu (api/ke/index): sorts with their children.
 */
public class CoursewareSortResult extends Result {
    public List<CoursewareSort> list;
}
