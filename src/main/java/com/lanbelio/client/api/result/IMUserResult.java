package com.lanbelio.client.api.result;

import com.lanbelio.client.contacts.bean.ArtUserEntity;

import java.util.List;

/**
 * Users by id (api/im/user act getUser).
 */
public class IMUserResult extends Result {
    public List<ArtUserEntity> list;
}
