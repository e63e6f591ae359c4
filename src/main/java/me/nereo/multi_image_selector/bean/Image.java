package me.nereo.multi_image_selector.bean;

/**
 * A picture of the phone's media store, with its state in the picker.
 */
public class Image {
    public String path;
    public String name;
    public long time;
    public boolean choosed;
    public boolean isOri;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
