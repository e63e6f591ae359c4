package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleData;

import java.util.List;

/**
 * One friend-circle post (api/friend/server act getDetail) with the users it names.
 */
public class CircleDetailResult extends Result {
    public CircleData detail;
    public List<ArtCircleUserEntity> users;
    public String closeUrl;
    public int fri_right;
}
