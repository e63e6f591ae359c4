/*
 * The post id (mid) and uid arrive as extras. load asks for act=detail, saves the returned users
 * to ArtCircleDataDB and passes the post to show, which builds one row with the holder that
 * matches its content. Every change goes through act, which posts a params map to praiseCircle. On
 * success it either reloads the whole post, or for delTopic removes the post locally and closes.
 * cid carries the comment being replied to from commentChange to the send button.
 */
package com.lanbelio.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.CircleDetailResult;
import com.lanbelio.client.api.result.PraiseCircleResult;
import com.lanbelio.client.bean.ActionItem;
import com.lanbelio.client.bean.CircleData;
import com.lanbelio.client.bean.Ext;
import com.lanbelio.client.db.ArtCircleDataDB;
import com.lanbelio.client.ui.adapter.CircleViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.CommentChange;
import com.lanbelio.client.ui.adapter.viewholder.ImageViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.TextViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.URLViewHolder;
import com.lanbelio.client.ui.adapter.viewholder.VideoViewHolder;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.view.CircleCommentInput;
import com.lanbelio.client.view.SnsPopupWindow;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One circle post (from a notice): fetched from the server with its likes and comments, shown as
 * a timeline row; like, forward, comment, reply, delete one's comment or one's post reload it.
 */
public class CircleDetailActivity extends BaseActivity implements CommentChange, CircleViewHolder.Delete {

    @Bind(R.id.detail_container)
    FrameLayout container;
    @Bind(R.id.detail_input)
    CircleCommentInput input;

    private String uid;
    private String mid;
    private CircleData circleData;
    /**
     * Mid of the comment being replied to. It is null for a plain comment, set by commentChange
     * and read when sending.
     */
    private String cid;
    private ArtCircleDataDB artCircleDataDB = new ArtCircleDataDB();

    public static void start(Context context, String uid, String mid) {
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("mid", mid);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.circle_detail_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, "详情", null, null);
        uid = getIntent().getStringExtra("uid");
        mid = getIntent().getStringExtra("mid");
        // The send button is wired once, but it reads cid at click time, so a reply target picked
        // later is still used.
        input.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("act", "pubComment");
                params.put("tid", mid);
                params.put("text", input.getText().toString());
                if (!TextUtils.isEmpty(cid)) {
                    params.put("cid", cid);
                }
                // The field is cleared and the input hidden before the server answers. A failed
                // send leaves the typed text gone.
                input.editText.setText("");
                input.setVisibility(View.GONE);
                act(params);
            }
        });
        // First fetch. Later fetches happen only after a successful change in act.
        load();
    }

    private void load() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "detail");
        params.put("uid", uid);
        params.put("mid", mid);
        addSubscription(Api.getInstance().getCircleDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CircleDetailResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ShowUtils.toast("获取失败请重试");
                    }

                    @Override
                    public void onNext(CircleDetailResult result) {
                        // A post without a topic is reported as deleted, unless the server sends
                        // its own message.
                        if (result.status == 0 && result.detail != null && result.detail.realmGet$topic() != null) {
                            artCircleDataDB.insertOrUpdateUser(result.users);
                            show(result.detail);
                        } else {
                            ShowUtils.toast(TextUtils.isEmpty(result.msg) ? "该动态已删除" : result.msg);
                        }
                    }
                }));
    }

    private void show(final CircleData data) {
        circleData = data;
        // Each load replaces the single row, so a reload after a change never stacks rows.
        container.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.circle_item_layout, container, false);
        Ext ext = data.realmGet$topic().realmGet$ext();
        CircleViewHolder holder;
        // The order of checks picks one layout: a link beats pictures, pictures beat a video, and
        // a post with none of them is plain text. Example: a post with a url and two pictures is
        // shown as a link.
        if (ext != null && ext.realmGet$url() != null) {
            URLViewHolder h = new URLViewHolder(view, this, true);
            h.initView(ext.realmGet$url());
            holder = h;
        } else if (ext != null && ext.realmGet$pic() != null && ext.realmGet$pic().size() > 0) {
            ImageViewHolder h = new ImageViewHolder(view, this, true);
            h.initView(ext.realmGet$pic(), data.realmGet$topic(), 0);
            holder = h;
        } else if (ext != null && ext.realmGet$video() != null) {
            VideoViewHolder h = new VideoViewHolder(view, this, true);
            h.initView(ext.realmGet$video());
            holder = h;
        } else {
            holder = new TextViewHolder(view, this, true);
        }
        holder.initView(data, new SnsPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Menu position 0 sends a like request, 1 forwards the post, and any other
                // position opens the comment input.
                if (position == 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("act", "support");
                    params.put("tid", mid);
                    // The request carries type 1 when the tapped item's title is 赞, and 0 for any
                    // other title.
                    params.put("type", "赞".equals(item.mTitle.toString()) ? "1" : "0");
                    act(params);
                } else if (position == 1) {
                    ForwardActivity.start(CircleDetailActivity.this, data);
                } else {
                    commentChange(0, data, 0, "", 0);
                }
            }
        }, null, this, 0);
        container.addView(view);
    }

    @Override
    public void commentChange(int type, CircleData data, int position, String tuid, int commentP) {
        // Type 2 is a tap on a comment. On the user's own comment (tuid equals
        // GlobalConstants.userid) it deletes that comment by its mid. On anyone else's comment it
        // opens a reply.
        if (type == 2 && GlobalConstants.userid.equals(tuid)) {
            Map<String, String> params = new HashMap<>();
            params.put("act", "delComment");
            params.put("mid", data.realmGet$comment().get(commentP).realmGet$mid());
            act(params);
        } else if (type == 0 || type == 2) {
            // A reply keeps the tapped comment's mid in cid. A new comment clears cid, so the send
            // button leaves it out.
            cid = type == 2 ? data.realmGet$comment().get(commentP).realmGet$mid() : null;
            input.editText.setHint(type == 2 ? "回复" : "评论");
            input.setVisibility(View.VISIBLE);
            input.editText.requestFocus();
        } else {
            // Any other type just closes the input.
            input.setVisibility(View.GONE);
        }
    }

    @Override
    public void delete(int circleP, CircleData data, int commentPo) {
        Map<String, String> params = new HashMap<>();
        // The positions passed in are not used. The post deleted is the one this page shows (mid).
        params.put("act", "delTopic");
        params.put("mid", mid);
        act(params);
    }

    /**
     * Sends one change of the post; success reloads it (or closes the page for a deleted post).
     */
    private void act(final Map<String, String> params) {
        // Every kind of change uses this one call. The "act" entry in params selects the action.
        Observable<PraiseCircleResult> call = Api.getInstance().praiseCircle(params);
        addSubscription(call.subscribeOn(Schedulers.io())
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
                    public void onNext(PraiseCircleResult result) {
                        // A nonzero status, a fri_right of 4 or a non-empty closeUrl all count as
                        // failure. The page then only shows a message and nothing is reloaded.
                        if (result.status != 0 || result.fri_right == 4 || !TextUtils.isEmpty(result.closeUrl)) {
                            ShowUtils.toast(TextUtils.isEmpty(result.msg) ? "失败请重试" : result.msg);
                        } else if ("delTopic".equals(params.get("act"))) {
                            // The post is removed from the local database before the page closes.
                            artCircleDataDB.deleteByMid(mid);
                            finish();
                        } else {
                            // Any other success refetches the whole post, so the likes and
                            // comments shown come from the server.
                            load();
                        }
                    }
                }));
    }
}
