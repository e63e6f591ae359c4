// Stand-in for Bugly's upgrade service (a remote service, not rebuilt): there is no upgrade
// server, so a check finds nothing new; getUpgradeInfo() is null unless setUpgradeInfo (host or
// tests) put an offer there.
package com.tencent.bugly.beta;

import android.content.Context;

public class Beta {
    private static UpgradeInfo upgradeInfo;
    private static int checks;

    public static void init(Context context, boolean debug) {
    }

    /** Asks for an upgrade; the offer, if any, stays available through getUpgradeInfo(). */
    public static synchronized void checkUpgrade(boolean isManual, boolean isSilence) {
        checks++;
    }

    public static synchronized UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /** Host / test hook: an upgrade is (or, with null, no longer is) on offer. */
    public static synchronized void setUpgradeInfo(UpgradeInfo info) {
        upgradeInfo = info;
    }

    /** How many checks were asked for (tests). */
    public static synchronized int getCheckCount() {
        return checks;
    }
}
