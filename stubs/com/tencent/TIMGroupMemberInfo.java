// Stand-in for the Tencent IM SDK's group member info (see TIMGroupManager).
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;
    private final TIMGroupMemberRoleType role;
    private final long silenceSeconds;

    public TIMGroupMemberInfo(String user, TIMGroupMemberRoleType role, long silenceSeconds) {
        this.user = user;
        this.role = role;
        this.silenceSeconds = silenceSeconds;
    }

    public String getUser() {
        return user;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    /** The time (seconds since the epoch) the member's mute ends; 0 when not muted. */
    public long getSilenceSeconds() {
        return silenceSeconds;
    }
}
