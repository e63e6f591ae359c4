// Stand-in for Bugly's upgrade description (upgrade checks are a service; see Beta).
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    public int versionCode;
    public String versionName;
    public String apkUrl;
}
