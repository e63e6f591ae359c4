/*
 * Lets a user pick student, parent or teacher before login, records the choice, and opens the
 * matching login screen. On creation it also checks for a newer build. A server response with a
 * higher build number and update type 1 or 2 schedules a full-screen upgrade overlay 500 ms later.
 * The overlay, its Runnable and the upgrade info are shared state. Tapping upgrade starts a
 * download, and a DownloadManager completion broadcast then triggers installation. A LoginEvent
 * closes the screen, and onDestroy tears down the pending callback, the overlay, the receiver and
 * the EventBus registration.
 */
package com.lanbelio.client.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.event.LoginEvent;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.upgrade.BroadcastReceiverUtils;
import com.lanbelio.client.upgrade.UpgradeBean;
import com.lanbelio.client.upgrade.UpgradeUtils;
import com.lanbelio.client.upgrade.UpgradeView;
import com.lanbelio.client.util.AppUtils;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.LoginHelper;
import com.lanbelio.client.util.SpUtils;
import com.lanbelio.client.util.TCAgentPointCountUtil;
import com.tencent.bugly.beta.Beta;

import de.greenrobot.event.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RoleSelectActivity extends BaseActivity implements View.OnClickListener, BroadcastReceiverUtils.BroadcastListener {
    private static final String TAG = RoleSelectActivity.class.getSimpleName();
    @Bind(R.id.student)
    LinearLayout student;
    @Bind(R.id.parent)
    LinearLayout parent;
    /**
     * Created in onCreate and used only to delay openUpgradePop; onDestroy removes that pending
     * callback.
     */
    private Handler handler;
    @Bind(R.id.teacher)
    LinearLayout teacher;
    /**
     * Set from the server response and cleared together with upgradeView when the overlay is
     * dismissed or the activity is destroyed.
     */
    private UpgradeBean.UpgradeInnerBean upgradeInfo;
    private BroadcastReceiverUtils myBroadcastReceiver;
    private UpgradeView upgradeView;

    public static void start(Activity context) {
        Intent intent = new Intent(context, RoleSelectActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_in_fade, R.anim.activity_out_fade);
    }

    /**
     * NEW_TASK plus CLEAR_TASK empties the current task, so this screen becomes its only activity.
     * SettingActivity uses this after logout, so Back cannot return to the earlier screens.
     */
    public static void startClearTop(Activity context) {
        Intent intent = new Intent(context, RoleSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        context.overridePendingTransition(R.anim.activity_in_fade, R.anim.activity_out_fade);

    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_role_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        handler = new Handler();
        // Listens for DownloadManager's completion broadcast and reports it back through
        // onFinishReceiver.
        myBroadcastReceiver = new BroadcastReceiverUtils(this, this, DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        upgradeView = new UpgradeView(this);
        Beta.checkUpgrade(false, false);
        // initMobile is called only when no init result is cached yet; onClick later reads the
        // same init result to pick the login screen.
        if (GlobalConstants.getInitResult() == null) {
            LoginHelper.getInstance().initMobile();
        }
        upgrade();
        showRoleLayout();
    }

    private void upgrade() {
        addSubscription(Api.getInstance().upgrade().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpgradeBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UpgradeBean upgradeBean) {
                        if (upgradeBean != null && upgradeBean.upgrade != null) {
                            upgradeInfo = upgradeBean.upgrade;
                            // buildversion is a string and is parsed as an int before it is
                            // compared with the installed version code. For example, "120" against
                            // an installed 118 shows the prompt, while "120" against 120 does not.
                            if (Integer.parseInt(upgradeInfo.buildversion) > AppUtils.getVersionCode(RoleSelectActivity.this)) {
                                // Any other update type leaves the prompt unscheduled, even when
                                // the build is newer.
                                if (1 == upgradeInfo.updatetype || 2 == upgradeInfo.updatetype) {
                                    //弹提示升级弹窗
                                    handler.postDelayed(openUpgradePop, 500);
                                }
                            }
                        }
                    }
                }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a popup that is still waiting out its 500 ms delay from
        // running after destroy.
        if (handler != null) {
            handler.removeCallbacks(openUpgradePop);
        }
        if (upgradeView != null) {
            ((FrameLayout) findViewById(android.R.id.content)).removeView(upgradeView);
            upgradeView = null;
            upgradeInfo = null;
        }
        if (myBroadcastReceiver != null) {
            myBroadcastReceiver.unregisterReceiver();
        }
        // When the user leaves without logging in, the stored role is wiped, so the choice is not
        // kept.
        if (!GlobalConstants.isLogin()) {
            SpUtils.putString(GlobalConstants.SHARED_PREF_RUNTIME_USERTYPE, "");
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.student:
                //学生
                TCAgentPointCountUtil.count("dl_xuesheng");
                // The role is kept both in GlobalConstants and in shared preferences, under the
                // same key that onDestroy clears. Students get the auth-code login when no init
                // result exists or it has showauthcode set; otherwise they get phone login.
                GlobalConstants.userType = "1";
                SpUtils.putString(GlobalConstants.SHARED_PREF_RUNTIME_USERTYPE, GlobalConstants.userType);
                if (GlobalConstants.getInitResult() == null || GlobalConstants.getInitResult().showauthcode) {
                    AuthCodeLoginActivity.start(RoleSelectActivity.this);//授权码登陆
                } else {
                    PhoneLoginActivity.start(RoleSelectActivity.this, false);
                }
                break;
            case R.id.parent:
                //家长
                TCAgentPointCountUtil.count("dl_jiazhang");
                // Parents always go to phone login, whatever showauthcode says.
                GlobalConstants.userType = "0";
                SpUtils.putString(GlobalConstants.SHARED_PREF_RUNTIME_USERTYPE, GlobalConstants.userType);
                PhoneLoginActivity.start(RoleSelectActivity.this, false);
                break;
            case R.id.teacher:
                //老师
                TCAgentPointCountUtil.count("dl_laoshi");
                // Teachers follow the same login choice as students, but with userType "11".
                GlobalConstants.userType = "11";
                SpUtils.putString(GlobalConstants.SHARED_PREF_RUNTIME_USERTYPE, GlobalConstants.userType);
                if (GlobalConstants.getInitResult() == null || GlobalConstants.getInitResult().showauthcode) {
                    AuthCodeLoginActivity.start(RoleSelectActivity.this);//授权码登陆
                } else {
                    PhoneLoginActivity.start(RoleSelectActivity.this, false);
                }
                break;
        }
    }

    private void showRoleLayout() {
        student.setOnClickListener(this);
        parent.setOnClickListener(this);
        teacher.setOnClickListener(this);
    }

    Runnable openUpgradePop = new Runnable() {
        @Override
        public void run() {

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The overlay is added to the content frame only if it has no parent, so running the
            // popup twice does not attach it twice.
            if (upgradeView != null) {
                if (upgradeView.getParent() == null)
                    ((FrameLayout) findViewById(android.R.id.content)).addView(upgradeView, lp);
            }
            upgradeView.showUi(upgradeInfo);
            // touchListener swallows every touch on the overlay, so the role buttons beneath
            // cannot be tapped while it is shown.
            upgradeView.setTouchListener(touchListener);
            upgradeView.setUpgradeListener(new UpgradeView.OnUpgradeListener() {
                @Override
                public void onUpgrade() {
                    UpgradeUtils.download(RoleSelectActivity.this, upgradeInfo.downloadURL, getResources().getString(R.string
                            .app_name));
                    // With updatetype 1 the overlay is removed once the download starts. Any other
                    // type (only 2 reaches here) calls focsUpgrade and keeps the overlay up.
                    if (upgradeInfo != null && 1 != upgradeInfo.updatetype) {
                        upgradeView.focsUpgrade();
                    } else if (upgradeInfo != null && 1 == upgradeInfo.updatetype) {
                        ((FrameLayout) findViewById(android.R.id.content)).removeView(upgradeView);
                        upgradeView = null;
                        upgradeInfo = null;
                    }
                }

                @Override
                public void onCancel() {
                    ((FrameLayout) findViewById(android.R.id.content)).removeView(upgradeView);
                    upgradeView = null;
                    upgradeInfo = null;
                }
            });
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true marks every touch event as handled.
            return true;
        }
    };

    @Override
    public void onFinishReceiver(BroadcastReceiverUtils.ReceiverType type, Object msg) {
        //下载完成后会调用此方法
        if (type == BroadcastReceiverUtils.ReceiverType.DOWNLOAD_COMPLETE) {
            UpgradeUtils.toInstall(this);
        }
    }

}
