package com.lanbelio.client.bean;

import java.io.Serializable;

/**
 * A row of the found tab's lists: from the server (id, icon, title) or local (resId).
 */
public class FoundItem implements Serializable {
    public String id;
    public String icon;
    public String title;
    public int resId;
}
