package com.lanbelio.client.bean;

import java.io.Serializable;

/**
 * A found-tab red dot: name is the entry key (college, course_table, ...), desc its tip text,
 * start the time of the newest content; a click stores start under name.
 */
public class DredDot implements Serializable {
    public String name;
    public String desc;
    public long start;
}
