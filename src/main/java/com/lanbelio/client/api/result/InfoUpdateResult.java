package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.User;

/**
 * Answer of api/me/user updates: the updated user.
 */
public class InfoUpdateResult extends Result {
    public User datas;

    public InfoUpdateResult() {
    }

    public InfoUpdateResult(int status, String msg) {
        super(status, msg);
    }
}
