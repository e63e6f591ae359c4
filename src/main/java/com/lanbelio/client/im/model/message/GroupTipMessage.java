/*
 * Turns a group tip into one centred line naming the members involved. getSummary reads the first
 * element as the tip and joins the display names of its listed members. When no members are listed
 * it falls back to the operator, then picks a sentence by the tip type. Names come from the
 * contact store through UserCache, with no server request.
 */
package com.lanbelio.client.im.model.message;

import android.content.Context;

import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.im.adapter.ChatAdapter;
import com.lanbelio.client.im.helper.UserCache;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsElemMemberInfo;
import com.tencent.TIMMessage;

/**
 * A group tip (joins, quits, mutes...), shown as a centred line.
 */
public class GroupTipMessage extends Message {

    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        showSystemText(viewHolder, getSummary());
    }

    private static String name(String id) {
        ArtUserEntity user = UserCache.getInstance().getUser(id);
        // Falls back to the raw identifier when the user is not stored or has no username.
        return user != null && user.realmGet$username() != null ? user.realmGet$username() : id;
    }

    @Override
    public String getSummary() {
        // Expects the first element to be a tip, which holds for messages MessageFactory routes
        // here, since it picks this class by the first element's type.
        TIMGroupTipsElem e = (TIMGroupTipsElem) message.getElement(0);
        StringBuilder names = new StringBuilder();
        for (TIMGroupTipsElemMemberInfo info : e.getMemberInfoList()) {
            // Every name after the first is preceded by a separator.
            if (names.length() > 0) names.append("、");
            names.append(name(info.getIdentifier()));
        }
        if (names.length() == 0 && e.getOpUser() != null) {
            names.append(name(e.getOpUser()));
        }
        switch (e.getTipsType()) {
            case Join:
                return names + " 加入了群聊";
            case Quit:
                return names + " 退出了群聊";
            case Kick:
                return names + " 被移出群聊";
            case SetAdmin:
                return names + " 成为管理员";
            case CancelAdmin:
                return names + " 被取消管理员";
            case ModifyGroupInfo:
                return "群资料已修改";
            case ModifyMemberInfo:
                // The mute state comes from the first listed member only: a mute time above 0
                // means muted, and 0 or no members means unmuted.
                if (!e.getMemberInfoList().isEmpty() && e.getMemberInfoList().get(0).getShutupTime() > 0) {
                    return names + " 被禁言";
                }
                return names + " 被解除禁言";
        }
        // Tip types not listed above give an empty line.
        return "";
    }
}
