package com.lanbelio.client.bean;

import java.io.Serializable;

/**
 * The user's own fields of api/me/mymenu.
 */
public class UserMe implements Serializable {
    public String username;
    public String icon;
    public String mobile;
    public String sign;
    public String student;
    public String studentname;
}
