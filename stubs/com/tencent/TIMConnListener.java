// Stand-in for the Tencent IM SDK's connection listener (see TIMManager).
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
