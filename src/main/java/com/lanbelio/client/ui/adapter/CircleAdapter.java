/*
 * Feeds a RecyclerView with one header row at adapter position 0, followed by every entry of
 * circleDatas, so adapter position p maps to data index p - 1 everywhere except the header. Each
 * entry's row type comes from its topic's ext data (link, pictures, video or plain text), and the
 * matching holder subclass fills in the type-specific part after the shared CircleViewHolder
 * setup. Header state (an unread notice and its count) is loaded from artCircleCustomDB at
 * construction and replaced by push. Like, delete, pin and push updates change the in-memory list,
 * write it through artCircleDataDB, and redraw the whole list with notifyDataSetChanged.
 */
package com.lanbelio.client.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.PraiseCircleResult;
import com.lanbelio.client.bean.ActionItem;
import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.bean.CircleData;
import com.lanbelio.client.bean.Comment;
import com.lanbelio.client.db.ArtCircleCustomDB;
import com.lanbelio.client.db.ArtCircleDataDB;
import com.lanbelio.client.ui.activity.ForwardActivity;
import com.lanbelio.client.ui.adapter.viewholder.CommentChange;
import com.lanbelio.client.ui.adapter.viewholder.HeaderViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.ImageViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.TextViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.URLViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.VideoViewHolder;
import com.lanbelio.client.util.Dimensions;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.util.TCAgentPointCountUtil;
import com.lanbelio.client.view.SnsPopupWindow;
import com.lanbelio.client.view.TopPopupWindow;
import com.lanbelio.client.widget.AlertDialog;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 朋友圈列表适配器
 */
public class CircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CircleViewHolder.Delete, CircleViewHolder.Refresh {

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; TYPE_HEAD belongs only to adapter position 0.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_URL = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_TEXT = 4;

    /**
     * Backing list in data order, with no header placeholder, so its index is the adapter position
     * minus one. Entries added through addData, setList and addList have a non-null topic, which
     * getItemViewType and onBindViewHolder read without checks.
     */
    List<CircleData> circleDatas = new ArrayList<>();
    ArtCircleCustomDB artCircleCustomDB = new ArtCircleCustomDB();
    /**
     * Field initializers run before the constructor body, so both header values come from
     * artCircleCustomDB as soon as the adapter is built. push later overwrites both, and
     * onBindViewHolder passes them to the header through initPush.
     */
    CircleCustom circleCustom = artCircleCustomDB.fetchAllNoReadFrist() ;
    int count = artCircleCustomDB.fetchAllNoReadCount() ;

    /**
     * Write-through store: each change this adapter makes to an entry's comments, supports or
     * order is saved here.
     */
    ArtCircleDataDB artCircleDataDB = new ArtCircleDataDB();
    Context context;
    CommentChange commentchange;
    String userid;
    /**
     * Pixel width of 54 dp, computed once in the constructor and handed to ImageViewHolder on each
     * bind.
     */
    int right;

    /**
     * Registers the receiver for pin and unpin choices made in a row's top popup; while it is
     * unset, those choices are ignored.
     */
    public void setMsgTopListener(MsgTopListener msgTopListener) {
        this.msgTopListener = msgTopListener;
    }

    private MsgTopListener msgTopListener;

    /**
     * Only keeps references; no list data is loaded here beyond the header fields. When userid
     * equals GlobalConstants.userid, GlobalConstants.usercover is set from GlobalConstants.cover
     * before any row is bound.
     */
    public CircleAdapter(Context context, String userid, CommentChange commentChange) {
        this.context = context;
        this.userid = userid;
        this.commentchange = commentChange;
        this.right = Dimensions.dip2px(context, 54);
        if (GlobalConstants.userid.equals(this.userid)) {
             GlobalConstants.usercover = GlobalConstants.cover;
        }
    }

