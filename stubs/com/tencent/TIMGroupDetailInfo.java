// Stand-in for the Tencent IM SDK's group details (handed to group change listeners).
package com.tencent;

public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupName;
    private final long memberNum;

    public TIMGroupDetailInfo(String groupId, String groupName, long memberNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.memberNum = memberNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
