/*
 * Runs the chat screen for one conversation, either one-to-one (C2C) or group, chosen by the
 * identify string and TIMConversationType in the launch intent. onCreate sets up the input panel,
 * the list adapter, history paging on scroll and the long-press popup menu, then starts a
 * ChatPresenter that reports back through the ChatView callbacks (showMessage, showDraft,
 * onSendMessageFail and others), which fill messageList and refresh the adapter. Outgoing text,
 * voice, images, video and custom faces are wrapped as message objects and handed to
 * presenter.sendMessage. For groups, setSpeechState fetches group info, works out whether the user
 * is muted, shows that on the input panel, stores it in ForbiddenStateDB and may start a
 * one-second countdown on timeHandle. onPause saves the draft and marks messages read, and
 * onDestroy releases the subscriptions, receiver, EventBus registration and presenter.
 */
package com.lanbelio.client.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lanbelio.client.MainApplication;
import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.GroupInfoResult;
import com.lanbelio.client.bean.ForbiddenStateBean;
import com.lanbelio.client.contacts.activity.HintUserFunctionActivity;
import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.db.ForbiddenStateDB;
import com.lanbelio.client.event.ChatAgainSend;
import com.lanbelio.client.event.ContactsChangeEvent;
import com.lanbelio.client.event.FlagEvent;
import com.lanbelio.client.event.HintUserShowEvent;
import com.lanbelio.client.event.PopLocation;
import com.lanbelio.client.im.activity.GroupProfileActivity;
import com.lanbelio.client.im.activity.UserSettingProfileActivity;
import com.lanbelio.client.im.adapter.ChatAdapter;
import com.lanbelio.client.im.bean.collect.BaseBean;
import com.lanbelio.client.im.bean.collect.CollectRequestUtil;
import com.lanbelio.client.im.bean.custom.CustomBean;
import com.lanbelio.client.im.emoj.ChatEmoji;
import com.lanbelio.client.im.helper.GroupInfoCache;
import com.lanbelio.client.im.helper.UserCache;
import com.lanbelio.client.im.model.message.CustomMessage;
import com.lanbelio.client.im.model.message.GroupSystemMessage;
import com.lanbelio.client.im.model.message.GroupTipMessage;
import com.lanbelio.client.im.model.message.ImageMessage;
import com.lanbelio.client.im.model.message.MessageFactory;
import com.lanbelio.client.im.model.message.TextMessage;
import com.lanbelio.client.im.model.message.VideoMessage;
import com.lanbelio.client.im.model.message.VoiceMessage;
import com.lanbelio.client.im.ui.ChatInput;
import com.lanbelio.client.im.ui.VoiceSendingView;
import com.lanbelio.client.im.utils.FileUtil;
import com.lanbelio.client.im.utils.MediaUtil;
import com.lanbelio.client.im.utils.RecorderUtil;
import com.lanbelio.client.receiver.EventBusMsg;
import com.lanbelio.client.receiver.NetStatusReceiver;
import com.lanbelio.client.ui.activity.ForwardActivity;
import com.lanbelio.client.ui.base.BaseSwipeBackActivity;
import com.lanbelio.client.util.Androids;
import com.lanbelio.client.util.DateUtils;
import com.lanbelio.client.util.DialogHelper;
import com.lanbelio.client.util.Dimensions;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.util.TCAgentPointCountUtil;
import com.lanbelio.client.view.PopupList;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.talvirio.tencentyun.presenter.ChatPresenter;
import com.talvirio.tencentyun.viewfeatures.ChatView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.bean.ImageResult;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatActivity extends BaseSwipeBackActivity implements ChatView {

    /**
     * Image and video messages of the open conversation, kept static and public so other screens
     * can read them. onCreate empties the list, initLocalMessage rebuilds it from local storage,
     * and showMessage appends each new image or video message to its end.
     */
    public static List<com.lanbelio.client.im.model.message.Message> imgAndVideoMessageList = new ArrayList<>();
    /**
     * Request code for a child screen that can close this chat. When that screen returns
     * RESULT_OK, onActivityResult calls finish(); 201 must stay distinct from the private request
     * codes 101 to 106.
     */
    public static int CLOSE = 201;
    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.input_panel)
    ChatInput input;
    @Bind(R.id.voice_sending)
    VoiceSendingView voiceSendingView;
    @Bind(R.id.chat_name)
    TextView chat_name;
    @Bind(R.id.chat_user_info)
    ImageView chat_user_info;
    @Bind(R.id.connect)
    View connect;

    /**
     * Backs the adapter. Older pages are inserted at index 0 and new messages are appended, so
     * index 0 holds the oldest loaded message, and the scroll listener uses it as the anchor for
     * the next history request.
     */
    private List<com.lanbelio.client.im.model.message.Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ChatPresenter presenter;
    /**
     * Request codes that tell results apart in onActivityResult; every value has to differ from
     * the others and from CLOSE.
     */
    private int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    private int CORRECTING_IMAGE_STORE = 102;
    private int IMAGE_STORE = 103;
    private int FILE_CODE = 104;
    private int IMAGE_PREVIEW = 105;
    private int HINT_USER_FUNCTION = 106;
    /**
     * Target of the camera capture. sendPhoto sets it before launching the camera, and
     * onActivityResult reads the photo back from this path rather than from the result Intent.
     */
    private Uri fileUri;
    private RecorderUtil recorder = new RecorderUtil();
    /**
     * Conversation id from the intent; the value "xiaoxi" switches onResume into a read-only
     * notification view.
     */
    private String identify;
    private String titleStr;
    /**
     * Null when the intent carries no "type"; onCreate's else branches then set the screen up as a
     * group, and resetTitle does nothing.
     */
    private TIMConversationType type;
    /**
     * True while the list is scrolled to the bottom or within one item of it. showMessage scrolls
     * down to a new message only in that state, or when the message is the user's own.
     */
    private boolean isSlide = true;
    /**
     * Mute seconds for the current user, read from a member-info group tip in showMessage. The
     * self-info callback in setSpeechState uses the value once in place of leftTime and then
     * resets it to 0.
     */
    private long imLeftTime;
    /**
     * Remaining mute seconds, shared by setSpeechState, which sets it, and timeHandle, which
     * decrements it once per second.
     */
    private long leftTime;
    /**
     * Latest mute record for this group, read from or created for ForbiddenStateDB.
     * setSpeechState's callbacks and the offline branch of the network event handler both
     * overwrite it.
     */
    private ForbiddenStateBean forbiddenStateBean;
    private NetStatusReceiver netStatusReceiver;
    private ForbiddenStateDB forbiddenStateDB = new ForbiddenStateDB();
    /**
     * Every Rx request started here is added to this list so onDestroy can unsubscribe any that
     * are still running.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    private Context mContext;
    /**
     * Weak reference to this screen, registered with MainApplication's task stack and removed in
     * onDestroy. timeHandle checks it so a countdown tick after the screen is gone does nothing.
     */
    private WeakReference<Activity> owner;
    /**
     * Defaults to "-1" and is also reset to "-1" when the intent's value is null or empty, so
     * input.updateMoreInfo never receives an empty id.
     */
    private String classId = "-1";
    private PopupList popupList;
    /**
     * Number of local messages found by the last successful initLocalMessage. A history page that
     * makes messageList larger than this triggers a reload of the media list.
     */
    private int localSize;

    /**
     * Opens the chat without a class id; onCreate then falls back to "-1".
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument form, but also passes classId, which onCreate forwards to the
     * input panel.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type, String classId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("classId", classId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so every onEventMainThread handler below receives events for the whole
        // life of the screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mContext = this;
        owner = new WeakReference<Activity>(this);
        MainApplication.getInstance().pushTask(owner);
        // Clears the shared media list so it does not keep images or videos from an earlier chat
        // screen before initLocalMessage fills it again.
        imgAndVideoMessageList.clear();

        // Listens for connectivity changes for as long as this screen exists; onDestroy
        // unregisters the receiver.
        netStatusReceiver = new NetStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStatusReceiver, filter);

        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        classId = getIntent().getStringExtra("classId");
        if (TextUtils.isEmpty(classId)) {
            classId = "-1";
        }

        // The info button is sized 20x20 dp with the user icon for one-to-one chats, and 20 dp
        // high by 24 dp wide with the group icon otherwise.
        if (type == TIMConversationType.C2C) {
            RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) chat_user_info.getLayoutParams();
            Params.height = Dimensions.dip2px(20);
            Params.width = Dimensions.dip2px(20);
            chat_user_info.setLayoutParams(Params);
            chat_user_info.setBackgroundResource(R.drawable.icon_chat_user_info);
        } else {
            RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) chat_user_info.getLayoutParams();
            Params.height = Dimensions.dip2px(20);
            Params.width = Dimensions.dip2px(24);
            chat_user_info.setLayoutParams(Params);
            chat_user_info.setBackgroundResource(R.drawable.icon_chat_group_info);
        }

        // The presenter is created here but start() runs only later in onCreate, once the adapter,
        // scroll listener and popup exist, because its callbacks use all three.
        presenter = new ChatPresenter(this, identify, type);
        input.updateMoreInfo(this, type, classId, identify);
        adapter = new ChatAdapter(this, R.layout.item_message, messageList);
        if (type == TIMConversationType.C2C) {
            adapter.setGroup(false);
        } else {
            adapter.setGroup(true);
        }
        // A long press on another user's avatar puts that user into the input as a mention,
        // through the same setHintUserName call that the mention picker result uses with true.
        adapter.setOnLeftAvaterLongClickListener(new ChatAdapter.OnLeftAvaterLongClickListener() {
            @Override
            public void onLongClick(ArtUserEntity user) {
                input.setHintUserName(user, false);
            }
        });
        listView.setAdapter(adapter);
        // NORMAL transcript mode scrolls to the newest row on data changes only when the list is
        // already at the bottom, so reading history is not interrupted.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Loads older history when scrolling stops at the top, and keeps isSlide up to date.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstItem == 0) {
                    // The oldest loaded TIMMessage is the paging anchor for the next older page;
                    // with nothing loaded yet the presenter gets null.
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int total) {
                firstItem = firstVisibleItem;
                // The bottom counts as reached when at most one row lies below the visible area.
                // With 50 rows and 8 visible, firstVisibleItem 40 gives 48 < 49, so isSlide turns
                // false; firstVisibleItem 41 gives 49 >= 49, so it turns true again.
                if (firstVisibleItem + visibleItemCount < total - 1 && isSlide) {
                    isSlide = false;
                } else if (firstVisibleItem + visibleItemCount >= total - 1 && !isSlide) {
                    isSlide = true;
                }
            }
        });

        // Long-press menu on list rows. The chosen operation arrives with the message wrapper and
        // its row position, and the branches below handle delete, copy, collect, forward and
        // correction.
        popupList = new PopupList();
        popupList.setChatInput(input);
        popupList.init(this, listView, new PopupList.OnPopupListClickListener() {
            @Override
            public void onPopupListClick(View contextView, final com.lanbelio.client.im.model.message.Message message, int operation, final int position) {
                if (operation == popupList.OPERATION_DEL) {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Deletes through the wrapper first, then drops it from the list,
                            // refreshes the adapter and reloads local messages so the static media
                            // list and localSize match what remains.
                            message.remove();
                            try {
                                // The index comes from the popup and may no longer match the list,
                                // so the message itself is removed.
                                messageList.remove(message);
                            } catch (Exception e) {
                                messageList.remove(message);
                            }
                            adapter.notifyDataSetChanged();
                            initLocalMessage();
                        }
                    });
                } else if (operation == popupList.OPERATION_COPY) {
                    // Copies the message summary text to the clipboard; the string passed with it
                    // is the confirmation shown to the user.
                    Androids.copyToClipBoard(mContext, message.getSummary(), "已复制");
                } else if (operation == popupList.OPERATION_COLLECTION) {
                    // Collecting and forwarding both refuse messages whose send failed and show a
                    // toast instead.
                    if (message.isSendFail()) {
                        ShowUtils.toast("消息未发送成功，不能收藏");
                    } else {
                        TCAgentPointCountUtil.count("yx_ca_shoucang");
                        collectYes(message);
                    }
                } else if (operation == popupList.OPERATION_FORWARD) {
                    if (message.isSendFail()) {
                        ShowUtils.toast("消息未发送成功，不能转发");
                    } else {
                        TCAgentPointCountUtil.count("yx_ca_zhuanfa");
                        // Custom messages with msgType 24 are not forwarded as they are: their
                        // image is turned into a local file and sent on as an ImageMessage. Other
                        // custom messages and all other types go to ForwardActivity unchanged.
                        if (message instanceof CustomMessage) {
                            if (((CustomMessage) message).customBean.msgType == 24) {
                                // The cache file name comes from the bean's type and idc plus
                                // ".tmp", so the same item maps to one file and is downloaded only
                                // once.
                                final String fileName = FileUtil.getCacheFilePath(((CustomMessage) message).customBean.type + "_" + ((CustomMessage) message).customBean.idc) + ".tmp";
                                if (!FileUtil.isCachePathExist(fileName)) {
                                    DialogHelper.showLoadingDialog(ChatActivity.this, "分享中...", true);
                                    // Downloads the URL part before the first '!' with a loading
                                    // dialog shown; the dialog is dismissed on both success and
                                    // failure.
                                    ImgLoader.getInstance().downloadOnly(((CustomMessage) message).customBean.img.split("!")[0], fileName, new ImgLoader.OnDownloadFinishListener() {
                                        @Override
                                        public void OnDownloadFinish(String resource) {
                                            DialogHelper.dismissLoadingDialog();
                                            ForwardActivity.start(ChatActivity.this, new ImageMessage(fileName, true));
                                        }

                                        @Override
                                        public void OnDownloadFailed() {
                                            DialogHelper.dismissLoadingDialog();
                                            // Deletes the partial file so the isCachePathExist
                                            // check does not treat it as ready on the next
                                            // attempt.
                                            new File(fileName).delete();
                                            ShowUtils.toast("下载失败，无法分享");
                                        }
                                    });
                                } else {
                                    ForwardActivity.start(ChatActivity.this, new ImageMessage(fileName, true));
                                }
                            } else {
                                ForwardActivity.start(mContext, message);
                            }
                        } else {
                            ForwardActivity.start(mContext, message);
                        }
                    }
                } else if (operation == popupList.OPERATION_CORRECTION) {
                    ShowUtils.toast("批改的操作");
                }
            }
        });
        // Popup styling: 13 sp text, 23 dp by 11 dp padding, and a 16x8 dp dark-gray indicator.
        popupList.setTextSize(popupList.sp2px(13));
        popupList.setTextPadding(popupList.dp2px(23), popupList.dp2px(11), popupList.dp2px(23), popupList.dp2px(11));
        popupList.setIndicatorView(popupList.getDefaultIndicatorView(popupList.dp2px(16), popupList.dp2px(8), Color.DKGRAY));

        // Starts the presenter, whose callbacks fill the list through showMessage and showDraft.
        presenter.start();
        // Sets the initial mute banner; setSpeechState does nothing for one-to-one chats.
        setSpeechState();
        // After 10 seconds hides the connecting indicator and shows the title, in case
        // showMessage(List), which does the same, has not run by then. The null check covers a
        // screen whose views are already gone.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ChatActivity.this.connect != null) {
                    ChatActivity.this.connect.setVisibility(View.GONE);
                    ChatActivity.this.chat_name.setVisibility(View.VISIBLE);
                }

            }
        }, 10 * 1000);
    }

    /**
     * Reads up to 20000 local messages, stores their count in localSize and rebuilds the static
     * image and video list from them. Each match is inserted at the front, so the list ends in the
     * reverse of the order the SDK returned. On error the previous list and localSize stay as they
     * are.
     */
    private void initLocalMessage() {
        presenter.getConversation().getLocalMessage(20000, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                imgAndVideoMessageList.clear();
                localSize = msgs.size();
                for (TIMMessage msg : msgs) {
                    if (MessageFactory.getMessage(msg) instanceof ImageMessage || MessageFactory.getMessage(msg) instanceof VideoMessage) {
                        imgAndVideoMessageList.add(0, MessageFactory.getMessage(msg));
                    }
                }
            }
        });
    }

    /**
     * Layout inflated by the base activity before onCreate binds the views.
     */
    @Override
    protected int provideLayout() {
        return R.layout.activity_chat;
    }

    /**
     * Refreshes the title on every resume, so changes made on the profile screens show when the
     * user comes back. One-to-one chats also set or hide the chat-ban banner on the input panel;
     * groups only update the title.
     */
    private void resetTitle() {
        if (type != null) {
            switch (type) {
                case C2C:
                    // The user lookup may answer later; the title and banner are set from its
                    // first entry.
                    UserCache.getInstance().getUser(identify, new UserCache.OnGetUserListener() {
                        @Override
                        public void OnGetGroupMember(List<ArtUserEntity> users) {
                            ArtUserEntity user = users.get(0);
                            if (user != null) {
                                titleStr = user.realmGet$username();
                                chat_name.setText(titleStr);

                                // The two global flags select which pairings are blocked, and each
                                // blocked pairing is matched by the current role and the peer's
                                // type string. When both flags are "1", four role and peer-type
                                // pairs show a ban text; when only one flag is "1", just that
                                // flag's pairs do; any other pairing hides the banner.
                                if ("1".equals(GlobalConstants.disable_stu_fam) && "1".equals(GlobalConstants.disable_tea_fam)) {//单聊
                                    if (GlobalConstants.isStudent() && "0".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_stu_fam_text);
                                    } else if (GlobalConstants.isTeacher() && "0".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_tea_fam_text);
                                    } else if (GlobalConstants.isParent() && "1".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_fam_stu_text);
                                    } else if (GlobalConstants.isParent() && "11".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_tea_fam_text);
                                    } else {
                                        input.hideGag_Communication();
                                    }
                                } else if ("1".equals(GlobalConstants.disable_stu_fam)) {
                                    //学生不能跟家长聊天
                                    if (GlobalConstants.isStudent() && "0".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_stu_fam_text);
                                    } else if (GlobalConstants.isParent() && "1".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_fam_stu_text);
                                    } else {
                                        input.hideGag_Communication();
                                    }
                                } else if ("1".equals(GlobalConstants.disable_tea_fam)) {
                                    //老师不能跟家长聊天
                                    if (GlobalConstants.isTeacher() && "0".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_tea_fam_text);
                                    } else if (GlobalConstants.isParent() && "11".equals(user.realmGet$type())) {
                                        input.setGag_Communication(GlobalConstants.disable_tea_fam_text);
                                    } else {
                                        input.hideGag_Communication();
                                    }
                                } else {
                                    input.hideGag_Communication();
                                }

                            }
                        }
                    });
                    break;
                case Group:
                    // For groups the title is "name(total)", for example a group named "Class A"
                    // with 35 members gives "Class A(35)". The request runs on the io scheduler,
                    // its result arrives on the main thread, and the subscription is kept for
                    // onDestroy.
                    Subscription subscription = Api.getInstance().getGroupInfo(identify)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<GroupInfoResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(GroupInfoResult result) {
                                    // The title changes only when status is 0 and a group is
                                    // present; errors are printed and the old title stays.
                                    if (result.status == 0 && result.group != null) {
                                        titleStr = result.group.realmGet$name() + "(" + result.group.realmGet$total() + ")";
                                        chat_name.setText(titleStr);
                                    }
                                }
                            });
                    subscriptions.add(subscription);
                    break;
            }
        }
    }

    /**
     * Saves the input as a draft whenever the screen leaves the foreground. Text with pending
     * mentions is wrapped in a CustomMessage in the same format sendText uses, so showDraft can
     * restore both the text and the mentioned users.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (input.getText().length() > 0) {
            TIMMessage textMessage = new TextMessage(input.getText()).getMessage();
            if (input.hintUsers != null && input.hintUsers.size() > 0) {
                CustomBean customBean = new CustomBean();
                customBean.msgType = CustomBean.MSG_TYPE_HINT_USER;
                List<String> userids = new ArrayList<>();
                for (ArtUserEntity userEntity : input.hintUsers) {
                    userids.add(userEntity.realmGet$id());
                }
                Gson gson = new Gson();
                // snapshot holds a JSON array of the mentioned ids, for example ids "u1" and "all"
                // become ["u1","all"]; showDraft reads it back through getHintUserIds.
                customBean.snapshot = gson.toJson(userids);
                CustomMessage customMessage = new CustomMessage(customBean.getHintUserFunctionString(), textMessage);
                presenter.saveDraft(customMessage.getMessage());
            } else {
                presenter.saveDraft(textMessage);
            }
        } else {
            // An empty input saves a null draft.
            presenter.saveDraft(null);
        }
        // Group chats post HintUserShowEvent with the group id when the screen pauses.
        if (TIMConversationType.Group == type) {
            EventBus.getDefault().post(new HintUserShowEvent(identify));
        }
        // Marks the conversation as read and stops any media that MediaUtil is playing, so audio
        // does not continue after the screen is paused.
        presenter.readMessages();
        MediaUtil.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "xiaoxi" conversation gets a fixed title and no input panel; every other
        // conversation reloads its title through resetTitle.
        if (identify.equals("xiaoxi")) {
            chat_name.setText("消息通知");
            input.setVisibility(View.GONE);
        } else {
            resetTitle();
        }
    }

    /**
     * Teardown: unsubscribes any running Rx requests, unregisters the receiver and EventBus,
     * removes this screen from the task stack, drops pending countdown ticks and stops the
     * presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }

        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
        }
        MainApplication.getInstance().removeTask(owner);
        EventBus.getDefault().unregister(this);
        // Drops queued countdown messages so timeHandle does not touch the input panel after
        // destroy.
        timeHandle.removeCallbacksAndMessages(null);
        presenter.stop();
    }

    /**
     * Adds one new or just-sent message. A null message only refreshes the adapter. Custom
     * messages whose userAction is not -1 or whose msgType is 0 are not shown, and types that
     * MessageFactory cannot map are dropped.
     */
    @Override
    public void showMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            com.lanbelio.client.im.model.message.Message mMessage = MessageFactory.getMessage(message);
            if (mMessage instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) mMessage;
                if (customMessage.customBean.userAction != -1 || customMessage.customBean.msgType == 0) {
                    return;
                }
            }
            if (mMessage != null) {
                // A member-info group tip about the current user carries that user's mute time, so
                // it is stored in imLeftTime and the mute banner is recomputed at once.
                if (mMessage instanceof GroupTipMessage) {
                    TIMGroupTipsElem e = (TIMGroupTipsElem) message.getElement(0);
                    if (e.getTipsType() == TIMGroupTipsType.ModifyMemberInfo) {
                        // Only the first entry of the member list is checked.
                        if (e.getMemberInfoList() != null && e.getMemberInfoList().get(0) != null) {
                            if (GlobalConstants.im_id.equals(e.getMemberInfoList().get(0).getIdentifier())) {
                                imLeftTime = e.getMemberInfoList().get(0).getShutupTime();
                                setSpeechState();
                            }
                        }
                    }
                }
                // The popup is closed because adding a row shifts list positions under it.
                popupList.hidePopupListWindow();
                // Whether a time header is shown is decided against the last message in the list;
                // the first message of an empty list is compared with null.
                if(messageList.size() == 0){
                    mMessage.setHasTime(null);
                }else {
                    mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                }
                if(mMessage instanceof ImageMessage || mMessage instanceof VideoMessage){
                    imgAndVideoMessageList.add(mMessage);
                }
                messageList.add(mMessage);
                adapter.notifyDataSetChanged();
                // Jumps to the last row when the user was already at the bottom or sent the
                // message; otherwise the reading position stays put.
                if (isSlide || message.isSelf()) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * Adds a page of history at the top of the list. Receiving any page also replaces the
     * connecting indicator with the title.
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        if (connect != null) {
            connect.setVisibility(View.GONE);
        }
        if (chat_name != null) {
            chat_name.setVisibility(View.VISIBLE);
        }
        int newMsgNum = 0;
        // Each kept entry is inserted at index 0, so the page lands reversed at the top: for [a,
        // b, c] the list begins c, b, a. An entry's time header is judged against the entry after
        // it in the page, which sits directly above it once inserted, and the page's last entry is
        // judged against null.
        for (int i = 0; i < messages.size(); i++) {
            com.lanbelio.client.im.model.message.Message mMessage = MessageFactory.getMessage(messages.get(i));
            if (mMessage instanceof CustomMessage) {
                if (((CustomMessage) mMessage).customBean != null) {
                    CustomMessage customMessage = (CustomMessage) mMessage;
                    if (customMessage.customBean.userAction != -1 || customMessage.customBean.msgType == 0) {
                        continue;
                    }
                }
            }
            // Messages the SDK marks HasDeleted are skipped; newMsgNum counts the entries actually
            // inserted.
            if (mMessage != null && messages.get(i).status() != TIMMessageStatus.HasDeleted) {
                newMsgNum = newMsgNum + 1;
                if(i != messages.size()-1 ){
                    mMessage.setHasTime(messages.get(i+1));
                    messageList.add(0,mMessage);
                }else {
                    mMessage.setHasTime(null);
                    messageList.add(0,mMessage);
                }
            }
        }
        // Hiding the list around notifyDataSetChanged keeps the jump caused by the insert from
        // being seen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && listView != null) {
                    listView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Once the list holds more messages than the last local count, the media list is rebuilt
        // so it covers the newly loaded history.
        if(messageList.size() > localSize){
            initLocalMessage();
        }
        if (listView != null) {
            // Keeps the previous top message in view: after inserting 20 entries it sits at
            // position 20, so the list is positioned there.
            listView.setSelection(newMsgNum);
        }

    }


    /**
     * Empties the list and refreshes the adapter when the presenter clears the conversation.
     */
    @Override
    public void clearAllMessage() {
        messageList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A sent message goes through the same path as an incoming one, and isSelf makes the list
     * scroll to it.
     */
    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        showMessage(message);
    }

    /**
     * The code 10017 branch toasts, deletes the failed message, drops the last entry of
     * messageList and recomputes the mute banner. For other codes the matching rows are found by
     * unique id, and code 80001 puts a text on them through setDesc.
     */
    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        if (code == 10017) {
            ShowUtils.toast("你已被禁言");
            message.remove();
            messageList.remove(message);
            messageList.get(messageList.size() - 1).remove();
            messageList.remove(messageList.size() - 1);
            adapter.notifyDataSetChanged();
            setSpeechState();
        } else {
            // Every list entry with the same unique id is updated, not just the first.
            long id = message.getMsgUniqueId();
            for (com.lanbelio.client.im.model.message.Message msg : messageList) {
                if (msg.getMessage().getMsgUniqueId() == id) {
                    switch (code) {
                        case 80001:
                            msg.setDesc("内容含有敏感词");
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            }

        }
    }

    /**
     * Opens the image picker with multi-select, at most 9 images and no camera tile; the picks
     * come back under IMAGE_STORE.
     */
    @Override
    public void sendImage() {
        MultiImageSelector.create()
                .setDefaultOri(1)
                .showCamera(false)
                .count(9)
                .multi()
                .start(this, IMAGE_STORE);
    }

    /**
     * 调用相机拍照上传
     */
    @Override
    public void sendPhoto() {
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is launched only when an app can handle the capture intent; otherwise the
        // call does nothing.
        if (intent_photo.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            File tempFile = ChatActivity.getOutputFile();
            if (tempFile != null) {
                fileUri = Uri.fromFile(tempFile);
            }
            // EXTRA_OUTPUT makes the camera write to fileUri, which is why onActivityResult reads
            // the file from fileUri instead of the returned Intent.
            intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent_photo, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * 生成拍照输出文件
     */
    public static File getOutputFile() {
        // Builds a file name from the current millisecond count, for example
        // "<millis>_take_tmp.jpeg", inside the capture directory.
        String filename = System.currentTimeMillis() + "_take_tmp.jpeg";
        File dcimPath = getDCIMPath();
        return new File(dcimPath, filename);
    }

    /**
     * Returns the "artchattake" folder under the app cache directory and creates it first if it is
     * missing.
     */
    private static File getDCIMPath() {
        String path = FileUtil.getCacheDir();
        File dcimPath = new File(path, "artchattake");
        if (!dcimPath.exists()) {
            dcimPath.mkdirs();
        }
        return dcimPath;
    }

    /**
     * Sends the typed text. Pending mentions wrap it in the same CustomMessage format onPause uses
     * for drafts, and the mention list is cleared so the next message starts with none.
     */
    @Override
    public void sendText() {
        com.lanbelio.client.im.model.message.Message message = new TextMessage(input.getText());
        if (input.hintUsers != null && input.hintUsers.size() > 0) {
            CustomBean customBean = new CustomBean();
            customBean.msgType = CustomBean.MSG_TYPE_HINT_USER;
            List<String> userids = new ArrayList<>();
            for (ArtUserEntity userEntity : input.hintUsers) {
                userids.add(userEntity.realmGet$id());
            }
            Gson gson = new Gson();
            customBean.snapshot = gson.toJson(userids);
            CustomMessage customMessage = new CustomMessage(customBean.getHintUserFunctionString(), message.getMessage());
            presenter.sendMessage(customMessage.getMessage());
            input.hintUsers.clear();
            input.setText("");
        } else {
            presenter.sendMessage(message.getMessage());
            input.setText("");
        }
    }

    @Override
    public void sendFile() {
    }

    /**
     * Shows the recording overlay, starts recording and hands the recorder to the overlay so it
     * can display the recording state.
     */
    @Override
    public void startSendVoice() {
        voiceSendingView.setVisibility(View.VISIBLE);
        recorder.startRecording();
        voiceSendingView.showRecording(recorder);
    }

    /**
     * The overlay is hidden and the recorder stopped before the file is checked. A missing file,
     * an empty file or a time interval below 1 gives the "too short" toast; a cancelled recording
     * that passes these checks is dropped without a toast.
     */
    @Override
    public void endSendVoice(boolean isCancelRecoder) {
        if (voiceSendingView != null) {
            voiceSendingView.release();
            voiceSendingView.setVisibility(View.GONE);
        }
        recorder.stopRecording();
        File file = new File(recorder.getFilePath());
        if (file.exists()) {
            //时长太短或者size为空的话返回
            if (file.length() <= 0) {
                ShowUtils.toast(R.string.chat_audio_too_short);
            } else if (recorder.getTimeInterval() < 1) {
                ShowUtils.toast(R.string.chat_audio_too_short);
            } else if (!isCancelRecoder) {
                com.lanbelio.client.im.model.message.Message message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
                presenter.sendMessage(message.getMessage());
            }
        } else {
            ShowUtils.toast(R.string.chat_audio_too_short);
        }
    }

    /**
     * Wraps the given video file and sends it.
     */
    @Override
    public void sendVideo(String fileName) {
        com.lanbelio.client.im.model.message.Message message = new VideoMessage(fileName);
        presenter.sendMessage(message.getMessage());
    }

    /**
     * Switches the overlay to its cancel view while recording goes on; endSendVoice decides later
     * whether to discard.
     */
    @Override
    public void cancelSendVoice() {
        voiceSendingView.showCancel();
    }

    /**
     * Switches the overlay back from the cancel view.
     */
    @Override
    public void cancelBackVoice() {
        voiceSendingView.cancelBack();
    }

    @Override
    public void sending() {

    }

    /**
     * Restores a saved draft. The first custom element, if any, rebuilds the pending mentions from
     * its stored user ids, and then the draft's text is put into the input.
     */
    @Override
    public void showDraft(TIMMessageDraft draft) {
        for (TIMElem elem : draft.getElems()) {
            if (elem.getType() == TIMElemType.Custom) {
                try {
                    // Mentions are cleared only when the draft has a custom element, so a draft
                    // without one leaves them untouched.
                    input.hintUsers.clear();
                    TIMCustomElem timCustomElem = (TIMCustomElem) elem;
                    // The custom element's bytes are decoded as UTF-8 JSON; a parse failure is
                    // printed and the draft text is still restored.
                    String str = new String(timCustomElem.getData(), "UTF-8");
                    JSONObject jsonObj = new JSONObject(str);
                    CustomBean customBean = new CustomBean(jsonObj);
                    List<String> userIds = customBean.getHintUserIds();
                    if (userIds != null) {
                        for (String uId : userIds) {
                            // The ids "all", "allTeacher" and "allStudent" become local
                            // placeholder users with fixed display names, since they have no cache
                            // entry.
                            if ("all".equals(uId)) {
                                ArtUserEntity all = new ArtUserEntity();
                                all.realmSet$id("all");
                                all.realmSet$username("所有人");
                                input.hintUsers.add(all);
                            } else if ("allTeacher".equals(uId)) {
                                ArtUserEntity allTeacher = new ArtUserEntity();
                                allTeacher.realmSet$id("allTeacher");
                                allTeacher.realmSet$username("所有老师");
                                input.hintUsers.add(allTeacher);
                            } else if ("allStudent".equals(uId)) {
                                ArtUserEntity allStudent = new ArtUserEntity();
                                allStudent.realmSet$id("allStudent");
                                allStudent.realmSet$username("所有学生");
                                input.hintUsers.add(allStudent);
                            } else {
                                // Real users are looked up through UserCache and added when its
                                // answer arrives.
                                UserCache.getInstance().getUser(uId, new UserCache.OnGetUserListener() {
                                    @Override
                                    public void OnGetGroupMember(List<ArtUserEntity> users) {
                                        ArtUserEntity user = users.get(0);
                                        if (user != null) {
                                            input.hintUsers.add(user);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first custom element is read.
                break;
            }
        }
        input.getDraft(TextMessage.getString(draft.getElems(), mContext));
    }

    /**
     * Sends the face selected in the input as a CustomMessage built from its category, index and
     * name, then clears the selection.
     */
    @Override
    public void sendCustomFace() {
        ChatEmoji customFace = input.getCustomFace();
        CustomMessage customMessage = new CustomMessage(customFace.getFaceCate(), Integer.toString(customFace.getIndex()), customFace.getFaceName());
        presenter.sendMessage(customMessage.getMessage());
        input.clearCustomFace();
    }

    /**
     * A group system message for this conversation's group triggers a fresh mute check; messages
     * for other groups are ignored, and null only refreshes the adapter.
     */
    @Override
    public void showGagState(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            com.lanbelio.client.im.model.message.Message mMessage = MessageFactory.getMessage(message);
            if (mMessage instanceof GroupSystemMessage) {
                TIMGroupSystemElem elem = (TIMGroupSystemElem) ((GroupSystemMessage) mMessage).getElement(TIMGroupSystemElem.class);
                if (elem != null && elem.getGroupId().equals(identify)) {
                    setSpeechState();
                }
            }
        }
    }

    /**
     * Opens the mention picker for this group; its result is handled under HINT_USER_FUNCTION.
     */
    @Override
    public void hintUsersFuntion() {
        HintUserFunctionActivity.start(mContext, identify, HINT_USER_FUNCTION);
    }

    /**
     * Dispatches results by request code; only the RESULT_OK branches act, apart from the mention
     * picker, which also handles cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK && fileUri != null) {
                String path = fileUri.getPath();
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    // Images larger than 10 * 1024 * 1024 = 10,485,760 bytes are rejected; a file
                    // of exactly that size is still sent.
                    if (file.length() > 10 * 1024 * 1024) {
                        ShowUtils.toast(R.string.chat_file_too_large);
                    } else {
                        com.lanbelio.client.im.model.message.Message message = new ImageMessage(path, true);
                        presenter.sendMessage(message.getMessage());
                    }
                } else {
                    ShowUtils.toast(R.string.chat_file_not_exist);
                }
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker returns a serialized list of ImageResult; the cast is unchecked.
                List<ImageResult> paths = (List<ImageResult>) data.getSerializableExtra(MultiImageSelector.EXTRA_RESULT);
                if (paths != null && paths.size() > 0) {
                    for (ImageResult result : paths) {
                        // Every picked image is sent as its own message, carrying its own isOri
                        // flag.
                        sendPic(result.path, result.isOri);
                    }
                }
            }
        } else if (requestCode == CORRECTING_IMAGE_STORE) {// 批改图片的情况
            if (resultCode == RESULT_OK && data != null) {
                // Only the first picked image is used for correction.
                List<ImageResult> paths = (List<ImageResult>) data.getSerializableExtra(MultiImageSelector.EXTRA_RESULT);
                if (paths != null && paths.size() > 0) {
                    String path = paths.get(0).path;
                    showPiGai(path);
                }
            }
        } else if (requestCode == FILE_CODE) {

        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                // The preview screen returns the file to send and whether to send it as the
                // original; the same size and existence checks as sendPic apply.
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("fileName");
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    if (file.length() > 10 * 1024 * 1024) {
                        ShowUtils.toast(R.string.chat_file_too_large);
                    } else {
                        com.lanbelio.client.im.model.message.Message message = new ImageMessage(path, isOri);
                        presenter.sendMessage(message.getMessage());
                    }
                } else {
                    ShowUtils.toast(R.string.chat_file_not_exist);
                }
            }
        } else if (requestCode == CLOSE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == HINT_USER_FUNCTION) {
            if (resultCode == RESULT_OK) {
                ArtUserEntity user = (ArtUserEntity) data.getSerializableExtra("userEntity");
                input.setHintUserName(user, true);
            } else {
                input.setCancleHintUser();
            }
        }
    }

    /**
     * Sends one picked image after checking that it exists, is not empty and is no larger than 10
     * MB.
     */
    private void sendPic(String path, boolean isOri) {
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            if (file.length() > 10 * 1024 * 1024) {
                ShowUtils.toast(R.string.chat_file_too_large);
            } else {
                com.lanbelio.client.im.model.message.Message message = new ImageMessage(path, isOri);
                presenter.sendMessage(message.getMessage());
            }
        } else {
            ShowUtils.toast(R.string.chat_file_not_exist);
        }
    }

    // 批改图片的情况
    private void showPiGai(String path) {
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            if (file.length() > 10 * 1024 * 1024) {
                ShowUtils.toast(R.string.chat_file_too_large);
            }
        } else {
            ShowUtils.toast(R.string.chat_file_not_exist);
        }
    }

    /**
     * Back closes the screen. The info button registers this screen in the task stack again, then
     * opens the user profile for one-to-one chats or the group profile otherwise.
     */
    @OnClick({R.id.back_image, R.id.chat_user_info})
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.chat_user_info:
                MainApplication.getInstance().pushTask(owner);
                if (type == TIMConversationType.C2C) {
                    UserSettingProfileActivity.start(this, identify, 3);
                } else {
                    GroupProfileActivity.start(this, identify);
                }
                break;
        }
    }

    /**
     * Stores the raw touch coordinates so the next popup opens where the user pressed.
     */
    public void onEventMainThread(PopLocation popLocation) {
        if (popLocation != null) {
            popupList.setXy(popLocation.mRawX, popLocation.mRawY);
        }
    }

    /**
     * Refreshes the rows once a chat image has finished loading.
     */
    public void onEventMainThread(FlagEvent event) {
        if (event != null && "chat_image_load_success".equals(event.flag)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resends a failed message: the old row is removed, the same TIMMessage is sent again (success
     * adds it back through onSendMessageSuccess), and the media list is rebuilt.
     */
    public void onEventMainThread(ChatAgainSend event) {
        if (event != null && event.message != null) {
            messageList.remove(event.message);
            presenter.sendMessage(event.message.getMessage());
            initLocalMessage();
        }
    }

    /**
     * Handles network status events; only NET_CHECK is acted on.
     */
    public void onEventMainThread(EventBusMsg event) {
        if (event != null) {
            switch (event.getType()) {
                case NET_CHECK:
                    Bundle bundle = event.getBundle();
                    // Bundle type 0 starts a fresh mute check.
                    if (bundle.getInt("type") == 0) {
                        Log.i("netstate", "网络已连接");
                        setSpeechState();
                    } else if (1 == bundle.getInt("type")) {
                        Log.i("netstate", "网络已断开");
                        if (type == TIMConversationType.Group) {//群聊
                            forbiddenStateBean = forbiddenStateDB.queryByIdentify(identify);
                            if (forbiddenStateBean != null) {//有记录
                                if (forbiddenStateBean.getStatus() == 0) {
                                    if (input != null)
                                        //不禁言
                                        input.hideGag_info();
                                } else if (1 == forbiddenStateBean.getStatus()) {//禁言
                                    if (input != null)
                                        input.setGag_info(forbiddenStateBean.getTips());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    //收藏消息
    public void collectYes(final com.lanbelio.client.im.model.message.Message message) {
        if (message instanceof CustomMessage) {
            CustomMessage customMessage = (CustomMessage) message;
            addSubscription(CollectRequestUtil.collectYes(customMessage.customBean, new CollectRequestUtil.OnCollectSetSuccessListener() {
                @Override
                public void OnCollectSetSuccess(boolean success) {
                    if (success) {
                        ShowUtils.toast("收藏成功");
                    }
                }
            }));
        } else {
            addSubscription(CollectRequestUtil.collectYes(new BaseBean(message), new CollectRequestUtil.OnCollectSetSuccessListener() {
                @Override
                public void OnCollectSetSuccess(boolean success) {
                    if (success) {
                        ShowUtils.toast("收藏成功");
                    }
                }
            }));
        }
    }


    /**
     * Counts down the remaining mute time once per second through message code 0. For example
     * leftTime 3 ticks to 2 and 1 with a reschedule each time, and at 0 it posts
     * ContactsChangeEvent and hides the banner. The banner text is not updated on each tick.
     */
    private Handler timeHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ignores ticks once the screen has been released or the input panel is gone, which
            // also ends the chain.
            if (owner.get() == null || input == null) {
                return true;
            }
            switch (msg.what) {
                case 0:
                    leftTime--;
                    if (leftTime > 0) {
                        timeHandle.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        EventBus.getDefault().post(new ContactsChangeEvent());
                        input.hideGag_info();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Works out the mute state for group chats only. Fresh group info is fetched and one of three
     * cases is applied: whole group muted, students muted, or an individual mute read from the
     * SDK's self info. The result is stored per group id so it can be shown when offline.
     */
    private void setSpeechState() {
        if (type == TIMConversationType.Group) {//群聊
            Subscription subscription = Api.getInstance().getGroupInfo(identify)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GroupInfoResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // When the request fails the stored record decides; with no record the
                            // banner is hidden.
                            forbiddenStateBean = forbiddenStateDB.queryByIdentify(identify);
                            if (forbiddenStateBean != null) {//有记录
                                if (forbiddenStateBean.getStatus() == 0) {
                                    if (input != null)
                                        //不禁言
                                        input.hideGag_info();
                                } else if (1 == forbiddenStateBean.getStatus()) {//禁言
                                    if (input != null)
                                        input.setGag_info(forbiddenStateBean.getTips());
                                }
                            } else {
                                if (input != null)
                                    //不禁言
                                    input.hideGag_info();
                            }
                        }

                        @Override
                        public void onNext(GroupInfoResult result) {
                            // A new record starts out keyed to this group when none is stored.
                            forbiddenStateBean = forbiddenStateDB.queryByIdentify(identify);
                            if (forbiddenStateBean == null) {//无记录
                                forbiddenStateBean = new ForbiddenStateBean();
                                forbiddenStateBean.setIdentify(identify);
                            }
                            if (result.status == 0) {
                                ArtGroupEntity group = result.group;
                                // A returned group refreshes the group cache and posts a contacts
                                // refresh before any mute rule is applied.
                                if (group != null) {
                                    //保存返回的最新的群信息
                                    GroupInfoCache.getInstance().updateSingleGroupInfo(result.group);
                                    //发送刷新联系人消息
                                    EventBus.getDefault().post(new ContactsChangeEvent());

                                    // The whole group is muted for everyone at first, with a
                                    // different text for managing teachers. The record is then
                                    // saved below with status 1, and the self-info callback runs
                                    // after that save, so when it finds the group owner it clears
                                    // the mute and saves again.
                                    if ("1".equals(group.realmGet$forbid_all()))//全体禁言
                                    {
                                        //这是老师
                                        if (GlobalConstants.isMangerTeacher()) {
                                            forbiddenStateBean.setStatus(1);
                                            forbiddenStateBean.setTips("禁言中");
                                            if (input != null)
                                                input.setGag_info("禁言中");
                                        } else {
                                            forbiddenStateBean.setStatus(1);
                                            forbiddenStateBean.setTips("全员禁言中");
                                            if (input != null)
                                                input.setGag_info("全员禁言中");
                                        }
                                        //判断自己是不是圈主
                                        TIMGroupManager.getInstance().getSelfInfo(identify, new TIMValueCallBack<TIMGroupSelfInfo>() {
                                            @Override
                                            public void onError(int i, String s) {

                                            }

                                            @Override
                                            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                                                //圈主
                                                if (timGroupSelfInfo.getRole() == TIMGroupMemberRoleType.Owner) {
                                                    // The owner is exempt, so this second save
                                                    // overwrites the status 1 stored just before.
                                                    forbiddenStateBean.setStatus(0);
                                                    forbiddenStateBean.setTips("");
                                                    if (input != null)
                                                        input.hideGag_info();
                                                    forbiddenStateDB.insertOrUpdateForbidden(forbiddenStateBean);
                                                }
                                            }
                                        });
                                    } else if ("1".equals(group.realmGet$forbid_stu()))//学生禁言
                                    {
                                        // When students are muted, teachers and managing teachers
                                        // may still speak and everyone else is muted.
                                        if (GlobalConstants.isMangerTeacher() || GlobalConstants.isTeacher()) {
                                            forbiddenStateBean.setStatus(0);
                                            forbiddenStateBean.setTips("");
                                            if (input != null)
                                                input.hideGag_info();
                                        } else {
                                            forbiddenStateBean.setStatus(1);
                                            forbiddenStateBean.setTips("禁言中");
                                            if (input != null)
                                                input.setGag_info("禁言中");
                                        }
                                    } else//单独禁言
                                    {
                                        // An individual mute is read from the SDK asynchronously.
                                        // The save below runs before this answer, so the saves
                                        // inside the callback are the ones that store the final
                                        // result.
                                        TIMGroupManager.getInstance().getSelfInfo(identify, new TIMValueCallBack<TIMGroupSelfInfo>() {
                                            @Override
                                            public void onError(int i, String s) {
                                                // If the self info cannot be read, the user is
                                                // treated as not muted.
                                                forbiddenStateBean.setStatus(0);
                                                forbiddenStateBean.setTips("");
                                                if (input != null)
                                                    input.hideGag_info();
                                                forbiddenStateDB.insertOrUpdateForbidden(forbiddenStateBean);
                                            }

                                            @Override
                                            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                                                // getSilenceSeconds is treated here as an absolute
                                                // time in seconds, so the remaining time is that
                                                // value minus the current second count; a value 600
                                                // seconds ahead gives leftTime 600, and a past value
                                                // gives zero or less.
                                                leftTime = timGroupSelfInfo.getSilenceSeconds() - System.currentTimeMillis() / 1000;
                                                if (leftTime > 0 || imLeftTime > 0) {
                                                    if (input != null && timeHandle != null) {
                                                        // A mute time taken from a group tip replaces the
                                                        // SDK value and is then reset to 0, so it is used
                                                        // only once.
                                                        if (imLeftTime > 0) {
                                                            leftTime = imLeftTime;
                                                            imLeftTime = 0;
                                                        }
                                                        // More than 365 * 24 * 60 * 60 = 31,536,000 seconds
                                                        // is shown as a permanent mute without a time; the
                                                        // countdown still starts.
                                                        if (leftTime > 365 * 24 * 60 * 60) {//禁言一年以上
                                                            forbiddenStateBean.setStatus(1);
                                                            forbiddenStateBean.setTips("永久禁言");
                                                            input.setGag_info("永久禁言");
                                                        } else {
                                                            forbiddenStateBean.setStatus(1);
                                                            // Shorter mutes show the remaining time formatted by
                                                            // DateUtils; the same text goes into both the record
                                                            // and the banner.
                                                            forbiddenStateBean.setTips("禁言中(约" + DateUtils.formatDateTime(leftTime) + "后解禁)");
                                                            input.setGag_info("禁言中(约" + DateUtils.formatDateTime(leftTime) + "后解禁)");
                                                        }
                                                        EventBus.getDefault().post(new ContactsChangeEvent());
                                                        // This starts the one-second countdown in
                                                        // timeHandle. A chain already running is dropped
                                                        // first, so only one decrements the shared leftTime.
                                                        timeHandle.removeMessages(0);
                                                        timeHandle.sendEmptyMessageDelayed(0, 1000);
                                                    }
                                                } else {
                                                    forbiddenStateBean.setStatus(0);
                                                    forbiddenStateBean.setTips("");
                                                    if (input != null)
                                                        input.hideGag_info();
                                                }
                                                // Saves the individual mute result, which replaces
                                                // whatever the save that ran before this callback
                                                // stored.
                                                forbiddenStateDB.insertOrUpdateForbidden(forbiddenStateBean);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A non-zero status from the group request clears the mute.
                                forbiddenStateBean.setStatus(0);
                                forbiddenStateBean.setTips("");
                                if (input != null)
                                    input.hideGag_info();
                            }
                            //根据群id缓存是否禁言
                            forbiddenStateDB.insertOrUpdateForbidden(forbiddenStateBean);
                        }
                    });
            // Kept so onDestroy can cancel the request if it is still running.
            subscriptions.add(subscription);
        }
    }
}
