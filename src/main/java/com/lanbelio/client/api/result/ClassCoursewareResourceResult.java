/*
 * Holds a paged list of class courseware resources grouped by date. Each ResourceWithDate entry
 * carries a date string and a list of Info items, and each Info pairs one ID_Info header with its
 * ClassCoursewareResource images. Callers read the paging state through lastPage.
 */
package com.lanbelio.client.api.result;

import com.lanbelio.client.courseware.bean.ClassCoursewareResource;

import java.util.List;

public class ClassCoursewareResourceResult extends Result {
    public List<ResourceWithDate> list;
    public String is_more;
    public String total_info;

    public static class ResourceWithDate {
        public String date;
        public List<Info> info;
    }

    public static class Info {
        public ID_Info id_info;
        public List<ClassCoursewareResource> images;
    }

    public static class ID_Info {
        public String userid;
        public String id;
        public String title;
        public String desc;//描述
        public String username;
        public String type;

        public ID_Info(String userid, String id, String title, String desc, String username, String type) {
            this.userid = userid;
            this.id = id;
            this.title = title;
            this.desc = desc;
            this.username = username;
            this.type = type;
        }

        public ID_Info() {
        }
    }

    /**
     * True only when is_more is exactly the string "0"; a null is_more, or any other value such as
     * "1", means more pages remain.
     */
    public boolean lastPage() {
        return "0".equals(is_more);
    }
}
