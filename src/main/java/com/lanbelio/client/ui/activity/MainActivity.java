/*
 * Hosts the app's four-tab main screen and runs app-wide startup work: upgrade prompts, incoming
 * calls, forced logout and badge refreshes. onCreate registers with EventBus, a download-complete
 * receiver, the call SDK and the IM user-status listener, starts the upgrade and friend-permission
 * requests, and adds the first two fragments. Tab switches hide the current fragment and show the
 * selected one, creating it on first use. A pending upgrade is kept in upgradeInfo and isUpgrade
 * and shown by the delayed openUpgradePop overlay, which each tab switch posts again. Every resume
 * fetches circle changes into GlobalConstants and posts CirCleChangeEvent, whose handler sets the
 * tab 2 badge.
 */
package com.lanbelio.client.ui.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.lanbelio.client.MainApplication;
import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.CircleResult;
import com.lanbelio.client.api.result.PraiseCircleResult;
import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.contacts.ContactsManager;
import com.lanbelio.client.db.ArtCircleCustomDB;
import com.lanbelio.client.db.ArtUploadPicDB;
import com.lanbelio.client.event.CirCleChangeEvent;
import com.lanbelio.client.event.FoundRefreshEvent;
import com.lanbelio.client.event.ReLoginEvent;
import com.lanbelio.client.event.RefreshMeEvent;
import com.lanbelio.client.oss.upload.UploadService;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.ui.fragment.FoundFragment;
import com.lanbelio.client.ui.fragment.MainHomeTabFragment;
import com.lanbelio.client.ui.fragment.MeFragment;
import com.lanbelio.client.ui.fragment.YiLetterFragment;
import com.lanbelio.client.upgrade.BroadcastReceiverUtils;
import com.lanbelio.client.upgrade.UpgradeBean;
import com.lanbelio.client.upgrade.UpgradeUtils;
import com.lanbelio.client.upgrade.UpgradeView;
import com.lanbelio.client.util.AppUtils;
import com.lanbelio.client.util.CacheClearer;
import com.lanbelio.client.util.CallManager;
import com.lanbelio.client.util.DialogHelper;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.LoginHelper;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.util.SpUtils;
import com.lanbelio.client.util.TCAgentPointCountUtil;
import com.lanbelio.client.widget.ReLoginDialog;
import com.lanbelio.client.widget.TabWidget;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.tencent.bugly.beta.Beta;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.ILiveCallBack;
import com.talvirio.tencentyun.business.LoginBusiness;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Of the call and notification callbacks, only onNewIncomingCall does any work. onFinishReceiver
 * handles finished downloads. The tab callbacks come from TabWidget.
 */
