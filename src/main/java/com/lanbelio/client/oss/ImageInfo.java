package com.lanbelio.client.oss;

/**
 * An uploaded picture: the URL it is served from.
 */
public class ImageInfo {
    public String url;

    public ImageInfo(String url) {
        this.url = url;
    }
}
