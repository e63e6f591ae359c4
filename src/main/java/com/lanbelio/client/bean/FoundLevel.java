package com.lanbelio.client.bean;

import java.io.Serializable;

/**
 * Access level per found-tab entry (init result "foundlevel"); "1" opens the page.
 */
public class FoundLevel implements Serializable {
    public String friendcircle;
    public String courseware;
    public String ebook;
    public String gallery;
    public String live;
    public String college;
    public String course_table;
    public String studiovr;
    public String monitor;
}
