/*
 * Holds one courseware resource entry in public fields, filled either field by field or through
 * the all-fields constructor. It derives two display values from these fields: the URL with its
 * last '!' suffix removed, and the file size as text with an M or K unit.
 */
package com.lanbelio.client.courseware.bean;

import android.text.TextUtils;

import com.lanbelio.client.util.FileSizeUtil;

/**
 * @主要功能:班课云中资料item bean
 */

public class ClassCoursewareResource {
    public String id;
    public String url;
    public String small_pic;
    public String title;//资料名字
    public String desc;
    public String width;
    public String height;
    /**
     * Raw size handed to FileSizeUtil by getFileSizeWithUnit.
     */
    public int filesize;
    public String date;//创建时间
    public String userid;//创建者
    public String username;
    public String type;

    public ClassCoursewareResource() {
    }

    public ClassCoursewareResource(String id, String url, String height, String width, int filesize, String small_pic,
                                   String date, String userid, String title, String desc, String username, String type){
        this.id = id;
        this.url = url;
        this.small_pic = small_pic;
        this.height = height;
        this.width = width;
        this.filesize = filesize;
        this.date = date;
        this.userid = userid;
        this.title = title;
        this.desc = desc;
        this.username = username;
        this.type = type;
    }


    /**
     * A null or empty url yields an empty string; any other url goes through getOriUrl.
     */
    public String getOri_url() {
        return !TextUtils.isEmpty(url) ? getOriUrl(url) : "";
    }

    /**
     * Tries megabytes first; when that value is below 1 the size is recomputed in kilobytes, so a
     * size of 0.5 MB is shown with unit K. The result is the double followed by the letter, e.g.
     * "2.5M".
     */
    public String getFileSizeWithUnit(){
        double size;
        String unit ;
        size = FileSizeUtil.FormetFileSize(filesize,FileSizeUtil.SIZETYPE_MB);
        unit = "M";
        if (size<1) {
            size = FileSizeUtil.FormetFileSize(filesize,FileSizeUtil.SIZETYPE_KB);
            unit = "K";
        }
        return size+unit;
    }

    /**
     * Cuts the URL at its last '!', so "a.jpg!x!s" becomes "a.jpg!x"; a URL without '!' is
     * returned unchanged.
     */
    private String getOriUrl(String url){
        String ori_url;
        try {
            if (url.contains("!")) {
                ori_url = url.substring(0, url.lastIndexOf("!"));
            }else{
                ori_url = url;
            }
        } catch (Exception e) {
            ori_url = "";
            e.printStackTrace();
        }
        return ori_url;
    }
}
