// Stand-in for the Tencent IM SDK's group member roles (see TIMGroupManager).
package com.tencent;

public enum TIMGroupMemberRoleType {
    NotMember, Normal, Admin, Owner
}
