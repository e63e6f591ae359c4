/*
 * Serializable video record whose identity is its path alone.
 */
package me.nereo.multi_video_selector.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 视频实体， 包含路径名称等
 */
public class Video implements Serializable {
    public String path;
    public long id;
    private String name;
    public long time;
    public long duration;
    public long size;
    public String resolution;

    public Video(long id, String path, String name, long time, long duration, long size, String resolution) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.time = time;
        this.duration = duration;
        this.size = size;
        this.resolution = resolution;
    }


    /**
     * Only path decides equality, and two null paths count as equal. A non-Video argument fails
     * the cast, prints a stack trace and falls back to identity, which gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            Video other = (Video) o;
            return TextUtils.equals(this.path, other.path);
        }catch(ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    /**
     * Hashes path alone, with 0 for null, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
