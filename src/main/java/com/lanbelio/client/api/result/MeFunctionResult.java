package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.UserMe;

import java.io.Serializable;
import java.util.List;

/**
 * The me tab's function list (api/me/mymenu) and the user's own fields.
 */
public class MeFunctionResult extends Result {
    public UserMe info;
    public List<MeFunction> list;

    public static class MeFunction implements Serializable {
        public String id;
        public String title;
        public String icon;
        public String url;
    }
}
