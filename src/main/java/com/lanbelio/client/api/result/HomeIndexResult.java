/*
 * Gson fills list and is_more from the api/home/index answer; in each Article, create_at is read
 * as a long while every other field stays a String.
 */
package com.lanbelio.client.api.result;

import java.io.Serializable;
import java.util.List;

/**
 * The home tab's articles (api/home/index), newest first.
 */
public class HomeIndexResult extends Result {
    public List<Article> list;
    public String is_more;

    public static class Article implements Serializable {
        public String id;
        public String title;
        public String desc;
        public String pic;
        public String url;
        public long create_at;
    }
}