public class MainActivity extends BaseActivity implements TabWidget.OnTabSelectedListener, ILVIncomingListener,ILVCallListener,ILVCallNotificationListener, BroadcastReceiverUtils.BroadcastListener {
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Fragment transactions add into the R.id.content container by id. tabWidget reports tab
     * selection and shows the per-tab badges and red dots.
     */
    @Bind(R.id.content)
    FrameLayout content;
    @Bind(R.id.tab)
    TabWidget tabWidget;
    FragmentManager fragmentManager;
    /**
     * homeFragment and yiLetterFragment are created in onCreate. foundFragment and meFragment stay
     * null until their tab is first picked; after that they are only shown and hidden, never
     * re-added.
     */
    MainHomeTabFragment homeFragment;//首页
    YiLetterFragment yiLetterFragment;//v信
    FoundFragment foundFragment;//发现
    MeFragment meFragment;//我的
    /**
     * This is the fragment that the next tab switch hides, so it must always match currentPage.
     */
    Fragment currentFragment;
    /**
     * Starts at 0 to match homeFragment being current and setTabBarDisplay(this, 0). onTabSelected
     * ignores an index equal to this value.
     */
    int currentPage = 0;
    /**
     * Static flag, set true in onResume and false in onPause, so other code can check whether this
     * screen is visible.
     */
    public static boolean isForeground = false;
    /**
     * Set in onCreate. onDestroy clears it only when it still points at the instance being
     * destroyed.
     */
    private static MainActivity sMainActivity;
    private BroadcastReceiverUtils myBroadcastReceiver;
    /**
     * Holds the last upgrade payload from the server, whether or not it qualified. It is cleared
     * only by a type 1 upgrade tap or by onDestroy.
     */
    private UpgradeBean.UpgradeInnerBean upgradeInfo;
    private UpgradeView upgradeView;
    /**
     * True only when the server build is newer and updatetype is 1 or 2. While it is true, every
     * tab switch schedules the upgrade overlay again.
     */
    private boolean isUpgrade = false;
    /**
     * Used only to post and cancel openUpgradePop. Several paths create it lazily if it is null.
     */
    private Handler handler;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the task.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Fragment state is intentionally not saved
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views (tabWidget) are used further down, so they are only touched after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        // Set first so that getMainActivity returns this instance during the rest of setup and in
        // any callbacks it triggers.
        sMainActivity = this;
        // Enables the onEventMainThread handlers below. It is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
        handler = new Handler();
        // Listens for DownloadManager.ACTION_DOWNLOAD_COMPLETE and routes it to onFinishReceiver,
        // which starts the install.
        myBroadcastReceiver = new BroadcastReceiverUtils(this, this, DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        upgradeView = new UpgradeView(this);
        //检查版本更新
        Beta.checkUpgrade(false, false);
        // dreddot is called only when the stored red-dot string is empty, which includes the case
        // where it was never saved and the "" default is returned.
        if(TextUtils.isEmpty(SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_RED_DOT,""))){
            LoginHelper.getInstance().dreddot();
        }
        // Any Throwable from the upload-state update is swallowed, so a database failure cannot
        // stop the screen from starting.
        try {
            ArtUploadPicDB upload = new ArtUploadPicDB();
            upload.updateStateAll();
        }catch (Throwable throwable){

        }
        upgrade();
        getFriendRole();
        // Clears any call state or float window left from an earlier call before new call
        // listeners are attached.
        releashVideo();

