/*
 * Binds one feed post, a CircleData record, into a reusable RecyclerView row. The constructor lets
 * a subclass build the media area through initSubView, looks up the shared header and footer
 * views, and sets up the pin row when isMy is false. initView is then called on each bind: it
 * fills the author header from UserCache or the local ArtCircleDataDB, then the text, time,
 * source, delete button, action popup, pin popup, praise list and comment list. Events go back to
 * the owner through the Refresh, Delete and CommentChange callbacks. showComment, showClickComment
 * and refresh are read inside initView, so they must be set before it runs.
 */
package com.lanbelio.client.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleData;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.db.ArtCircleDataDB;
import com.lanbelio.client.im.emoj.FaceConversionUtil;
import com.lanbelio.client.im.helper.UserCache;
import com.lanbelio.client.im.utils.TimeUtil;
import com.lanbelio.client.ui.activity.CircleDetailActivity;
import com.lanbelio.client.ui.activity.WebActivity;
import com.lanbelio.client.ui.adapter.viewholder.CommentChange;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.view.CommentListView;
import com.lanbelio.client.view.ExpandTextView;
import com.lanbelio.client.view.PraiseListView;
import com.lanbelio.client.view.SnsPopupWindow;
import com.lanbelio.client.view.TopPopupWindow;

/**
 * Abstract because the media area differs per viewType: each subclass implements initSubView to
 * fill the ViewStub, while this class binds everything else.
 */
public abstract class CircleViewHolder extends RecyclerView.ViewHolder {


    /**
     * Row kinds passed as viewType; TYPE_TEXT hides the stub, and every other value is handed to
     * initSubView.
     */
    public static final int TYPE_URL = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_TEXT = 4;

    public int viewType;
    public ImageView leaveSchoolIcon;
    public ImageView headIv;
    public ImageView roleIv;
    public ImageView activateIv;
    public TextView nameTv;
    public TextView gradeTv;
    public TextView cityTv;
    public TextView choolTv;
    public ExpandTextView contentTv;
    public TextView timeTv;
    public ImageView snsBtn;
    public TextView fromTv;
    public TextView deleteBtn;
    public View detailcomment;
    public View digLine;
    public PraiseListView praiseListView;
    public CommentListView commentList;
    public LinearLayout digCommentBody;
    /**
     * user is the clickable header that opens the profile page; comment_p is null-checked in
     * initView, so a layout may omit it.
     */
    public View user, comment_p;

    /**
     * When false, initView hides digCommentBody and leaves the praise and comment lists untouched.
     */
    public boolean showComment = true;
    /**
     * When true, initView uses the snsBtn action popup; when false, it shows the detailcomment
     * link to the detail screen instead.
     */
    public boolean showClickComment = true;


    /**
     * Both popups are created once per holder and reused across binds, so initView rewrites their
     * state on every bind.
     */
    public SnsPopupWindow snsPopupWindow;
    public TopPopupWindow topPopupWindow;
    /**
     * These three views are looked up only when isMy is false and stay null otherwise, which is
     * why initView touches them only inside its !isMy branch.
     */
    private LinearLayout toTopL;
    private TextView toTopText;
    private ImageView topArrow;
    private CommentChange commentChange;
    /**
     * Public and set by the owner; initView null-checks it before calling refresh() after an
     * expand toggle.
     */
    public Refresh refresh;

    private boolean isMy = true;

