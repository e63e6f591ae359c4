/*
 * Shows app settings: version and update state, cache size, a feature intro, a QR-code download
 * page and logout. onCreate fills in the labels, and the cache size is measured on a JobExecutor
 * thread and then posted back for display. The feature entry appears only when the init result has
 * a non-empty feature_url, and logout only when its enable_exit is 1. Logout asks for
 * confirmation, signs out through LoginBusiness, clears the stored user data and restarts at role
 * selection in a fresh task.
 */
package com.lanbelio.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.AppUtils;
import com.lanbelio.client.util.CacheClearer;
import com.lanbelio.client.util.DialogHelper;
import com.lanbelio.client.util.FileUtils;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.JobExecutor;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.util.SpUtils;
import com.lanbelio.client.widget.AlertDialog;
import com.tencent.bugly.beta.Beta;
import com.tencent.ilivesdk.ILiveCallBack;
import com.talvirio.tencentyun.business.LoginBusiness;

import java.io.File;

public class SettingActivity extends BaseActivity {
    @Bind(R.id.icon_new)
    ImageView iconNew;
    @Bind(R.id.arrow_icon)
    ImageView arrowIcon;
    @Bind(R.id.update_layout)
    LinearLayout updateLayout;
    @Bind(R.id.version_tip)
    TextView versionTip;
    @Bind(R.id.feature_layout)
    LinearLayout featureLayout;
    @Bind(R.id.version_code)
    TextView version_code;
    @Bind(R.id.cache_num)
    TextView cache_num;
    @Bind(R.id.login_out)
    LinearLayout login_out;
    /**
     * Written by the cache worker thread and read by the posted Runnable; it stays 0 when external
     * storage is not mounted.
     */
    private long size;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.setting_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("我的", null, "设置", "", null);
        getCacheSize();
        if (GlobalConstants.getInitResult() != null && !TextUtils.isEmpty(GlobalConstants.getInitResult().feature_url)) {
            featureLayout.setVisibility(View.VISIBLE);
        }

        // Formats the label as v<versionName>(<versionCode>), for example v2.1.0(210).
        version_code.setText("v" + AppUtils.getVersionName(this) + "(" + AppUtils.getVersionCode(this) + ")");
        if (GlobalConstants.getInitResult() != null && GlobalConstants.getInitResult().enable_exit == 1) {
            login_out.setVisibility(View.VISIBLE);
        } else {
            login_out.setVisibility(View.GONE);
        }
        // An update is shown as available whenever Bugly's Beta holds upgrade info. Otherwise only
        // the up-to-date text is set, and arrowIcon keeps whatever visibility the layout gave it.
        if (Beta.getUpgradeInfo() != null) {//显示更新
            iconNew.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
            versionTip.setText("有新版本噢，点击立即更新~");

        } else {
            iconNew.setVisibility(View.GONE);
            versionTip.setText("当前已为最新版本");
        }

    }

    @OnClick({R.id.update_layout, R.id.feature_layout, R.id.cache_ll, R.id.downqrcode_ll, R.id.login_out})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.update_layout://检查更新
                // Asks Beta to check again, then redraws the indicator from whatever upgrade info
                // Beta holds at this moment.
                Beta.checkUpgrade(false, false);
                if (Beta.getUpgradeInfo() != null) {//显示更新
                    iconNew.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    versionTip.setText("有新版本噢，点击立即更新~");

                } else {
                    iconNew.setVisibility(View.GONE);
                    versionTip.setText("当前已为最新版本");
                }
                break;
            case R.id.feature_layout://功能介绍
                if (GlobalConstants.getInitResult() != null) {
                    WebActivity.start(this, GlobalConstants.getInitResult().feature_url, "");
                }
                break;
            case R.id.cache_ll:
                CacheClearer cacheClearer = new CacheClearer();
                cacheClearer.showDialog2(SettingActivity.this,
                        new CacheClearer.OnClearFinishListener() {
                            @Override
                            public void onClearFinish() {
                                // The label is set to a fixed zero value instead of measuring the
                                // folder again.
                                if (cache_num != null) {
                                    cache_num.setText("0.00KB");
                                }
                            }
                        });
                break;
            case R.id.downqrcode_ll://下载二维码
                WebActivity.start(this, GlobalConstants.QRcode_H5, getResources().getString(R.string.downqrcode));
                break;
            case R.id.login_out:
                new AlertDialog(this).builder()
                        .setMsg("退出后不会删除任何历史数据，下次登录依然可以使用本账号。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loading dialog stays up until LoginBusiness reports success
                                // or an error, and both paths dismiss it.
                                DialogHelper.showLoadingDialog(SettingActivity.this);
                                LoginBusiness.logout(new ILiveCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        DialogHelper.dismissLoadingDialog();
                                        // Clears the realm marker, all shared preferences and the
                                        // in-memory user, in that order. Role selection then
                                        // starts with the task cleared, so no earlier screen
                                        // remains.
                                        GlobalConstants.updateContactValidRealm("");
                                        SpUtils.clear(SettingActivity.this);
                                        GlobalConstants.clearUser();//退出登录
                                        RoleSelectActivity.startClearTop(SettingActivity.this);

                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        // On failure none of the stored data is cleared, and the
                                        // error message from the callback is shown.
                                        ShowUtils.toast(errMsg);
                                        DialogHelper.dismissLoadingDialog();
                                    }
                                });
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * 获取缓存
     */
    private void getCacheSize() {
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without mounted external storage nothing is measured, and the label shows size
                // as it stands, which is 0 for a new screen.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获取缓存目录大小
                    File cacheDir = FileUtils.getCacheDir(SettingActivity.this, "");
                    size = SettingActivity.getFolderSize(cacheDir);

                }
                // The label is set in a Runnable posted through getHandler rather than on this
                // worker thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cache_num != null) {
                            cache_num.setText(FileUtils.getFormatSize(size));
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     *
     * @param file file
     * @return size
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles returns null when the file is not a listable directory. The exception that
            // follows is caught, so the method returns 0 for such a file.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    // Directories named image_manager_disk_cache are skipped at every depth. For
                    // example, a folder with a 100-byte file, a subfolder holding 50 bytes and an
                    // image_manager_disk_cache holding 1000 bytes sums to 150.
                    if (!"image_manager_disk_cache".equals(fileList[i].getName())) {//过滤掉缓存图片
                        size = size + getFolderSize(fileList[i]);
                    }
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            // A failure partway through the walk still returns the bytes this call had counted so
            // far.
            e.printStackTrace();
        }
        return size;
    }
}
