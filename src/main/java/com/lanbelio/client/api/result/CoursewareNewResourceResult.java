/*
 * Holds a paged list of courseware entries, each with uploader and group fields and an ext block.
 * Inside ext, the pic and video parts share one InfoData shape, and some of its fields apply only
 * to video. lastPage reads is_more the same way as the other paged results.
 */
package com.lanbelio.client.api.result;

import java.util.List;

public class CoursewareNewResourceResult extends Result {

    public List<ResourceData> list;
    public String is_more;
    public String total_info;

    /**
     * Only the exact string "0" ends paging; null or any other value counts as more.
     */
    public boolean lastPage() {
        return "0".equals(is_more);
    }

    public static class ResourceData {

        public String username;
        public String group_id;
        public String create_at;
        public String realname;
        public int position;
        public String mid;

        public Info ext;

        public static class Info {
            /**
             * Both parts are created when Info is constructed, so a freshly built Info never holds
             * a null pic or video.
             */
            public InfoData pic = new InfoData();
            public InfoData video = new InfoData();
            public static class InfoData {

                public String url;
                public String thumb;
                public String width;
                public String height;

                // video-only fields
                public String filename;
                public double size;
                public String second;
                public String tbWidth;
                public String tbHeight;
            }
        }
    }
}
