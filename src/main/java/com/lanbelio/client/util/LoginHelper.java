/*
 * Runs the client's sign-in flow. It wraps the server calls for SMS codes, auth-code checks, phone
 * or user-type login, device init and red-dot polling in RxJava pipelines that run the request on
 * the io scheduler and deliver results on the Android main thread. A successful login is saved
 * through GlobalConstants.saveLogin. doLoginResult then fetches the "me" function list, starts IM
 * through goToMain and posts a LoginEvent. goToMain and initIM both initialise the live SDK,
 * register friendship and group events and log into IM with the im_id and im_token read from
 * GlobalConstants. These values are shared state that must be set before either method runs.
 * goToMain also opens MainActivity.
 */
package com.lanbelio.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lanbelio.client.ImLoginCallBack;
import com.lanbelio.client.MainApplication;
import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.DredDotResult;
import com.lanbelio.client.api.result.InitResult;
import com.lanbelio.client.api.result.MeFunctionResult;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.event.FoundRefreshEvent;
import com.lanbelio.client.event.LoginEvent;
import com.lanbelio.client.im.helper.GroupInfoCache;
import com.lanbelio.client.ui.activity.MainActivity;
import com.tencent.TIMConnListener;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.talvirio.tencentyun.business.LoginBusiness;
import com.talvirio.tencentyun.event.FriendshipEvent;
import com.talvirio.tencentyun.event.GroupEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginHelper {
    private static final String TAG = LoginHelper.class.getSimpleName();
    // Tencent IM SDK app id and account type
    private static final int IM_SDK_APP_ID = 0;
    private static final int IM_ACCOUNT_TYPE = 0;
    /**
     * Holds the one shared instance. The class has no instance fields, so every caller gets the
     * same stateless helper.
     */
    private static LoginHelper loginHelper;

    /**
     * The instance is created lazily on the first call, with no synchronisation. Each later call
     * returns that same object.
     */
    public static LoginHelper getInstance() {
        if (loginHelper == null) {
            loginHelper = new LoginHelper();
        }
        return loginHelper;
    }

    /**
     * 轮训小红点
     */
    public void dreddot() {
        // This is a fire-and-forget poll. The Subscription is not returned, and errors and
        // completion are ignored. A failed request therefore leaves the stored red-dot data as it
        // was.
        Api.getInstance().dreddot()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DredDotResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(DredDotResult result) {
                        // A cache write needs both status 0 and a non-empty list. An empty or null
                        // list keeps the previous cached JSON and posts no event.
                        if (result != null && result.status == 0) {
                            if (result.list != null && result.list.size() > 0) {
                                SpUtils.put(GlobalConstants.SHARED_PREF_RUNTIME_RED_DOT, new Gson().toJson(result));
                                // The refresh time is stored in milliseconds. FoundRefreshEvent is
                                // posted only after both preference writes, so listeners that
                                // react to it read the new values.
                                SpUtils.put(GlobalConstants.SHARED_PREF_RUNTIME_FOUND_REFRESH_TIME, System.currentTimeMillis());
                                EventBus.getDefault().post(new FoundRefreshEvent());
                            }
                        }
                    }
                });
    }


    /**
     * 身份验证
     */
    public void initMobile() {
        // This makes the same request as initMobile(Subscriber), but no caller is notified. The
        // result only updates GlobalConstants, and failures are dropped silently.
        Api.getInstance().initMobile()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InitResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(InitResult initResult) {
                        if (initResult != null && initResult.status == 0) {
                            GlobalConstants.setInitResult(initResult);
                            // When the init result carries a user, saveLogin also persists it
                            // together with the auth code saved earlier in shared preferences.
                            // That code defaults to an empty string if none was ever stored.
                            if (initResult.user != null) {
                                GlobalConstants.saveLogin(initResult, SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_AUTH_CODE, ""));
                            } else {
                                GlobalConstants.setInitResult(initResult);
                            }
                        }
                    }
                });
    }


    /**
     * 身份验证，成功时把结果转给 subscriber
     */
    public Subscription initMobile(final Subscriber subscriber) {

        // The returned Subscription lets the caller cancel the request, for example when its
        // screen closes. Errors and completion are forwarded unchanged. onNext is forwarded only
        // for a non-null result with status 0, so a rejected result reaches the caller as
        // onCompleted with no value.
        return Api.getInstance().initMobile()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InitResult>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        subscriber.onError(throwable);
                    }

                    @Override
                    public void onNext(InitResult initResult) {
                        if (initResult != null && initResult.status == 0) {
                            GlobalConstants.setInitResult(initResult);
                            if (initResult.user != null) {
                                GlobalConstants.saveLogin(initResult, SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_AUTH_CODE, ""));
                            } else {
                                GlobalConstants.setInitResult(initResult);
                            }
                            // The result is forwarded only after GlobalConstants has been updated,
                            // so the subscriber already sees the saved init state and login.
                            subscriber.onNext(initResult);
                        }
                    }
                });
    }

    /**
     * 发送认证码
     */
    public Subscription applyAuthCode(String number, String code, Subscriber subscriber) {

        // The raw Result goes straight to the caller's subscriber. No status check or local
        // storage happens here.
        Observable<Result> observable = Api.getInstance().applyAuthCode(number, code);

        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }



    /**
     * 发送短信
     */
    public Subscription sendMsg(String number, String type, Subscriber subscriber) {

        // As with applyAuthCode, the caller's subscriber gets the unfiltered Result and must check
        // its status itself.
        Observable<Result> observable = Api.getInstance().sendMsg(number, type);

        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * 登陆方式: 通过手机号
     */
    public Subscription loginNumber(String number, String code, Subscriber subscriber) {

        // The user type is read from shared preferences and is an empty string if none was saved.
        // The InitResult is handed to the caller unsaved; doLoginResult is the method that
        // persists a login.
        Observable<InitResult> observable = Api.getInstance().loginNumber(number, code, SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_USERTYPE, ""));
        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 登陆方式: 通过用户类型自动登陆
     */
    public Subscription loginNumber(int type, Subscriber subscriber) {

        // Empty number and code are sent, with the type turned into text (type 2 is sent as "2").
        // The server then sees a login request keyed only by user type.
        Observable<InitResult> observable = Api.getInstance().loginNumber("", "", type + "");
        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription login(String authorizationCode, final String name, final Subscriber subscriber) {
        String username = "";
        // A null or empty name becomes an empty string, so getLoginInfo never receives null for
        // the user name.
        if (!TextUtils.isEmpty(name)) {
            username = name;
        }
        Observable<InitResult> observable = Api.getInstance().getLoginInfo(authorizationCode, username);
        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The order of steps matters. The login is saved before goToMain, which reads im_id and
     * im_token from GlobalConstants. getMeFunction runs asynchronously, so its result may arrive
     * after MainActivity has started. LoginEvent is posted last.
     */
    public void doLoginResult(Context context, InitResult loginResult, String authCode) {
        GlobalConstants.saveLogin(loginResult, authCode);
        getMeFunction();
        goToMain(context);
        EventBus.getDefault().post(new LoginEvent());
    }

    public void goToMain(Context context) {
        // The SDK is initialised and the friendship and group events are set up before any IM
        // login call below is started.
        ILiveSDK.getInstance().initSdk(context, IM_SDK_APP_ID, IM_ACCOUNT_TYPE);
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();

        // Keeps local group data in step with IM group changes. Joins, quits, adds and info
        // updates go to GroupInfoCache, and a deleted group is removed from ArtContactDB. The
        // member lists passed in are not used; only the group id is.
        GroupEvent.getInstance().setOnGroupEventListener(new GroupEvent.OnGroupEventListener() {
            @Override
            public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> timGroupMemberInfos) {
                GroupInfoCache.getInstance().memberJoin(groupId);
            }

            @Override
            public void onMemberQuit(String groupId, List<String> strings) {
                GroupInfoCache.getInstance().memberQuit(groupId);
            }

            @Override
            public void onGroupDelete(String groupId) {
                ArtContactDB.getInstance().removeGroupByID(groupId);
            }

            @Override
            public void onGroupAdd(String groupId) {
                GroupInfoCache.getInstance().GroupAdd(groupId);
            }

            @Override
            public void onGroupUpdate(String groupId, TIMGroupDetailInfo info) {
                GroupInfoCache.getInstance().GroupInfoChange(groupId, info);
            }
        });

        // When the network is up, a full ILive login is made. Otherwise LoginBusiness logs in from
        // cached IM data. The boolean given to ImLoginCallBack tells the callback which path was
        // taken. The empty-credential check only logs and shows a toast; the login call after it
        // runs either way.
        if (SystemInfoUtil.isNetworkAvailable()) {
            if (TextUtils.isEmpty(GlobalConstants.im_id) || TextUtils.isEmpty(GlobalConstants.im_token)) {
                Log.i(TAG, "goToMain isNetworkAvailable");
                ShowUtils.toast("im_id或者im_token为空登录失败");
            }
            ILiveLoginManager.getInstance().iLiveLogin(GlobalConstants.im_id, GlobalConstants.im_token, new ImLoginCallBack(false));
        } else {
            if (TextUtils.isEmpty(GlobalConstants.im_id) || TextUtils.isEmpty(GlobalConstants.im_token)) {
                Log.i(TAG, "goToMain cache");
                ShowUtils.toast("im_id或者im_token为空登录失败");
            }
            LoginBusiness.loginCacheIm(GlobalConstants.im_id, GlobalConstants.im_token, new ImLoginCallBack(true));
        }

        // Each time the IM connection comes back, a fresh online login runs with whatever
        // credentials GlobalConstants holds at that moment. Disconnects and Wi-Fi authentication
        // requests are only logged.
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                if (TextUtils.isEmpty(GlobalConstants.im_id) || TextUtils.isEmpty(GlobalConstants.im_token)) {
                    Log.i(TAG, "goToMain onConnected");
                    ShowUtils.toast("im_id或者im_token为空登录失败");
                }
                ILiveLoginManager.getInstance().iLiveLogin(GlobalConstants.im_id, GlobalConstants.im_token, new ImLoginCallBack(false));
            }

            @Override
            public void onDisconnected(int i, String s) {
                Log.e("imconn", "onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String s) {
                Log.e("imconn", "onWifiNeedAuth");
            }
        });

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the back stack and closes the activities
        // above it. A context that is no Activity has no task, so it needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // When the caller is an Activity it is finished with a fade transition after MainActivity
        // starts, so the login screen does not stay in the back stack.
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.activity_in_fade, R.anim.activity_out_fade);
        }

    }

    /**
     * 获取“我的”页面功能列表并缓存到本地
     */
    private void getMeFunction() {
        // Called only from doLoginResult. It runs detached, so nothing waits for it, and errors
        // and completion are ignored.
        Api.getInstance().getMeFunction()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MeFunctionResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(MeFunctionResult meFunctionResult) {
                        // meFunctionResult is read without a null check. A status other than 0
                        // keeps the previous cached function list.
                        if (meFunctionResult.status == 0) {
                            // info updates part of the user data in GlobalConstants. The list is
                            // saved to a local object file named mefunction, from which later
                            // reads can rebuild the "me" page without a request.
                            GlobalConstants.initPartUser(meFunctionResult.info);
                            FileUtils.writeObjectIntoLocal("mefunction", meFunctionResult.list);
                        }
                    }
                });
    }

    /**
     * Does the same IM setup as goToMain, but with the application context, no group event
     * handlers and no navigation, so it can run when no Activity is at hand. It also turns off the
     * TIM crash report before logging in.
     */
    public void initIM() {
        ILiveSDK.getInstance().initSdk(MainApplication.getInstance().getApplicationContext(), IM_SDK_APP_ID, IM_ACCOUNT_TYPE);
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();

        TIMManager.getInstance().disableCrashReport();
        if (SystemInfoUtil.isNetworkAvailable()) {
            if (TextUtils.isEmpty(GlobalConstants.im_id) || TextUtils.isEmpty(GlobalConstants.im_token)) {
                Log.i(TAG, "initIM onConnected");
                ShowUtils.toast("im_id或者im_token为空登录失败");
            }
            // Logs the user that TIMManager reports as logged in before the new login is started.
            final String login_user = TIMManager.getInstance().getLoginUser();
            Log.i("imdebug", login_user);
            // Unlike goToMain, this callback shows its own toasts. A failure shows the module,
            // error code and message joined as "module|login fail code message".
            ILiveLoginManager.getInstance().iLiveLogin(GlobalConstants.im_id, GlobalConstants.im_token, new ILiveCallBack() {

                @Override
                public void onSuccess(Object data) {
                    ShowUtils.toast("登录成功");
                    Log.i("imdebug", "onSuccess");
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    ShowUtils.toast(module + "|login fail " + errCode + " " + errMsg);
                    Log.i("imdebug", module + "|login fail " + errCode + " " + errMsg);
                }
            });
        } else {
            if (TextUtils.isEmpty(GlobalConstants.im_id) || TextUtils.isEmpty(GlobalConstants.im_token)) {
                Log.i(TAG, "initIM onConnected");
                ShowUtils.toast("im_id或者im_token为空登录失败");
            }
            // The offline path matches goToMain: the same cached login, with ImLoginCallBack
            // marked true.
            LoginBusiness.loginCacheIm(GlobalConstants.im_id, GlobalConstants.im_token, new ImLoginCallBack(true));
        }
        // On reconnect the same online login and toast callback as above run again, reading the
        // current GlobalConstants credentials.
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                if (TextUtils.isEmpty(GlobalConstants.im_id) || TextUtils.isEmpty(GlobalConstants.im_token)) {
                    Log.i(TAG, "initIM onConnected");
                    ShowUtils.toast("im_id或者im_token为空登录失败");
                }
                ILiveLoginManager.getInstance().iLiveLogin(GlobalConstants.im_id, GlobalConstants.im_token, new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        ShowUtils.toast("登录成功");
                        Log.i("imdebug", "onSuccess");
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        ShowUtils.toast(module + "|login fail " + errCode + " " + errMsg);
                        Log.i("imdebug", module + "|login fail " + errCode + " " + errMsg);
                    }
                });
            }

            @Override
            public void onDisconnected(int i, String s) {
                Log.e("imconn", "onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String s) {
                Log.e("imconn", "onWifiNeedAuth");
            }
        });
    }

}
