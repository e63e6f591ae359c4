// Stand-in for the Tencent IM SDK's message element base (see TIMManager).
package com.tencent;

public abstract class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
