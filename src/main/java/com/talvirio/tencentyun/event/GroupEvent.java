/*
 * A single shared TIMMessageListener that, after init registers it with TIMManager, scans every
 * element of every incoming message. It turns group tips elements and group system elements into
 * calls on the one OnGroupEventListener that is set. Tips map to members joining, leaving or being
 * kicked, and to group info changes; system elements map to this user losing or gaining a group.
 * With no listener set, whole batches are ignored, and other element types and subtypes are
 * skipped.
 */
package com.talvirio.tencentyun.event;

import com.tencent.TIMElem;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsElemMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Group changes the IM reports (group tips and group system messages), handed to the listener.
 */
public class GroupEvent implements TIMMessageListener {

    private static GroupEvent instance = new GroupEvent();
    /**
     * Holds only one listener; setting another replaces it, and null turns event handling off.
     */
    private OnGroupEventListener onGroupEventListener;

    public interface OnGroupEventListener {
        void onMemberJoin(String groupId, List<TIMGroupMemberInfo> timGroupMemberInfos);

        void onMemberQuit(String groupId, List<String> members);

        void onGroupDelete(String groupId);

        void onGroupAdd(String groupId);

        void onGroupUpdate(String groupId, TIMGroupDetailInfo info);
    }

    public static GroupEvent getInstance() {
        return instance;
    }

    public void init() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public void setOnGroupEventListener(OnGroupEventListener l) {
        onGroupEventListener = l;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Checked once per batch, so onTips and onSystem call the listener without null checks.
        if (onGroupEventListener == null) return false;
        for (TIMMessage msg : msgs) {
            // Every element is scanned, not just the first, so a message holding several group
            // elements produces several calls.
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                if (elem instanceof TIMGroupTipsElem) {
                    onTips((TIMGroupTipsElem) elem);
                } else if (elem instanceof TIMGroupSystemElem) {
                    onSystem((TIMGroupSystemElem) elem);
                }
            }
        }
        return false;
    }

    private void onTips(TIMGroupTipsElem elem) {
        List<TIMGroupMemberInfo> infos = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Each member becomes a TIMGroupMemberInfo with its shutup time, and its id also goes into
        // ids. Join passes infos, while Quit and Kick pass ids.
        for (TIMGroupTipsElemMemberInfo m : elem.getMemberInfoList()) {
            // The role is set to Normal for every member.
            infos.add(new TIMGroupMemberInfo(m.getIdentifier(), TIMGroupMemberRoleType.Normal, m.getShutupTime()));
            ids.add(m.getIdentifier());
        }
        switch (elem.getTipsType()) {
            case Join:
                onGroupEventListener.onMemberJoin(elem.getGroupId(), infos);
                break;
            case Quit:
            // Kick falls through to Quit: both report the listed members as gone.
            case Kick:
                onGroupEventListener.onMemberQuit(elem.getGroupId(), ids);
                break;
            case ModifyGroupInfo:
                // The listener is told only which group changed; the info argument is null.
                onGroupEventListener.onGroupUpdate(elem.getGroupId(), null);
                break;
            default:
                break;
        }
    }

    private void onSystem(TIMGroupSystemElem elem) {
        switch (elem.getSubtype()) {
            // Group deletion, being kicked and quitting all fall through to onGroupDelete.
            case TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE:
            case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
            case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                onGroupEventListener.onGroupDelete(elem.getGroupId());
                break;
            case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
            // Being invited and creating a group both report onGroupAdd.
            case TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE:
                onGroupEventListener.onGroupAdd(elem.getGroupId());
                break;
            default:
                break;
        }
    }
}
