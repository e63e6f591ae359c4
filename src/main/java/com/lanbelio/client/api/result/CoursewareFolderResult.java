/*
 * Holds the parsed api/ke/folder answer, which Gson fills from JSON: the folder list plus is_more,
 * each Folder with id, name, pic and count.
 */
package com.lanbelio.client.api.result;

import java.io.Serializable;
import java.util.List;

/**
 * The folders of a courseware sort (api/ke/folder).
 */
public class CoursewareFolderResult extends Result {
    public List<Folder> list;
    public String is_more;

    public static class Folder implements Serializable {
        public String id;
        public String name;
        public String pic;
        public int count;
    }
}
