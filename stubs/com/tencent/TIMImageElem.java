// Stand-in for the Tencent IM SDK's image element: set the local path before sending; the image
// list (original, large, thumb) points at that file (see TIMImage).
package com.tencent;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level = 1;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        images.clear();
    }

    /** 0 sends the original, 1 (default) a compressed copy; the stand-in keeps the value only. */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<TIMImage> getImageList() {
        if (images.isEmpty() && path != null) {
            images.add(new TIMImage(TIMImageType.Original, path));
            images.add(new TIMImage(TIMImageType.Large, path));
            images.add(new TIMImage(TIMImageType.Thumb, path));
        }
        return images;
    }
}
