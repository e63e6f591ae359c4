// Stand-in for the Tencent IM SDK's group tip element (join, quit, member change...), made by
// TIMGroupManager when the group changes (see TIMGroupManager.setSilence).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String groupId;
    private final String opUser;
    private final List<TIMGroupTipsElemMemberInfo> memberInfoList;

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String opUser, List<TIMGroupTipsElemMemberInfo> members) {
        type = TIMElemType.GroupTips;
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.opUser = opUser;
        this.memberInfoList = members == null ? new ArrayList<TIMGroupTipsElemMemberInfo>() : members;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<TIMGroupTipsElemMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }
}
