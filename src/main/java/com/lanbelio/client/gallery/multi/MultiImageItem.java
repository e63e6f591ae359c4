package com.lanbelio.client.gallery.multi;

/**
 * A picture of MultiDetailActivity: the big image it shows, the original it shows on request and
 * the original's size.
 */
public abstract class MultiImageItem extends MultiBaseItem {

    public abstract String getBigImageUrl();

    public abstract String getOriImageUrl();

    public abstract String getOriImageSizeWithUnit();
}
