// Stand-in for the Tencent IM SDK's changed member of a group tip (see TIMGroupTipsElem).
package com.tencent;

public class TIMGroupTipsElemMemberInfo {
    private final String identifier;
    private final long shutupTime;

    public TIMGroupTipsElemMemberInfo(String identifier, long shutupTime) {
        this.identifier = identifier;
        this.shutupTime = shutupTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** Seconds of silence given to the member; 0 lifts it. */
    public long getShutupTime() {
        return shutupTime;
    }
}
