// Stand-in for the Tencent IM SDK's own member info in a group (see TIMGroupManager.getSelfInfo).
package com.tencent;

public class TIMGroupSelfInfo extends TIMGroupMemberInfo {
    public TIMGroupSelfInfo(String user, TIMGroupMemberRoleType role, long silenceSeconds) {
        super(user, role, silenceSeconds);
    }
}
