package com.lanbelio.client.bean;

import java.io.Serializable;

/**
 * Which found-tab sections show (init result "found"); the string ones are the page URLs.
 */
public class FoundEntity implements Serializable {
    public boolean friendcircle;
    public boolean courseware;
    public boolean ebook;
    public boolean gallery;
    public boolean live;
    public boolean college;
    public String course_table;
    public String studiovr;
    public String monitor;
}
