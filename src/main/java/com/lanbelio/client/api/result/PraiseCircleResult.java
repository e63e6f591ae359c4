package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleData;

import java.util.List;

/**
 * Answer of the friend-circle actions (support, pubComment, delComment, delTopic, setUser,
 * getFriend): supStatus 1 liked / 0 unliked, mid of a new comment, the post's detail, fri_right.
 */
public class PraiseCircleResult extends Result {
    public int supStatus;
    public String mid;
    public CircleData detail;
    public List<ArtCircleUserEntity> users;
    public int fri_right;
    public String closeUrl;

    public PraiseCircleResult() {
    }

    public PraiseCircleResult(int status, String msg) {
        super(status, msg);
    }
}
