package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleData;

import java.util.List;

/**
 * A page of the friend-circle timeline (act allTimeLine). closeUrl is set for a barred user;
 * fri_status "CLOSE" when the circle is closed.
 */
public class CircleResult extends Result {
    public List<CircleData> list;
    public List<ArtCircleUserEntity> users;
    public String closeUrl;
    public String fri_status;
    public String picsuffix_big;
    public String picsuffix_thumbnail;
}
