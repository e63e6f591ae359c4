package com.lanbelio.client.api.result;

import java.io.Serializable;
import java.util.List;

/**
 * The colleges of api/yuan/list; each opens its page (url) in WebActivity.
 */
public class AcademyResult extends Result {
    public List<School> list;

    public static class School implements Serializable {
        public String id;
        public String name;
        public String icon;
        public String url;
    }
}