    /**
     * isMy decides whether the pin row is set up; commentChange receives comment clicks from
     * initView.
     */
    public CircleViewHolder(View itemView, int viewType,  CommentChange commentChange, boolean isMy) {
        super(itemView);
        this.isMy=isMy;
        this.viewType = viewType;
        this.commentChange = commentChange;
        // initSubView runs from this constructor, before any subclass field initializers run, so a
        // subclass must not rely on its own initialized fields inside initSubView.
        ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.viewStub);
        if (viewType == TYPE_TEXT) {
            viewStub.setVisibility(View.GONE);
        } else {
            initSubView(viewType, viewStub);
        }
        leaveSchoolIcon = (ImageView) itemView.findViewById(R.id.leaveSchoolIcon);
        headIv = (ImageView) itemView.findViewById(R.id.contact_user_icon_iv);
        roleIv = (ImageView) itemView.findViewById(R.id.contact_role_iv);
        activateIv = (ImageView) itemView.findViewById(R.id.contact_right_iv);
        nameTv = (TextView) itemView.findViewById(R.id.contact_user_name_tv);
        gradeTv = (TextView) itemView.findViewById(R.id.contact_user_grade);
        cityTv = (TextView) itemView.findViewById(R.id.contact_user_city);
        choolTv= (TextView) itemView.findViewById(R.id.contact_user_chool);
        digLine = itemView.findViewById(R.id.comment_line);
        contentTv = (ExpandTextView) itemView.findViewById(R.id.content);
        timeTv = (TextView) itemView.findViewById(R.id.timeTv);
        fromTv = (TextView) itemView.findViewById(R.id.from);
        deleteBtn = (TextView) itemView.findViewById(R.id.deleteBtn);
        snsBtn = (ImageView) itemView.findViewById(R.id.snsBtn);
        praiseListView = (PraiseListView) itemView.findViewById(R.id.praise);
        digCommentBody = (LinearLayout) itemView.findViewById(R.id.comment_ll);
        commentList = (CommentListView) itemView.findViewById(R.id.comment);
        user=itemView.findViewById(R.id.user);
        comment_p=itemView.findViewById(R.id.comment_p);
        detailcomment = itemView.findViewById(R.id.look);
        // Built with the row's context so the popups can be anchored to views in this row.
        snsPopupWindow = new SnsPopupWindow(itemView.getContext());
        topPopupWindow = new TopPopupWindow(itemView.getContext());
        if(!isMy) {
            toTopL= (LinearLayout) itemView.findViewById(R.id.toTopL);
            toTopL.setVisibility(View.VISIBLE);
            toTopText= (TextView) itemView.findViewById(R.id.toTopText);
            topArrow= (ImageView) itemView.findViewById(R.id.topArrow);
            // Bit test on fri_right, read once at construction: for example fri_right = 12 gives
            // 12 & 8 = 8, so the arrow shows and the tag is 1; fri_right = 4 gives 0, so the tag
            // is 0. initView reads this tag to decide whether the pin row opens its popup.
            if((GlobalConstants.fri_right&8)>0){
                topArrow.setVisibility(View.VISIBLE);
                toTopL.setTag(1);
            }else{
                topArrow.setVisibility(View.GONE);
                toTopL.setTag(0);
            }
        }
    }



    /**
     * Subclass hook for the media area, called once from the constructor with the row's ViewStub;
     * it is not called for TYPE_TEXT.
     */
    public abstract void initSubView(int viewType, ViewStub viewStub);


    /**
     * circleP is the row's position and is passed unchanged to Delete.delete and
     * CommentChange.commentChange, so the owner can locate the post.
     */
    public void initView(final CircleData circleData, SnsPopupWindow.OnItemClickListener onItemClickListener, TopPopupWindow.OnTopItemClickListener onTopItemClickListener, final Delete delete, final int circleP) {
        // The footer block hides only when the post has neither comments nor supports.
        if(comment_p!=null) {
            if (!circleData.isHaveComment() && !circleData.isHaveSupport()) {
                comment_p.setVisibility(View.GONE);
            } else {
                comment_p.setVisibility(View.VISIBLE);
            }
        }
        // Looks up the author by the topic uid converted to a string; a null result switches to
        // the ArtCircleDataDB fallback below.
        ArtUserEntity artUserEntity = UserCache.getInstance().getUser(String.valueOf(circleData.realmGet$topic().realmGet$uid()));
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile URL is Profile_H5 with the uid and "&from=friend" appended.
                WebActivity.start(user.getContext(),GlobalConstants.Profile_H5+circleData.realmGet$topic().realmGet$uid()+"&from=friend","详细资料");
            }
        });
        if (artUserEntity != null) {
            // "0".equals(...) also handles a null in_school, so only the exact value "0" shows the
            // badge and anything else hides it.
            if ("0".equals(artUserEntity.realmGet$in_school())) {
                if (leaveSchoolIcon != null)
                    leaveSchoolIcon.setVisibility(View.VISIBLE);
            } else {
                if (leaveSchoolIcon != null)
                    leaveSchoolIcon.setVisibility(View.GONE);
            }
            // The default avatar is set explicitly when no icon exists, so a recycled row never
            // keeps the previous author's image.
            if (!TextUtils.isEmpty(artUserEntity.realmGet$icon()))
                ImgLoader.getInstance().showIcon(artUserEntity.realmGet$icon(), headIv, R.drawable.avatar_default);
            else
                headIv.setImageResource(R.drawable.avatar_default);

            // A viewer whose userType is "11" sees the realname when it is present; otherwise the
            // username is shown, and the name is cleared to "" so no stale name survives
            // recycling.
            if(GlobalConstants.userType != null && GlobalConstants.userType.equals("11") && !TextUtils.isEmpty(artUserEntity.realmGet$realname())){
                nameTv.setText(artUserEntity.realmGet$realname());
            }else if (!TextUtils.isEmpty(artUserEntity.realmGet$username())) {
                nameTv.setText(artUserEntity.realmGet$username());
            } else {
                nameTv.setText("");
            }

            // An empty type or "-1" hides the role icon. Types "11", "1" and "0" select the
            // icon_teacher_*, icon_student_* and icon_parent_* sets, with sex "1" or "2" picking
            // the variant; for example type "1" with sex "2" gives icon_student_f. Any other type
            // also hides the icon.
            if (!TextUtils.isEmpty(artUserEntity.realmGet$type()) && !artUserEntity.realmGet$type().equals("-1")) {
                roleIv.setVisibility(View.VISIBLE);
                if (artUserEntity.realmGet$type().equals("11")) {
                    if (TextUtils.isEmpty(artUserEntity.realmGet$sex())) {
                        roleIv.setImageResource(R.drawable.icon_teacher_defaut);
                    } else if (artUserEntity.realmGet$sex().equals("1")) {
                        roleIv.setImageResource(R.drawable.icon_teacher_m);
                    } else if (artUserEntity.realmGet$sex().equals("2")) {
                        roleIv.setImageResource(R.drawable.icon_teacher_f);
                    } else {
                        roleIv.setImageResource(R.drawable.icon_teacher_defaut);
                    }
                } else if (artUserEntity.realmGet$type().equals("1")) {
                    if (TextUtils.isEmpty(artUserEntity.realmGet$sex())) {
                        roleIv.setImageResource(R.drawable.icon_student);
                    } else if (artUserEntity.realmGet$sex().equals("1")) {
                        roleIv.setImageResource(R.drawable.icon_student_m);
                    } else if (artUserEntity.realmGet$sex().equals("2")) {
                        roleIv.setImageResource(R.drawable.icon_student_f);
                    } else {
                        roleIv.setImageResource(R.drawable.icon_student);
                    }
                } else if (artUserEntity.realmGet$type().equals("0")) {
                    if (TextUtils.isEmpty(artUserEntity.realmGet$sex())) {
                        roleIv.setImageResource(R.drawable.icon_parent);
                    } else if (artUserEntity.realmGet$sex().equals("1")) {
                        roleIv.setImageResource(R.drawable.icon_parent_m);
                    } else if (artUserEntity.realmGet$sex().equals("2")) {
                        roleIv.setImageResource(R.drawable.icon_parent_f);
                    } else {
                        roleIv.setImageResource(R.drawable.icon_parent);
                    }
                } else {
                    roleIv.setVisibility(View.GONE);
                }
            } else {
                roleIv.setVisibility(View.GONE);
            }


            // Only an active value of exactly "1" shows the badge.
            if (!TextUtils.isEmpty(artUserEntity.realmGet$active()) && artUserEntity.realmGet$active().equals("1")) {
                activateIv.setVisibility(View.VISIBLE);
                activateIv.setImageResource(R.drawable.icon_user_active);
            } else {
                activateIv.setVisibility(View.GONE);
            }

            // Same viewer rule as the name: userType "11" shows the remark when it is non-empty;
            // otherwise the label is shown, or "" when the label is empty.
            if(GlobalConstants.userType != null && GlobalConstants.userType.equals("11") && !TextUtils.isEmpty(artUserEntity.realmGet$remark())){
                choolTv.setText(artUserEntity.realmGet$remark());
            }else {
                String schoolTag = TextUtils.isEmpty(artUserEntity.realmGet$label()) ? "" : artUserEntity.realmGet$label();
                choolTv.setText(schoolTag);
            }
        } else {

            // The fallback record carries only icon and names, so the leave-school badge, role,
            // active badge and school line are cleared below.
            ArtCircleDataDB artCircleDataDB = new ArtCircleDataDB();
            // A new ArtCircleDataDB is created on each bind that misses the cache.
            ArtCircleUserEntity artCircleUserEntity = artCircleDataDB.fetchUserById(String.valueOf(circleData.realmGet$topic().realmGet$uid()));

           if (artCircleUserEntity != null) {
                if (!TextUtils.isEmpty(artCircleUserEntity.realmGet$icon()))
                    ImgLoader.getInstance().showIcon(artCircleUserEntity.realmGet$icon(), headIv, R.drawable.avatar_default);
                else
                    headIv.setImageResource(R.drawable.avatar_default);
                if(GlobalConstants.userType != null && GlobalConstants.userType.equals("11") && !TextUtils.isEmpty(artCircleUserEntity.realmGet$realname())){
                    nameTv.setText(artCircleUserEntity.realmGet$realname());
                }else if (!TextUtils.isEmpty(artCircleUserEntity.realmGet$username())) {
                    nameTv.setText(artCircleUserEntity.realmGet$username());
                } else {
                    nameTv.setText("");
                }
            } else {
                // Neither source has the user, so the header falls back to the default avatar and
                // an empty name.
                headIv.setImageResource(R.drawable.avatar_default);
                nameTv.setText("");
            }

            if (leaveSchoolIcon != null)
                leaveSchoolIcon.setVisibility(View.GONE);
            roleIv.setVisibility(View.GONE);
            activateIv.setVisibility(View.GONE);
            choolTv.setText("");
        }

        if (TextUtils.isEmpty(circleData.realmGet$topic().realmGet$text())) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            // The expand state is stored on the topic object, so a recycled row restores it; the
            // listener writes each toggle back and asks the owner to refresh.
            contentTv.setExpand(circleData.realmGet$topic().realmGet$isExpand());
            contentTv.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                @Override
                public void statusChange(boolean isExpand) {
                    circleData.realmGet$topic().realmSet$isExpand(isExpand);
                    if (refresh != null)
                        refresh.refresh();
                }
            });
            // The raw text passes through FaceConversionUtil.getExpressionString before display,
            // and the result is set on the ExpandTextView.
            contentTv.setText(FaceConversionUtil.getInstace().getExpressionString(contentTv.getContext(), circleData.realmGet$topic().realmGet$text()));
        }
        // create_at is divided by 1000 before it is handed to TimeUtil.getChatTimeStr.
        timeTv.setText(TimeUtil.getChatTimeStr(circleData.realmGet$topic().realmGet$create_at() / 1000));
        // A post type that is neither empty nor "NORMAL" shows fromTv filled from ext.url.from; an
        // empty type or "NORMAL" hides it.
        if (!TextUtils.isEmpty(circleData.realmGet$topic().realmGet$type()) && !circleData.realmGet$topic().realmGet$type().equals("NORMAL")) {
            fromTv.setVisibility(View.VISIBLE);
            fromTv.setText(circleData.realmGet$topic().realmGet$ext().realmGet$url().realmGet$from());
        } else
            fromTv.setVisibility(View.GONE);


        // The delete button is visible only when the post's uid, as a string, equals
        // GlobalConstants.userid. Its listener is attached on every bind and passes -1 as the
        // comment position.
        if (String.valueOf(circleData.realmGet$topic().realmGet$uid()).equals(GlobalConstants.userid))
            deleteBtn.setVisibility(View.VISIBLE);
        else
            deleteBtn.setVisibility(View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.delete(circleP,circleData,-1);
            }
        });
        // Only this branch touches snsBtn, and only the else branch touches detailcomment, so a
        // holder is expected to keep the same showClickComment value across binds.
        if(showClickComment) {
            // This is an equality check, not a bit test: only fri_right exactly 4 hides the action
            // button.
            if(GlobalConstants.fri_right!=4) {
                snsBtn.setVisibility(View.VISIBLE);
                // The first action item's title depends on whether the current user already
                // supports the post; update() then applies the changed title to the reused popup.
                if(circleData.meSupport())
                    snsPopupWindow.getmActionItems().get(0).mTitle="取消";
                else
                    snsPopupWindow.getmActionItems().get(0).mTitle="赞";
                snsPopupWindow.update();
                // The click listener is replaced on every bind, so the popup always reports to the
                // current owner.
                snsPopupWindow.setmItemClickListener(onItemClickListener);
                snsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snsPopupWindow.showPopupWindow(v);
                    }
                });
            }else{
                snsBtn.setVisibility(View.GONE);
            }
        }else{
            detailcomment.setVisibility(View.VISIBLE);
            detailcomment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the author uid as a string and the post mid.
                    CircleDetailActivity.start(v.getContext(),String.valueOf(circleData.realmGet$topic().realmGet$uid()),circleData.realmGet$topic().realmGet$mid());
                }
            });
        }
        if(!isMy) {
            // is_top 0 sets the "去置顶" text but keeps it invisible and marks the popup unpinned;
            // is_top 1 shows "已置顶" and marks it pinned. For any other value, or a null topic, both
            // keep whatever the previous bind set.
            if (circleData.realmGet$topic() != null && circleData.realmGet$topic().realmGet$is_top() == 0) {
                toTopText.setText("去置顶");
                toTopText.setVisibility(View.INVISIBLE);
                topPopupWindow.setTop(false);
            } else if (circleData.realmGet$topic() != null && 1==circleData.realmGet$topic().realmGet$is_top()) {
                toTopText.setText("已置顶");
                toTopText.setVisibility(View.VISIBLE);
                topPopupWindow.setTop(true);
            }
            topPopupWindow.update();
            topPopupWindow.setmItemClickListener(onTopItemClickListener);
            // The tag was fixed in the constructor, so the popup opens only when fri_right had bit
            // 8 set when this holder was created; with tag 0 the click listener is cleared.
            if ("1".equals(String.valueOf(toTopL.getTag()))) {
                toTopL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topPopupWindow.showPopupWindow(v);
                    }
                });
            } else if ("0".equals(String.valueOf(toTopL.getTag()))) {
                toTopL.setOnClickListener(null);
            }
        }
        if (showComment) {

            // The praise list gets the post's support list only when supports exist; otherwise it
            // is hidden.
            if (circleData.isHaveSupport()) {
                praiseListView.setVisibility(View.VISIBLE);
                praiseListView.setDatas(circleData.realmGet$support());
                praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {

                    }
                });
            } else {
                praiseListView.setVisibility(View.GONE);
            }

            if (circleData.isHaveComment()) {
                commentList.setVisibility(View.VISIBLE);
                // The comment list is bound only when comments exist; otherwise it is hidden
                // below.
                commentList.setDatas(circleData.realmGet$comment());
                //回复或者删除评论
                commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position is checked against the current comment list before
                        // forwarding, and fri_right 4 blocks forwarding entirely. The owner
                        // receives action 2, the post, circleP, the commenter's uid as a string
                        // and the position.
                        if (circleData.realmGet$comment() != null && circleData.realmGet$comment().size() > position && GlobalConstants.fri_right!=4)
                            commentChange.commentChange(2, circleData, circleP, String.valueOf(circleData.realmGet$comment().get(position).realmGet$uid()), position);
                    }
                });
                commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position) {

                    }
                });
            } else {
                commentList.setVisibility(View.GONE);
            }
            // The container shows if either list has data, and the divider only when both do. For
            // example, a post with supports and no comments shows the body without the line.
            if (circleData.isHaveSupport() || circleData.isHaveComment()) {
                digCommentBody.setVisibility(View.VISIBLE);
            } else {
                digCommentBody.setVisibility(View.GONE);
            }
            if (circleData.isHaveSupport() && circleData.isHaveComment())
                digLine.setVisibility(View.VISIBLE);
            else
                digLine.setVisibility(View.GONE);

        } else {
            // With comments off, only the container is hidden; the lists keep whatever data they
            // last held.
            digCommentBody.setVisibility(View.GONE);
        }

    }

    /**
     * Implemented by the owner; initView calls it after the user expands or collapses the post
     * text.
     */
    public interface Refresh {
        void refresh();
    }

    /**
     * Implemented by the owner; the delete button passes the row position, the post and -1 as
     * commentPo.
     */
    public interface Delete {
        void delete(int circleP, CircleData circleData, int commentPo);
    }


}
