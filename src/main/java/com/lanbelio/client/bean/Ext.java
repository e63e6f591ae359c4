/*
 * Holds the media attached to a friend-circle topic as Realm-storable objects. Ext points to one
 * Url, a list of Pic or one Video, and each nested class carries its own public fields with
 * realmGet$/realmSet$ pairs. Every pair reads and writes its public field directly and does no
 * checking, so a value set through one path is seen through the other. Every class here also
 * implements Serializable.
 */
package com.lanbelio.client.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;

/**
 * The media of a friend-circle topic: a link (url), pictures (pic) or a video; at most one is set.
 */
public class Ext extends RealmObject implements Serializable {
    /**
     * A reader learns the media kind by checking which of the three fields is non-null.
     */
    public Url url;
    /**
     * The RealmList keeps the pictures in order inside the stored Ext. Nothing here initializes
     * it, so it is null until set; check it before iterating.
     */
    public RealmList<Pic> pic;
    public Video video;

    /**
     * The accessors below only mirror the public fields and do not copy or validate anything.
     */
    public Url realmGet$url() {
        return url;
    }

    public void realmSet$url(Url url) {
        this.url = url;
    }

    public RealmList<Pic> realmGet$pic() {
        return pic;
    }

    public void realmSet$pic(RealmList<Pic> pic) {
        this.pic = pic;
    }

    public Video realmGet$video() {
        return video;
    }

    public void realmSet$video(Video video) {
        this.video = video;
    }

    /** A shared link: its page, title, picture and the name of the site it came from. */
    public static class Url extends RealmObject implements Serializable {
        public String url;
        public String title;
        public String pic;
        public String from;

        public String realmGet$url() {
            return url;
        }

        public void realmSet$url(String url) {
            this.url = url;
        }

        public String realmGet$title() {
            return title;
        }

        public void realmSet$title(String title) {
            this.title = title;
        }

        public String realmGet$pic() {
            return pic;
        }

        public void realmSet$pic(String pic) {
            this.pic = pic;
        }

        public String realmGet$from() {
            return from;
        }

        public void realmSet$from(String from) {
            this.from = from;
        }
    }

    /** One picture of a post; the thumbnail and big sizes add GlobalConstants.picsuffix_*. */
    public static class Pic extends RealmObject implements Serializable {
        public String url;
        /**
         * Kept as int, so width and height stay 0 when they were never set.
         */
        public int width;
        public int height;

        public String realmGet$url() {
            return url;
        }

        public void realmSet$url(String url) {
            this.url = url;
        }

        public int realmGet$width() {
            return width;
        }

        public void realmSet$width(int width) {
            this.width = width;
        }

        public int realmGet$height() {
            return height;
        }

        public void realmSet$height(int height) {
            this.height = height;
        }
    }

    /** A post's video with its cover picture (thumb). */
    public static class Video extends RealmObject implements Serializable {
        public String url;
        /**
         * A separate address from url, so a cover can be shown without loading the video itself.
         */
        public String thumb;
        public int width;
        public int height;
        /**
         * Left at 0 unless set, like width and height.
         */
        public int second;

        public String realmGet$url() {
            return url;
        }

        public void realmSet$url(String url) {
            this.url = url;
        }

        public String realmGet$thumb() {
            return thumb;
        }

        public void realmSet$thumb(String thumb) {
            this.thumb = thumb;
        }

        public int realmGet$width() {
            return width;
        }

        public void realmSet$width(int width) {
            this.width = width;
        }

        public int realmGet$height() {
            return height;
        }

        public void realmSet$height(int height) {
            this.height = height;
        }

        public int realmGet$second() {
            return second;
        }

        public void realmSet$second(int second) {
            this.second = second;
        }
    }
}
