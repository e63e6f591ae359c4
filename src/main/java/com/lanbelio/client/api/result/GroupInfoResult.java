package com.lanbelio.client.api.result;

import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;

import java.util.List;

/**
 * A group's info (api/im/group act getGroupInfo) and its members.
 */
public class GroupInfoResult extends Result {
    public ArtGroupEntity group;
    public List<ArtUserEntity> users;
}
