/*
 * Carries the logged-in user's profile as plain strings, filled from JSON by Gson. The class is
 * Serializable, so it can be passed around whole.
 */
package com.lanbelio.client.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in user of the login / init answers. type: "1" student, "11" teacher, "0" parent.
 */
public class User implements Serializable {
    public String id;
    public String type;
    public String username;
    public String icon;
    public String mobile;
    public String sex;
    public String sign;
    public String province;
    public String city;
    public String school;
    public String examyear;
    public String studio;
    public String campus;
    public String campus_id;
    /**
     * The key "class" cannot be a Java field name, so Gson maps it to class_ and also accepts
     * "class_" as an alternate key.
     */
    @SerializedName(value = "class", alternate = {"class_"})
    public String class_;
    public String class_id;
    public String class_id_group;
    public String status;
    public String my_phone;
    public String number;
    public String studentname;
    public String student;
    public String college;
    public String intro;
    public String rolelevel;
    public String rolename;
}