    /**
     * position is a data index, so 0 puts the entry just below the header. An entry whose topic is
     * null is dropped with no refresh, because every bind and view-type lookup reads the topic.
     */
    public void addData(int position, CircleData circleData) {
        if (circleDatas == null) {
            circleDatas = new ArrayList<>();
        }
        //加入数据判断，非空
        if (circleData.realmGet$topic() != null) {
            circleDatas.add(position, circleData);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list: the old entries are cleared first, then only entries with a
     * non-null topic are copied. Passing null or an empty list leaves just the header row. The
     * refresh runs in every case.
     */
    public void setList(List<CircleData> circledata) {
        circleDatas.clear();
        if (circleDatas != null) {
            //需判断非空
            if (circledata != null && circledata.size() > 0) {
                for (CircleData circle : circledata) {
                    //加入数据判断，非空
                    if (circle.realmGet$topic() != null) {
                        circleDatas.add(circle);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the current last entry and skips any entry without a topic. A null or empty
     * argument changes nothing and triggers no refresh.
     */
    public void addList(List<CircleData> circledata) {
        if (circleDatas == null) {
            circleDatas = new ArrayList<>();
        }
        //需判断非空
        if (circledata != null && circledata.size() > 0) {
            for (CircleData circle : circledata) {
                //加入数据判断，非空
                if (circle.realmGet$topic() != null) {
                    circleDatas.add(circle);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts the given entries as one block before all current ones, keeping their order, and
     * then refreshes. No topic check is made here, so callers must pass entries whose topic is
     * set.
     */
    public void addfrontList(List<CircleData> circledata) {
        if (circleDatas == null) {
            circleDatas = new ArrayList<>();
        }
        if (circledata != null) {
            circleDatas.addAll(0, circledata);
            notifyDataSetChanged();
        }
    }

    /**
     * Applies one incoming notice. Both header fields are replaced first, so the header count
     * updates even when no entry matches. The loop finds the first entry whose topic mid equals
     * the notice's tid and stops after it. The tag then decides the change: COMMENT_PUB and
     * SUPPORT_PUB add an entry built from the notice, and COMMENT_DEL removes the comment with the
     * notice's mid.
     */
    public void push(CircleCustom circleCustom, int countCicle) {
        this.circleCustom = circleCustom ;
        this.count = countCicle ;

        if (circleDatas != null && circleCustom != null ) {
            for ( int index = 0; index < circleDatas.size(); index++ ) {
                CircleData circleData = circleDatas.get( index ) ;
                if (circleData.realmGet$topic().realmGet$mid().equals(circleCustom.realmGet$tid())) {
                    if (circleCustom.realmGet$tag().equals( "COMMENT_PUB")) {
                        // A topic with no comments yet gets an empty list so that the new comment
                        // can be added.
                        if (circleData.realmGet$comment() == null) {
                            circleData.realmSet$comment (new RealmList<Comment>());
                        }
                        // De-duplicates by notice mid, so a notice delivered twice adds its
                        // comment only once; each add is saved right away.
                        boolean have = false ;
                        if (circleData.realmGet$comment().size() > 0) {
                            for (Comment comment : circleData.realmGet$comment()) {
                                if (comment.realmGet$mid().equals(  circleCustom.realmGet$mid())) {
                                    have = true ;
                                    break ;
                                }
                            }
                        }
                        if( !have) {
                            Comment comment = new Comment() ;
                            comment.realmSet$text (circleCustom.realmGet$text());
                            comment.realmSet$uid (circleCustom.realmGet$uid());
                            comment.realmSet$tid (circleCustom.realmGet$tid());
                            comment.realmSet$mid (circleCustom.realmGet$mid());
                            comment.realmSet$tuid (circleCustom.realmGet$tuid());
                            comment.realmSet$puid (circleCustom.realmGet$puid());
                            comment.realmSet$create_at (circleCustom.realmGet$create_at());

                            circleData.realmGet$comment().add(comment);
                            artCircleDataDB.insertOrUpdate(circleData );
                       }
                    }
                    // Same pattern as COMMENT_PUB but for the support list; the copied fields
                    // leave out text and puid.
                    if (circleCustom.realmGet$tag().equals("SUPPORT_PUB")) {
                        if (circleData.realmGet$support() == null) {
                            circleData.realmSet$support (new RealmList<Comment>());
                        }
                        boolean have = false ;
                        if (circleData.realmGet$support().size() > 0) {
                            for (Comment comment : circleData.realmGet$support()) {
                                if (comment.realmGet$mid().equals(circleCustom.realmGet$mid())) {
                                    have = true ;
                                    break ;
                                }
                            }
                        }
                        if( !have) {
                            Comment comment = new Comment() ;
                            comment.realmSet$uid (circleCustom.realmGet$uid());
                            comment.realmSet$tid (circleCustom.realmGet$tid());
                            comment.realmSet$mid (circleCustom.realmGet$mid());
                            comment.realmSet$tuid (circleCustom.realmGet$tuid());
                            comment.realmSet$create_at (circleCustom.realmGet$create_at());

                            circleData.realmGet$support().add(comment);
                            artCircleDataDB.insertOrUpdate(circleData );
                        }

                    }
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is not advanced again after the list changes.
                    if (circleCustom.realmGet$tag().equals("COMMENT_DEL")) {
                        if (circleData.realmGet$comment() != null) {
                            for (Comment comment : circleData.realmGet$comment()) {
                                if (comment.realmGet$mid().equals(circleCustom.realmGet$mid())) {
                                    circleData.realmGet$comment().remove(comment) ;
                                    artCircleDataDB.insertOrUpdate(circleData);
                                    break ;
                                }                            }
                        }
                    }
                    break ;
                }
            }
        }
        // Runs in every case, including a null notice, so the header row picks up the new count.
        notifyDataSetChanged();
    }

    /**
     * Returns the create_at of the top entry, or 0 when there are none. For example, entries
     * created at 500 and then 300 give 500 here and 300 from getEnd.
     */
    public long getFrist() {
        if (circleDatas != null) {
            if (circleDatas.size() != 0) {
                return circleDatas.get(0).realmGet$topic().realmGet$create_at();
            }
            return 0;
        }
        return 0;
    }

    public long getEnd() {
        if (circleDatas != null) {
            if (circleDatas.size() != 0) {
                return circleDatas.get(circleDatas.size() - 1).realmGet$topic().realmGet$create_at();
            }
            return 0;
        }
        return 0;
    }

    /**
     * Takes a data index, not an adapter position; pass the adapter position minus one.
     */
    public String getcircleid(int position) {
        return circleDatas.get(position).realmGet$topic().realmGet$mid();
    }

    /**
     * Position 0 is always the header. For later rows, entry position - 1 is checked in this
     * order: a url wins over pictures, and pictures win over video, so a topic with both a url and
     * pictures shows as a link. An ext with none of these, or no ext at all, gives TYPE_TEXT. For
     * example, position 3 reads entry 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {//第0个位置
            return TYPE_HEAD;
        } else {
            //因为多了一个HEAD
            CircleData circleData = circleDatas.get(position - 1);
            if (circleData.realmGet$topic().realmGet$ext() != null) {
                if (circleData.realmGet$topic().realmGet$ext() != null && circleData.realmGet$topic().realmGet$ext().realmGet$url() != null) {//有url
                    return TYPE_URL;
                } else if (circleData.realmGet$topic().realmGet$ext().realmGet$pic() != null && circleData.realmGet$topic().realmGet$ext().realmGet$pic().size() > 0) {//有图片
                    return TYPE_IMAGE;
                } else if (circleData.realmGet$topic().realmGet$ext() != null && circleData.realmGet$topic().realmGet$ext().realmGet$video() != null) {//有视频
                    return TYPE_VIDEO;
                }
            }
            return TYPE_TEXT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEAD) {//绑定头部
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_head_layout, parent, false);
            holder = new HeaderViewHolder(view, userid, commentchange);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_item_layout, parent, false);
            if (viewType == TYPE_IMAGE) {//图片
                holder = new ImageViewHolder(view, commentchange, false);
            } else if (viewType == TYPE_URL) {//链接
                holder = new URLViewHolder(view, commentchange, false);
            } else if (viewType == TYPE_VIDEO) {//视频
                holder = new VideoViewHolder(view, commentchange, false);
            } else {//文字
                holder = new TextViewHolder(view, commentchange, false);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEAD) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.initView(userid);
                headerViewHolder.initPush(circleCustom, count) ;
            }
        } else {
            CircleViewHolder circleviewholder = (CircleViewHolder) holder;
            circleviewholder.refresh = this;
            circleviewholder.initView(circleDatas.get(position - 1),
                    new PopupItemClickListener(position - 1, circleDatas.get(position - 1)),
                    new TopPopItemClickListener(position - 1, circleDatas.get(position - 1)),
                    this, position - 1);
            // The switch uses the type stored in the holder, and the instanceof checks keep a
            // mismatched holder from being filled with the wrong data. Text rows need nothing
            // beyond the shared setup.
            switch (circleviewholder.viewType) {
                case TYPE_URL:
                    if (holder instanceof URLViewHolder) {
                        URLViewHolder urlviewholder = (URLViewHolder) holder;
                        urlviewholder.initView(circleDatas.get(position - 1).realmGet$topic().realmGet$ext().realmGet$url());
                    }
                    break;
                case TYPE_IMAGE:
                    if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageviewholder = (ImageViewHolder) holder;
                        imageviewholder.initView(circleDatas.get(position - 1).realmGet$topic().realmGet$ext().realmGet$pic(), circleDatas.get(position - 1).realmGet$topic(), right);
                    }
                    break;
                case TYPE_VIDEO:
                    if (holder instanceof VideoViewHolder) {
                        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                        videoViewHolder.initView(circleDatas.get(position - 1).realmGet$topic().realmGet$ext().realmGet$video());
                    }
                    break;
                case TYPE_TEXT:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the entry count, for the header, so an empty or null list still shows the
        // header.
        return circleDatas == null ? 1 : circleDatas.size() + 1;
    }

    @Override
    public void delete(final int circleP, final CircleData circleData, int commentP) {
        new AlertDialog(context).builder()
                .setMsg("确定删除吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCircle(circleData, circleP);
                    }
                }).show();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Handles the three actions of a row's popup menu for the entry it was built with.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        //位置
        private int mCirclePosition;
        /**
         * Time of the last accepted like tap. It starts at 0, so the first tap passes. Because a
         * new listener is made on each bind, this value restarts whenever the row is rebound.
         */
        private long mLasttime = 0;
        private CircleData circleData;

        public PopupItemClickListener(int circlePosition, CircleData circleData) {
            mCirclePosition = circlePosition;
            this.circleData = circleData;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0://赞文字的部分
                    // Drops a like tap that comes within 700 ms of the last accepted one. For
                    // example, taps at 1000 and 1500 ms send one request, since 1500 - 1000 = 500
                    // is under 700.
                    if ((System.currentTimeMillis() - mLasttime) < 700) {
                        return;
                    }
                    mLasttime = System.currentTimeMillis();
                    // The menu title decides the direction: "赞" sends type 1 (like), and any other
                    // title sends type 0 (cancel).
                    if ("赞".equals(actionitem.mTitle.toString())) {
                        praiseCircle("1");
                    } else {
                        praiseCircle("0");
                    }
                    break;
                case 1://转发
                    //统计
                    TCAgentPointCountUtil.count("pyq_zhuanfa");
                    ForwardActivity.start(context, circleData);
                    break;

                case 2://评论
                    // Opens comment input for this entry, passing its data index.
                    commentchange.commentChange(0, circleData, mCirclePosition, "", 0);
                    break;
            }
        }

        /**
         * 点赞的操作
         *
         * @param type 1代表赞，0代表取消赞
         */
        private void praiseCircle(final String type) {
            // Like and cancel both use the same act=support request keyed by topic mid. update=1
            // is added only when meSupport reports that the user has not liked yet. Results arrive
            // on the main thread, so the list and views are changed there.
            Map<String, String> params = new HashMap<>();

            params.put("act", "support");
            params.put("tid", circleData.realmGet$topic().realmGet$mid());
            params.put("type", type);
            //未赞时增加update参数
            if (!circleData.meSupport()) {
                params.put("update", "1");
            }
            Api.getInstance().praiseCircle(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PraiseCircleResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ShowUtils.toast("失败请重试");
                        }

                        @Override
                        public void onNext(PraiseCircleResult collectResult) {
                            // Status 0 with fri_right 4 or any non-empty closeUrl means the user
                            // is barred. A dialog then shows the server's msg or, when that is
                            // empty, a notice built from the user name and app name, and the list
                            // is left unchanged. Otherwise supStatus 0 means the like was removed,
                            // and anything else means it was added.
                            if (collectResult.status == 0) {
                                if(collectResult.fri_right == 4 || !TextUtils.isEmpty(collectResult.closeUrl)){
                                    StringBuilder stringBuilder = new StringBuilder(GlobalConstants.userName);
                                    stringBuilder.append("您好，由于违反了").append(context.getResources().getString(R.string.app_name)).append("朋友圈的行为规范规则，当前已被禁止发表朋友圈，如有异议请联系班主任，沟通申诉，申请开启");
                                    new AlertDialog(context).builder()
                                            .setMsg( TextUtils.isEmpty(collectResult.msg) ? stringBuilder.toString() : collectResult.msg ).show();
                                }else if (collectResult.supStatus == 0) {
                                    //取消赞 找到用户的赞然后删掉，更新数据库，刷新列表
                                    if(circleData.realmGet$support() == null) return ;
                                    // Removes only the first support entry whose uid matches the
                                    // current user, then saves the whole list and refreshes. The
                                    // break also ends iteration right after the removal.
                                    for (Comment c : circleData.realmGet$support()) {
                                        if (String.valueOf(c.realmGet$uid()).equals(GlobalConstants.userid)) {
                                            circleData.realmGet$support().remove(c);
                                            artCircleDataDB.insertOrUpdate(circleDatas);
                                            notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                } else {
                                    // First looks for the user's like in the local support list;
                                    // if it is already there, nothing is saved or redrawn.
                                    boolean have = false ;
                                    if(circleData.realmGet$support() != null) {
                                        for (Comment c : circleData.realmGet$support()) {
                                            if (String.valueOf(c.realmGet$uid()).equals(GlobalConstants.userid)) {
                                                have = true ;
                                                break ;
                                            }
                                        }
                                    }
                                    if( ! have) {
                                        Comment c = new Comment();
                                        c.realmSet$uid(Long.valueOf(GlobalConstants.userid));
                                        c.realmSet$mid (circleData.realmGet$topic().realmGet$mid());
                                        // When the server returns detail, its comment and support
                                        // lists replace the local ones first. The user's own
                                        // support entry is then appended only if the list does
                                        // not already hold it.
                                        if (collectResult.detail != null) {
                                            circleData.realmSet$comment( collectResult.detail.realmGet$comment() );
                                            circleData.realmSet$support( collectResult.detail.realmGet$support() );
                                        }
                                        // An empty list is made when neither the local nor the
                                        // server data supplied one.
                                        if(circleData.realmGet$support() == null) circleData.realmSet$support (new RealmList<Comment>());

                                        // Checks again after the server lists may have replaced
                                        // the local ones, so the user's entry is not added twice.
                                        for (Comment s : circleData.realmGet$support()) {
                                            have |= String.valueOf(s.realmGet$uid()).equals(GlobalConstants.userid);
                                        }
                                        if (!have) circleData.realmGet$support().add(c);
                                        // The whole list is saved, together with the users
                                        // returned by the server.
                                        artCircleDataDB.insertOrUpdate(circleDatas);
                                        artCircleDataDB.insertOrUpdateUser(collectResult.users);
                                        notifyDataSetChanged();
                                    }
                                }
                            } else if(collectResult.fri_right == 4){
                                StringBuilder stringBuilder = new StringBuilder(GlobalConstants.userName);
                                stringBuilder.append("您好，由于违反了").append(context.getResources().getString(R.string.app_name)).append("朋友圈的行为规范规则，当前已被禁止发表朋友圈，如有异议请联系班主任，沟通申诉，申请开启");
                                new AlertDialog(context).builder()
                                        .setMsg( TextUtils.isEmpty(collectResult.msg) ? stringBuilder.toString() : collectResult.msg ).show();
                            } else {
                                ShowUtils.toast(TextUtils.isEmpty(collectResult.msg) ? "失败请重试" : collectResult.msg);
                            }
                        }
                    });
        }
    }

    /**
     * Pins an entry: sets is_top to 1, removes the entry with the same topic mid from the list,
     * then rebuilds the list with the pinned entry first and the rest after it in their order.
     * setList redraws the list, and the new order is saved. A null or topic-less argument, or an
     * empty list, returns without change, and any exception is printed rather than thrown.
     */
    public void hanldeTop(CircleData circleData) {
        try {
            List<CircleData> tops = new ArrayList<>();
            if (circleDatas == null || circleDatas.isEmpty() || circleData == null || circleData.realmGet$topic() == null) return;
            circleData.realmGet$topic().realmSet$is_top(1);
            for (Iterator<CircleData> iterator = circleDatas.iterator(); iterator.hasNext(); ) {
                CircleData c = iterator.next();
                if (c == null || !circleData.realmGet$topic().realmGet$mid().equals(c.realmGet$topic().realmGet$mid())) {
                    continue;
                }
                tops.add(0, circleData);
                iterator.remove();
            }
            tops.addAll(1, circleDatas);
            setList(tops);
            artCircleDataDB.insertOrUpdate(tops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new entry without moving pinned ones. If the list is empty or its first entry is
     * not pinned, the entry goes first. Otherwise it goes before the first unpinned entry, or at
     * the end when all entries are pinned; for example, is_top flags 1, 1, 0, 0 give position 2. A
     * null entry or one without a topic is ignored.
     */
    public void addNewFriend( CircleData circleData) {
        try {
            if( circleDatas == null) circleDatas = new ArrayList<>() ;
            if (circleData == null || circleData.realmGet$topic() == null) return;
            if (circleDatas.isEmpty() || circleDatas.get(0).realmGet$topic().realmGet$is_top()==0) {
                circleDatas.add(0, circleData);
                notifyDataSetChanged();
                return;
            }
            // 插在置顶消息之后
            int position = circleDatas.size();
            for (int i = 0; i < circleDatas.size(); i++) {
                CircleData c = circleDatas.get(i);
                if (c.realmGet$topic().realmGet$is_top() == 0) {
                    position = i;
                    break;
                }
            }
            circleDatas.add(position, circleData);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes a pin or unpin choice for its entry on to msgTopListener; this class makes no change
     * to the list itself.
     */
    private class TopPopItemClickListener implements TopPopupWindow.OnTopItemClickListener {

        //位置
        private int mCirclePosition;
        private long mLasttime = 0;
        private CircleData circleData;

        public TopPopItemClickListener(int circlePosition, CircleData circleData) {
            mCirclePosition = circlePosition;
            this.circleData = circleData;
        }

        @Override
        public void onItemClick(boolean isTop) {
            if (circleData != null) {
                if (msgTopListener != null) {
                    msgTopListener.doTop(circleData, isTop);
                }
            } else {
                // Shown when the row was bound with no entry.
                ShowUtils.toast("该条消息不存在，不能置顶");
            }
        }
    }

    /**
     * Sends an act=delTopic request with the topic mid through the same praiseCircle call that
     * likes use. On status 0 with a closeUrl, the user sees the barred dialog and nothing is
     * deleted; otherwise the topic is removed from the store and from the list. A non-zero status
     * or a network error shows a toast and keeps the entry.
     */
    private void deleteCircle(final CircleData circleData, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "delTopic");
        params.put("mid", circleData.realmGet$topic().realmGet$mid());
        Api.getInstance().praiseCircle(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PraiseCircleResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ShowUtils.toast("失败请重试");
                    }

                    @Override
                    public void onNext(PraiseCircleResult collectResult) {
                        if (collectResult.status == 0) {
                            if(!TextUtils.isEmpty(collectResult.closeUrl)){
                                StringBuilder stringBuilder = new StringBuilder(GlobalConstants.userName);
                                stringBuilder.append("您好，由于违反了").append(context.getResources().getString(R.string.app_name)).append("朋友圈的行为规范规则，当前已被禁止发表朋友圈，如有异议请联系班主任，沟通申诉，申请开启");
                                new AlertDialog(context).builder()
                                        .setMsg( TextUtils.isEmpty(collectResult.msg) ? stringBuilder.toString() : collectResult.msg ).show();
                            } else {
                                // The topic itself is deleted, not the one now at position, since
                                // the list may have moved between the dialog and the reply.
                                artCircleDataDB.deleteByMid(circleData.realmGet$topic().realmGet$mid());
                                circleDatas.remove(circleData);
                                notifyDataSetChanged();
                            }
                        } else {
                            ShowUtils.toast(TextUtils.isEmpty(collectResult.msg) ? "失败请重试" : collectResult.msg);
                        }
                    }
                });
    }

    /**
     * Implemented by whoever calls setMsgTopListener, to carry out pinning; isTop tells whether
     * the user chose to pin or to unpin.
     */
    public interface MsgTopListener {
        public void doTop(CircleData circleData, boolean isTop);
    }
}