        // The SDK is initialised here only; the two listeners added next are removed again in
        // onDestroy.
        ILVCallManager.getInstance().init(new ILVCallConfig().setTimeOut(60));
        ILVCallManager.getInstance().addIncomingListener(this);
        ILVCallManager.getInstance().addCallListener(this);



        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // The dialog is shown on MainApplication.newContext only if that context exists
                // and is not finishing. No dialog may already be up, and the context must not be a
                // login, role-select or welcome screen. Setting ReLoginDialog.isShow before show()
                // stops a second offline event from stacking another dialog.
                if (MainApplication.newContext != null && !MainApplication.newContext.isFinishing() && !ReLoginDialog.isShow &&
                        !(MainApplication.newContext instanceof RoleSelectActivity) &&
                        !(MainApplication.newContext instanceof AuthCodeLoginActivity) &&
                        !(MainApplication.newContext instanceof PhoneLoginActivity) &&
                        !(MainApplication.newContext instanceof LoginNextActivity) &&
                        !(MainApplication.newContext instanceof WelcomeActivity)) {
                    ReLoginDialog.isShow = true;
                    new ReLoginDialog(MainApplication.newContext).show();

                }
            }

            @Override
            public void onUserSigExpired() {

                // After a successful logout the user is cleared and a login screen is opened with
                // clear-top. PhoneLoginActivity is used only when an init result exists and its
                // showauthcode is false. A null init result, or showauthcode true, leads to
                // AuthCodeLoginActivity.
                LoginBusiness.logout(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        DialogHelper.dismissLoadingDialog();
                        GlobalConstants.clearUser();
                        if(GlobalConstants.getInitResult()!=null&&!GlobalConstants.getInitResult().showauthcode){
                            PhoneLoginActivity.startClearTop(MainActivity.this);
                        }else{
                            AuthCodeLoginActivity.startClearTop(MainActivity.this);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String s) {
                        ShowUtils.toast(s);
                        DialogHelper.dismissLoadingDialog();

                    }
                });

            }
        });

        // yiLetterFragment is added hidden, and homeFragment is added after it so it is the
        // visible one. Both go in a single transaction, and commitAllowingStateLoss allows the
        // commit without saved state.
        fragmentManager = getSupportFragmentManager();
        homeFragment = new MainHomeTabFragment();
        yiLetterFragment = new YiLetterFragment();

        currentFragment = homeFragment;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.content, yiLetterFragment);
        fragmentTransaction.hide(yiLetterFragment);
        fragmentTransaction.add(R.id.content, homeFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // The listener is set before the initial display. If setTabBarDisplay reports index 0
        // back, onTabSelected ignores it because currentPage is already 0.
        tabWidget.setOnTabSelectedListener(this);

        tabWidget.setTabBarDisplay(this,0);

        // Contacts are loaded once at start. RefreshMeEvent loads them again.
        ContactsManager.getInstance().getContacts(null);



        TCAgentPointCountUtil.count("m_yx");
        // The clear-cache dialog is shown only when CacheClearer.needClear() says a clear is due.
        if (CacheClearer.needClear()) {
            CacheClearer cacheClearer = new CacheClearer();
            cacheClearer.showDialog1(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending openUpgradePop is cancelled so it cannot run findViewById and add views on a
        // destroyed activity.
        if (this.handler != null) {
            handler.removeCallbacks(openUpgradePop);
        }

        // The overlay is removed and the upgrade state reset, so nothing carries over into the
        // next instance.
        if (upgradeView != null) {
            ((FrameLayout) findViewById(android.R.id.content)).removeView(upgradeView);
            upgradeView = null;
            upgradeInfo = null;
            isUpgrade = false;
        }

        if (myBroadcastReceiver != null) {
            myBroadcastReceiver.unregisterReceiver();
        }
        // Each instance removes its own listeners, even when a newer instance has already replaced
        // sMainActivity.
        ILVCallManager.getInstance().removeIncomingListener(this);
        ILVCallManager.getInstance().removeCallListener(this);
        EventBus.getDefault().unregister(this);
        // A clear-top restart creates the new instance before this one is destroyed; what is
        // shared stays with the new one.
        if (sMainActivity == this) {
            sMainActivity = null;
            UploadService.onStopService();
            releashVideo();
        }
    }

    /**
     * Any ReLoginEvent closes this screen.
     */
    public void onEventMainThread(ReLoginEvent event) {
        finish();
    }

    /**
     * RefreshMeEvent reloads contacts with the same call used at startup.
     */
    public void onEventMainThread(RefreshMeEvent event) {
        ContactsManager.getInstance().getContacts(null);
    }

    @Override
    protected void onResume() {
        // isForeground is set before super.onResume, so it already reads true while the base class
        // resumes.
        isForeground = true;
        // The tab 3 red dot follows whether Beta currently holds upgrade info; it is checked on
        // every resume.
        if (Beta.getUpgradeInfo() != null) {
            tabWidget.setRedPonitDisplay(3, true);
        } else {
            tabWidget.setRedPonitDisplay(3, false);
        }
        super.onResume();
        // Circle changes are fetched on every resume; the result ends up in the tab 2 badge
        // through CirCleChangeEvent.
        getCircleChange();

    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();

    }

    @Override
    public void onTabSelected(int index) {
        // Selecting the tab that is already current does nothing. Otherwise the old fragment is
        // hidden and the new one shown or created, in one transaction committed inside the
        // matching case. For example, the first switch from 0 to 2 hides homeFragment, creates and
        // adds foundFragment, and sets currentPage and currentFragment to 2 and foundFragment.
        if (currentPage != index) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(currentFragment);
            currentPage = index;
            switch (index) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new MainHomeTabFragment();
                        fragmentTransaction.add(R.id.content, homeFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        fragmentTransaction.show(homeFragment).commitAllowingStateLoss();
                    }
                    currentFragment = homeFragment;
                    TCAgentPointCountUtil.count("m_gw");
                    // While an upgrade is pending, each tab switch replaces any queued popup with
                    // a new one due in 5000 ms. Quick switches therefore show it only once, 5 s
                    // after the last switch.
                    if (isUpgrade && upgradeInfo != null) {
                        if (this.handler == null) {
                            this.handler = new Handler();
                        }
                        handler.removeCallbacks(openUpgradePop);
                        handler.postDelayed(openUpgradePop, 5000L);
                    }
                    break;
                case 1:
                    if (yiLetterFragment == null) {
                        yiLetterFragment = new YiLetterFragment();
                        fragmentTransaction.add(R.id.content, yiLetterFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        fragmentTransaction.show(yiLetterFragment).commitAllowingStateLoss();
                    }
                    currentFragment = yiLetterFragment;
                    TCAgentPointCountUtil.count("m_yx");
                    if (isUpgrade && upgradeInfo != null) {
                        if (this.handler == null) {
                            this.handler = new Handler();
                        }
                        handler.removeCallbacks(openUpgradePop);
                        handler.postDelayed(openUpgradePop, 5000L);
                    }
                    break;
                case 2:
                    if (foundFragment == null) {
                        foundFragment = new FoundFragment();
                        fragmentTransaction.add(R.id.content, foundFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        fragmentTransaction.show(foundFragment).commitAllowingStateLoss();
                    }
                    currentFragment = foundFragment;
                    TCAgentPointCountUtil.count("m_fx");
                    if (isUpgrade && upgradeInfo != null) {
                        if (this.handler == null) {
                            this.handler = new Handler();
                        }
                        handler.removeCallbacks(openUpgradePop);
                        handler.postDelayed(openUpgradePop, 5000L);
                    }
                    break;
                case 3:
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        fragmentTransaction.add(R.id.content, meFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        fragmentTransaction.show(meFragment).commitAllowingStateLoss();
                    }
                    currentFragment = meFragment;
                    TCAgentPointCountUtil.count("m_wd");
                    if (isUpgrade && upgradeInfo != null) {
                        if (this.handler == null) {
                            this.handler = new Handler();
                        }
                        handler.removeCallbacks(openUpgradePop);
                        handler.postDelayed(openUpgradePop, 5000L);
                    }
                    break;

            }
        }

    }

    @Override
    public void onDoubleSelected(int index) {
        // A second tap is handled only on tab 1, and only once its fragment exists; it calls
        // quickPositioning.
        if (index == 1 && yiLetterFragment != null) {
            yiLetterFragment.quickPositioning();
        }
    }

    public void setMsgUnread(int num) {
        // Shows the unread count on tab 1 when num > 0 and hides it otherwise. For example, 3
        // shows a badge of 3 and 0 clears it.
        tabWidget.setIndicateDisplay(MainActivity.this, 1, num > 0, num);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only logs the new orientation; the layout is not changed here.
        super.onConfigurationChanged(newConfig);
        //横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("----MainActivity---现在是横屏1----");


        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            System.out.println("----MainActivity---现在是竖屏1---");


        }


    }


    /**
     * Updates the unread badge of the found tab.
     *
     * @param event
     */
    public void onEventMainThread(FoundRefreshEvent event) {
        // With show_circle empty, three unread circle items show a count badge of 3 on tab 2 and
        // no dot. No unread items and an empty new_circle_uesrid clear both. No unread items and a
        // non-empty new_circle_uesrid show only the red dot. A non-empty show_circle clears both,
        // whatever the unread count.
        ArtCircleCustomDB artCircleCustomDB = new ArtCircleCustomDB();
        List<CircleCustom> circleCustoms = artCircleCustomDB.fetchAllNoRead();
        if(TextUtils.isEmpty(GlobalConstants.show_circle)) {
            if (circleCustoms != null && circleCustoms.size() != 0) {
                tabWidget.setIndicateDisplay(MainActivity.this, 2, true, circleCustoms.size());
                tabWidget.setRedPonitDisplay(2,false);
            }else if(TextUtils.isEmpty(GlobalConstants.new_circle_uesrid)){
                tabWidget.setIndicateDisplay(MainActivity.this, 2, false,0);
                tabWidget.setRedPonitDisplay(2,false);
            }else{
                tabWidget.setIndicateDisplay(MainActivity.this, 2, false,0);
                tabWidget.setRedPonitDisplay(2,true);
            }
        }else{
            tabWidget.setIndicateDisplay(MainActivity.this, 2, false,0);
            tabWidget.setRedPonitDisplay(2,false);
        }
    }

    private void releashVideo(){
        // CallManager.isInited() gives the manager or null; the three resets run in order only
        // when it exists. This runs at start, when the current instance is destroyed, and before
        // an incoming call is accepted.
        if (CallManager.isInited()!=null){
            CallManager.isInited().reset();
            CallManager.isInited().removeFloatWindow();
            CallManager.isInited().resetVideo();
        }
    }

    /**
     * Updates the unread badge of the found tab.
     *
     * @param event
     */
    public void onEventMainThread(CirCleChangeEvent event) {
        // Applies the same badge and dot rules as the FoundRefreshEvent handler. getCircleChange
        // posts this event after it updates show_circle and new_circle_uesrid.
        ArtCircleCustomDB artCircleCustomDB = new ArtCircleCustomDB();
        List<CircleCustom> circleCustoms = artCircleCustomDB.fetchAllNoRead();
        if(TextUtils.isEmpty(GlobalConstants.show_circle)) {
            if (circleCustoms != null && circleCustoms.size() != 0) {
                tabWidget.setIndicateDisplay(MainActivity.this, 2, true, circleCustoms.size());
                tabWidget.setRedPonitDisplay(2,false);
            }else if(TextUtils.isEmpty(GlobalConstants.new_circle_uesrid)){
                tabWidget.setIndicateDisplay(MainActivity.this, 2, false,0);
                tabWidget.setRedPonitDisplay(2,false);
            }else{
                tabWidget.setIndicateDisplay(MainActivity.this, 2, false,0);
                tabWidget.setRedPonitDisplay(2,true);
            }
        }else{
            tabWidget.setIndicateDisplay(MainActivity.this, 2, false,0);
            tabWidget.setRedPonitDisplay(2,false);
        }
    }

    private void getCircleChange() {
        // The request asks for timeline entries with op "gt" relative to
        // GlobalConstants.circle_time, passing the user id as ninUids. Errors are ignored, so a
        // failed request leaves the badge state unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("act", "allTimeLine");
        params.put("time", String.valueOf(GlobalConstants.circle_time));
        params.put("ninUids", GlobalConstants.userid);
        params.put("op", "gt");
        addSubscription(Api.getInstance().getCircle(params).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CircleResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(CircleResult collectResult) {
                // Only status 0 is used. The first entry's topic.uid, turned into a string,
                // becomes new_circle_uesrid and is also persisted; an empty list stores "".
                // fri_status becomes show_circle, and the posted event makes the tab 2 badge be
                // recomputed from these values.
                if (collectResult.status == 0) {
                    if (collectResult.list != null && collectResult.list.size() > 0) {
                        GlobalConstants.new_circle_uesrid = collectResult.list.get(0).topic.uid + "";
                        SpUtils.putString(GlobalConstants.NEW_CIRCLE_USERID, GlobalConstants.new_circle_uesrid);
                    } else {
                        GlobalConstants.new_circle_uesrid = "";
                        SpUtils.putString(GlobalConstants.NEW_CIRCLE_USERID, "");
                    }
                    GlobalConstants.show_circle = collectResult.fri_status;
                    EventBus.getDefault().post(new CirCleChangeEvent(null));
                }
            }
        }));
    }

    public static MainActivity getMainActivity() {
        // Returns null before any instance is created and after the current one is destroyed.
        return sMainActivity;
    }

    private void refresh() {
        ArtCircleCustomDB artCircleCustomDB = new ArtCircleCustomDB();
        artCircleCustomDB.fetchAllNoRead();
    }

    @Override
    public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
        // With no CallManager instance the call is accepted straight away. If an instance exists
        // and is already handling an incoming call, the new call is rejected. Otherwise old video
        // state is reset with releashVideo and then the call is accepted. In both accept paths the
        // call id is stored in CallManager before CallActivity is opened.
        Log.i("call_trace", "onNewIncomingCall---->" + callId);
        if(CallManager.isInited()==null){
            Log.i("call_trace","CallManager.isInited() == null");
            CallManager.getInstance().setChatId(callId);
            CallActivity.acceptCall(this, callId, notification.getSponsorId(), callType);
        }else if (CallManager.isInited() != null && CallManager.getInstance().isOnNewIncomingCall()) {
            // already busy with another incoming call
            Log.i("call_trace", "CallManager.isInited() != null    ---  callId -->" + CallManager.getInstance().getChatId()
                    + "onNewIncomingCall--->" + CallManager.getInstance().isOnNewIncomingCall());
            ILVCallManager.getInstance().rejectCall(callId);
        }else {
            releashVideo();
            CallManager.getInstance().setChatId(callId);
            CallActivity.acceptCall(this, callId, notification.getSponsorId(), callType);
        }
    }

    /**
     * The remaining call callbacks are left empty.
     */
    @Override
    public void onCallEnd(int callId,int endResult, String endInfo) {
    }
    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
    }
    @Override
    public void onCallEstablish(int callId) {
    }

    @Override
    public void onRecvNotification(int callid,ILVCallNotification notification) {
    }

    @Override
    public void onFinishReceiver(BroadcastReceiverUtils.ReceiverType type, Object msg) {
        // Only DOWNLOAD_COMPLETE is acted on, by handing off to UpgradeUtils.toInstall.
        if (type == BroadcastReceiverUtils.ReceiverType.DOWNLOAD_COMPLETE) {
            UpgradeUtils.toInstall(this);
        }
    }

    private void upgrade() {
        // The server's buildversion is parsed as an int and compared with the installed version
        // code. For example, build 25 against installed 24 with updatetype 2 sets isUpgrade and
        // posts the overlay after 500 ms. With updatetype 3, upgradeInfo is still stored but
        // isUpgrade stays false, so no overlay ever appears.
        Subscription subscribe = Api.getInstance().upgrade().
                subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UpgradeBean>() {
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
                            if (Integer.parseInt(upgradeInfo.buildversion) > AppUtils.getVersionCode(MainActivity.this)
                                    && (1 == upgradeInfo.updatetype || 2 == upgradeInfo.updatetype)) {
                                isUpgrade = true;
                                if (handler == null) {
                                    handler = new Handler();
                                }
                                handler.postDelayed(openUpgradePop, 500L);

                            }
                        }

                    }
                });
        addSubscription(subscribe);
    }

