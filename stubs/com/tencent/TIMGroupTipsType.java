// Stand-in for the Tencent IM SDK's group tip kinds (see TIMGroupTipsElem).
package com.tencent;

public enum TIMGroupTipsType {
    Join, Quit, Kick, SetAdmin, CancelAdmin, ModifyGroupInfo, ModifyMemberInfo
}
