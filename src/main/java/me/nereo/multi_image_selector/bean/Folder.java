package me.nereo.multi_image_selector.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures; the first folder of the picker holds all of them.
 */
public class Folder {
    public String name;
    public String path;
    public List<Image> images = new ArrayList<>();

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    @Override
    public String toString() {
        return name + "(" + images.size() + ")";
    }
}