//延时弹升级框
    Runnable openUpgradePop =new Runnable(){
        public void run() {
            if (upgradeView == null) {
                upgradeView = new UpgradeView(MainActivity.this);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (upgradeView != null && upgradeView.getParent() == null) {
                ((FrameLayout) findViewById(android.R.id.content)).addView(upgradeView,
                        lp);
            }
            upgradeView.showUi(upgradeInfo);
            upgradeView.setTouchListener(touchListener);
            upgradeView.setUpgradeListener(new UpgradeView.OnUpgradeListener() {
                @Override
                public void onUpgrade() {
                    UpgradeUtils.download(MainActivity.this, upgradeInfo.downloadURL, getResources().getString(R.string.app_name));
                    if (upgradeInfo != null && 1 != upgradeInfo.updatetype) {
                        upgradeView.focsUpgrade();
                    } else if (upgradeInfo != null && 1 == upgradeInfo.updatetype) {
                        ((FrameLayout) findViewById(android.R.id.content)).removeView(upgradeView);
                        upgradeView = null;
                        isUpgrade = false;
                        upgradeInfo = null;
                    }
                }

                @Override
                public void onCancel() {
                    ((FrameLayout) findViewById(android.R.id.content)).removeView(upgradeView);
                    upgradeView = null;

                }
            });

        }
    };

    /**
     * Returning true consumes every touch given to it, so input cannot reach the screen under the
     * upgrade overlay.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private void getFriendRole() {
        // Requests the current user's friend permission with act "getFriend". On status 0,
        // fri_right is copied into GlobalConstants; errors are ignored and the old value is kept.
        Map<String, String> params = new HashMap<>();
        params.put("act", "getFriend");
        params.put("uid", GlobalConstants.userid);
        Subscription subscribe = Api.getInstance().praiseCircle(params).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PraiseCircleResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(PraiseCircleResult collectResult) {
                        if (collectResult.status == 0) {
                            GlobalConstants.fri_right = collectResult.fri_right;
                        }
                    }
                });
        addSubscription(subscribe);
    }
}
