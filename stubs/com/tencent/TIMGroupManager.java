// Stand-in for the Tencent IM SDK's group manager: the user's role and mute per group, seeded by
// the host or tests (setSelfInfo / setSilence); a group not seeded has the user as a plain member.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final Map<String, TIMGroupMemberRoleType> roles = new HashMap<>();
    private final Map<String, Long> silenceEnds = new HashMap<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** The user's info in the group; fails with 6014 when not logged in. */
    public void getSelfInfo(String groupId, final TIMValueCallBack<TIMGroupSelfInfo> cb) {
        final String user = TIMManager.getInstance().getLoginUser();
        final TIMGroupSelfInfo info;
        synchronized (this) {
            TIMGroupMemberRoleType role = roles.get(groupId);
            info = new TIMGroupSelfInfo(user, role == null ? TIMGroupMemberRoleType.Normal : role, silenceEnd(groupId));
        }
        TIMManager.onMain(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (user.isEmpty()) cb.onError(6014, "not logged in");
                else cb.onSuccess(info);
            }
        });
    }

    /** Seeds the user's role and mute end (seconds since the epoch, 0 none) in a group. */
    public static void setSelfInfo(String groupId, TIMGroupMemberRoleType role, long silenceEndSeconds) {
        synchronized (INSTANCE) {
            INSTANCE.roles.put(groupId, role);
            INSTANCE.silenceEnds.put(groupId, silenceEndSeconds);
        }
    }

    /**
     * Mutes the logged-in user in the group for `seconds` (0 lifts it); the group gets a
     * ModifyMemberInfo tip, as when an admin changes a member.
     */
    public static TIMMessage setSilence(String groupId, long seconds) {
        long now = System.currentTimeMillis() / 1000;
        synchronized (INSTANCE) {
            INSTANCE.silenceEnds.put(groupId, seconds > 0 ? now + seconds : 0L);
        }
        List<TIMGroupTipsElemMemberInfo> members = new ArrayList<>();
        members.add(new TIMGroupTipsElemMemberInfo(TIMManager.getInstance().getLoginUser(), seconds));
        return TIMManager.receive(TIMConversationType.Group, groupId, "admin",
                new TIMGroupTipsElem(TIMGroupTipsType.ModifyMemberInfo, groupId, "admin", members));
    }

    synchronized long silenceEnd(String groupId) {
        Long end = silenceEnds.get(groupId);
        return end == null ? 0 : end;
    }

    synchronized void clear() {
        roles.clear();
        silenceEnds.clear();
    }
}
