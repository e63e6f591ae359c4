/*
 * Carries the reply that ApiService parses for initMobile, loginNumber and getLoginInfo. It mixes
 * int and String switches and texts with the User, two kinds of IM token and three FoundItem
 * lists. It implements Serializable, so Java serialization of an instance fails if any non-null
 * field holds an object that is not Serializable.
 */
package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.FoundEntity;
import com.lanbelio.client.bean.FoundItem;
import com.lanbelio.client.bean.FoundLevel;
import com.lanbelio.client.bean.IM_Token;
import com.lanbelio.client.bean.NimTokenEntity;
import com.lanbelio.client.bean.User;

import java.io.Serializable;
import java.util.List;

public class InitResult extends Result implements Serializable {

    public FoundEntity found;

    public int show_month_test;

    public int show_ebook_price;

    public int enable_voice;

    public FoundLevel foundlevel;

    public NimTokenEntity nim_token;

    public String feature_url;
    public String phone;
    public String mobile;
    /**
     * Starts as true on construction; it reads false only once something assigns it.
     */
    public boolean showauthcode = true;

    public String token;

    public IM_Token im_token;

    public String tongji;

    public String disable_stu_fam_text;

    public String disable_tea_fam_text;

    public String disable_tea_fam;

    public String disable_stu_fam;

    public String disable_fam_stu_text;

    public int disable_edit_username;

    public String qingjia;

    public String kaoqin;

    public String dianming;


    public String enable_immsg;

    public String chat_name;

    public boolean showcontact;

    public int perf_combin;

    public int show_live_page;

    public int show_perf;

    public int imagePrioritizationLIFO;

    public int enable_exit;

    public User user;

    public List<FoundItem> studiohome;

    public List<FoundItem> studiokejian;

    public List<FoundItem> sutdioplay;

}
