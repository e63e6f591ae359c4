package com.lanbelio.client.api.result;

import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;

import java.util.List;

/**
 * The user's contacts (api/im/contacts act getContacts): people, groups and the data version.
 */
public class ContactsResult extends Result {
    public List<ArtUserEntity> users;
    public List<ArtGroupEntity> groups;
    public String valid;
}
