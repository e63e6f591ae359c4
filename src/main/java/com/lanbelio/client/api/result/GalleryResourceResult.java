/*
 * Gson fills the picture list and is_more from api/tu/item; each Pic keeps width and height as
 * Strings, so any arithmetic on them needs a parse first.
 */
package com.lanbelio.client.api.result;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures of a gallery sort (api/tu/item).
 */
public class GalleryResourceResult extends Result {
    public List<Pic> list;
    public String is_more;

    public static class Pic implements Serializable {
        public String id;
        public String title;
        public String url;
        public String small_pic;
        public String width;
        public String height;
    }
}
