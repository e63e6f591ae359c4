/*
 * Gson fills list and is_more from the JSON of the resources calls; is_more is kept as a String.
 */
package com.lanbelio.client.api.result;

import com.lanbelio.client.courseware.bean.ClassCoursewareResource;

import java.util.List;

/**
 * Courseware resources (api/ke/resources, resources_v2, resources_new).
 */
public class CoursewareResourceResult extends Result {
    public List<ClassCoursewareResource> list;
    public String is_more;
}
