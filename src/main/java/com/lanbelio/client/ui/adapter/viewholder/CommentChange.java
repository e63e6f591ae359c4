package com.lanbelio.client.ui.adapter.viewholder;

import com.lanbelio.client.bean.CircleData;

/**
 * Reports a tap in the circle list to its screen: type 0 comment on a post, 1 close the input,
 * 2 tap on a comment (reply, or delete one's own), 3 tap on the header cover. position is the
 * data index of the post, tuid the user replied to, commentP the comment index.
 */
public interface CommentChange {
    void commentChange(int type, CircleData circleData, int position, String tuid, int commentP);
}
