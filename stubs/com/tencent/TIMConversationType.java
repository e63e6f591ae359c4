// Stand-in for the Tencent IM SDK's conversation kinds (see TIMManager).
package com.tencent;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
