/*
 * Carries one chosen picture's path and original flag back to the caller; because it is
 * Serializable, a list of them fits in an Intent extra.
 */
package me.nereo.multi_image_selector.bean;

import java.io.Serializable;

/**
 * A chosen picture as the picker returns it in "select_result".
 */
public class ImageResult implements Serializable {
    public static final int TYPE_IMAGE = 0;

    public String path;
    public boolean isOri;
    public int type = TYPE_IMAGE;
    public String thumb;

    public ImageResult(String path) {
        this(path, false);
    }

    public ImageResult(String path, boolean isOri) {
        this.path = path;
        this.isOri = isOri;
        // The thumbnail is the picture's own path.
        this.thumb = path;
    }
}
