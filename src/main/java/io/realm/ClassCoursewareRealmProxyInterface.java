/*
 * Realm accessor contract for a courseware record, with one realmGet$ and one realmSet$ method for
 * each of 17 fields. Realm's generated proxy implements it so that field access goes through the
 * managed object.
 */
package io.realm;

public interface ClassCoursewareRealmProxyInterface {
    public String realmGet$classid();
    public String realmGet$_id();
    public int realmGet$type();
    public String realmGet$name();
    public String realmGet$url();
    public String realmGet$path();
    public double realmGet$filesize();
    /**
     * videoUrl, videoPath and videoFilesize mirror url, path and filesize with the same types, for
     * a second, video file.
     */
    public String realmGet$videoUrl();
    public String realmGet$videoPath();
    public double realmGet$videoFilesize();
    /**
     * Picture height and width are longs, as is second, while state and progress below are plain
     * ints with no range fixed here.
     */
    public long realmGet$pic_h();
    public long realmGet$pic_w();
    public String realmGet$fromUser();
    public long realmGet$second();
    public String realmGet$date();
    public int realmGet$state();
    public int realmGet$progress();
    public void realmSet$classid(String value);
    public void realmSet$_id(String value);
    public void realmSet$type(int value);
    public void realmSet$name(String value);
    public void realmSet$url(String value);
    public void realmSet$path(String value);
    public void realmSet$filesize(double value);
    public void realmSet$videoUrl(String value);
    public void realmSet$videoPath(String value);
    public void realmSet$videoFilesize(double value);
    public void realmSet$pic_h(long value);
    public void realmSet$pic_w(long value);
    public void realmSet$fromUser(String value);
    public void realmSet$second(long value);
    public void realmSet$date(String value);
    public void realmSet$state(int value);
    public void realmSet$progress(int value);
}
