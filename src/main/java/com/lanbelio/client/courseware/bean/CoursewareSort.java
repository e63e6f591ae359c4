package com.lanbelio.client.courseware.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A courseware sort of the menu, with its child sorts.
 */
public class CoursewareSort implements Serializable {
    public String id;
    public String name;
    public List<CoursewareSort> child;
}
