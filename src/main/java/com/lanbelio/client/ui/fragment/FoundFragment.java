/*
 * Builds the discovery screen, where each entry row is shown or hidden from the global init result
 * and opens its screen only when the matching foundlevel flag is "1"; any other case goes to
 * showAlertDialog. onCreateView calls initDatas before setLayoutStyle, because setLayoutStyle adds
 * the fallback items and passes hashMap that initDatas prepares. hashMap holds the red-dot data
 * shared by both list adapters and the four module rows, and it is reloaded on FoundRefreshEvent.
 * The friend-circle avatar and unread count are redrawn in onResume and on CirCleChangeEvent, and
 * EventBus registration lasts as long as the view does.
 */
package com.lanbelio.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.bean.DredDot;
import com.lanbelio.client.bean.FoundItem;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.courseware.activity.CoursewareMainTabActivity;
import com.lanbelio.client.db.ArtCircleCustomDB;
import com.lanbelio.client.db.ArtCircleDataDB;
import com.lanbelio.client.ebook.EbookMainActivity;
import com.lanbelio.client.event.CirCleChangeEvent;
import com.lanbelio.client.event.FoundRefreshEvent;
import com.lanbelio.client.gallery.activity.GalleryMainMenuActivity;
import com.lanbelio.client.im.helper.UserCache;
import com.lanbelio.client.ui.activity.CircleActivity;
import com.lanbelio.client.ui.activity.SchoolsActivity;
import com.lanbelio.client.ui.activity.WebActivity;
import com.lanbelio.client.ui.activity.WebX5Activity;
import com.lanbelio.client.ui.adapter.LinearLayoutListAdapter;
import com.lanbelio.client.util.Commons;
import com.lanbelio.client.util.Dimensions;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.util.LoginHelper;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.util.SpUtils;
import com.lanbelio.client.util.TCAgentPointCountUtil;
import com.lanbelio.client.view.LinearLayoutForListView;
import com.lanbelio.client.widget.AlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现界面
 */
public class FoundFragment extends BaseFragment {

    private static final String TAG = FoundFragment.class.getSimpleName();
    @Bind(R.id.liveList)
    LinearLayoutForListView liveList;
    @Bind(R.id.circle_icon)
    ImageView circle_icon;
    @Bind(R.id.listLayout)
    LinearLayoutForListView listLayout;
    @Bind(R.id.circle_name)
    TextView circle_name;
    @Bind(R.id.monitor_ll)
    LinearLayout monitor_ll;
    @Bind(R.id.circle_rl)
    View circle_rl;
    @Bind(R.id.num_circle)
    TextView num_circle;
    @Bind(R.id.studiovr_point)
    ImageView studiovrPoint;
    @Bind(R.id.monitor_point)
    ImageView monitorPoint;
    @Bind(R.id.schedule_point)
    ImageView schedulePoint;
    @Bind(R.id.college_point)
    ImageView collegePoint;
    @Bind(R.id.college_tip)
    TextView collegeTip;
    @Bind(R.id.schedule_tip)
    TextView scheduleTip;
    @Bind(R.id.studiovr_tip)
    TextView studiovrTip;
    @Bind(R.id.monitor_tip)
    TextView monitorTip;
    @Bind(R.id.friend_circle_ll)
    LinearLayout friendCircleLl;
    @Bind(R.id.change_ll)
    LinearLayout changeLl;
    @Bind(R.id.live_change_ll)
    LinearLayout liveChangeLl;
    @Bind(R.id.college_ll)
    LinearLayout collegeLl;
    @Bind(R.id.schedule_ll)
    LinearLayout scheduleLl;
    @Bind(R.id.studiovr_ll)
    LinearLayout studiovrLl;
    @Bind(R.id.new_circle)
    View new_circle;
    /**
     * Backs courseAdapter, and the courseAdapter click listeners index into it by position, so it
     * must keep the same order the adapter was given; setLayoutStyle clears and refills it.
     */
    private List<FoundItem> menuItems = new ArrayList<>();
    /**
     * Red-dot entries keyed by module name, read with the keys "college", "course_table",
     * "studiovr" and "monitor"; it is replaced whole on FoundRefreshEvent.
     */
    private HashMap<String, DredDot> hashMap;
    /**
     * Both adapters are kept in fields so updateViewRedPoint() can attach them again; either stays
     * null when setLayoutStyle skips its list.
     */
    private LinearLayoutListAdapter courseAdapter;
    private LinearLayoutListAdapter liveAdapter;
    /**
     * Fallback rows built in initDatas. The ebook and gallery rows are later recognised by their
     * resId, not by position.
     */
    private FoundItem menuItem;
    private FoundItem ebookItem;
    private FoundItem galleryItem;

    /**
     * Any tap is refused up front when there is no init result or no foundlevel, so the cases
     * below can dereference both without further checks.
     */
    @OnClick({R.id.friend_circle_ll, R.id.college_ll, R.id.schedule_ll, R.id.studiovr_ll, R.id.monitor_ll})
    public void click(View view){
        if(GlobalConstants.getInitResult()==null||GlobalConstants.getInitResult().foundlevel==null){
            showAlertDialog();
            return;
        }
        switch (view.getId()) {
            case R.id.friend_circle_ll:
                if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.friendcircle)) {
                    TCAgentPointCountUtil.count("faxian_pengyouquan");
                    CircleActivity.start(getActivity(),GlobalConstants.userid);
                }else{
                    showAlertDialog();
                }
                break;
            case R.id.college_ll:
                // The red dot is cleared before the permission check, so a tap that ends in the
                // alert still marks the module as seen.
                onClickViewRedPoint(hashMap.get("college"), collegeTip, collegePoint);
                if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.college)) {
                    TCAgentPointCountUtil.count("faxian_yuanxiao");
                    SchoolsActivity.start(getContext());
                }else{
                    showAlertDialog();
                }
                break;
            case R.id.schedule_ll:
                onClickViewRedPoint(hashMap.get("course_table"), scheduleTip, schedulePoint);
                if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.course_table)) {
                    TCAgentPointCountUtil.count("faxian_kechengbiao");
                    WebActivity.startWithType(getContext(), GlobalConstants.getInitResult().found.course_table, "课程表", 22);

                }else{
                    showAlertDialog();
                }
                break;
            case R.id.studiovr_ll:
                onClickViewRedPoint(hashMap.get("studiovr"), studiovrTip, studiovrPoint);
                if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.studiovr)) {
                    TCAgentPointCountUtil.count("faxian_quanjing");
                    WebX5Activity.start(getContext(), GlobalConstants.getInitResult().found.studiovr, "全景校园");
                }else{
                    showAlertDialog();
                }
                break;
            case R.id.monitor_ll:
                onClickViewRedPoint(hashMap.get("monitor"), monitorTip, monitorPoint);
                if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.monitor)) {
                    TCAgentPointCountUtil.count("faxian_jiankong");
                    WebActivity.start(getContext(), GlobalConstants.getInitResult().found.monitor, "监控");
                }else{
                    showAlertDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the layout resource id for the base fragment's view.
     */
    @Override
    protected int provideLayout() {
        return R.layout.foud_layout;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so a view made again registers again
        // and no event reaches a view that is gone.
        EventBus.getDefault().register(this);
        // Both calls write into bound views, so they run only after super.onCreateView has
        // produced the view.
        initDatas();
        setLayoutStyle();
        return view;
    }

    /**
     * Sets the circle title from the app name with two substrings removed and a suffix added,
     * builds the three fallback rows and loads the red-dot map.
     */
    private void initDatas() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.app_name).replace("教育", "").replace("云", "")).append("朋友圈");
        circle_name.setText(stringBuilder.toString());

        menuItem = new FoundItem();
        menuItem.resId = R.drawable.icon_found_course;
        menuItem.icon = "";
        menuItem.title = "教学课件";
        ebookItem = new FoundItem();
        ebookItem.resId = R.drawable.icon_found_ebook;
        ebookItem.icon = "";
        ebookItem.title = "电子书";
        galleryItem = new FoundItem();
        galleryItem.resId = R.drawable.icon_found_gallery;
        galleryItem.icon = "";
        galleryItem.title = "图库";
        //获取红点信息
        hashMap = Commons.getFoundRedDot();
        // An empty map means no red-dot data is stored yet, so a fetch starts at once; the
        // timestamp saved first is what onResume compares against, which keeps it from fetching
        // again for ten minutes.
        if (hashMap.size() == 0) {
            SpUtils.put(GlobalConstants.SHARED_PREF_RUNTIME_FOUND_REFRESH_TIME, System.currentTimeMillis());
            LoginHelper.getInstance().dreddot();
        }
    }

    /**
     * Fills the two lists in a fixed order: courseware rows (the server list, or the single
     * fallback when that list is null or empty), then ebook, then gallery. Example: two server
     * courseware items with ebook and gallery on give four rows, with ebook at position 2 and
     * gallery at 3.
     */
    private void setLayoutStyle() {
        // Cleared first so a second call does not append the same rows again.
        menuItems.clear();
        if (GlobalConstants.getInitResult() != null && GlobalConstants.getInitResult().found!=null) {
            if (GlobalConstants.getInitResult().found.friendcircle) {
                friendCircleLl.setVisibility(View.VISIBLE);
            }
            if (GlobalConstants.getInitResult().found.courseware) {
                if (GlobalConstants.getInitResult().studiokejian != null && GlobalConstants.getInitResult().studiokejian.size() > 0) {
                    menuItems.addAll(GlobalConstants.getInitResult().studiokejian);
                }else{
                    menuItems.add(menuItem);
                }
            }
            if (GlobalConstants.getInitResult().found.ebook) {
                menuItems.add(ebookItem);
            }
            if (GlobalConstants.getInitResult().found.gallery) {
                menuItems.add(galleryItem);
            }
            if (menuItems.size() > 0) {
                changeLl.setVisibility(View.VISIBLE);
                listLayout.setMargins(Dimensions.dip2px(20), 0, 0, 0);
                courseAdapter = new LinearLayoutListAdapter(getActivity(), menuItems, hashMap);
                courseAdapter.setOnItemClickListener(new LinearLayoutListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position) {
                        // Rows are told apart by drawable id rather than position, because the
                        // number of courseware rows ahead of ebook and gallery varies.
                        if (menuItems.get(position).resId == R.drawable.icon_found_ebook) {
                            TCAgentPointCountUtil.count("faxian_dianzishu");
                            if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.ebook)) {
                                EbookMainActivity.start(getActivity());
                            }else{
                                showAlertDialog();
                            }
                        } else if (menuItems.get(position).resId == R.drawable.icon_found_gallery) {
                            gallery();

                        } else {
                            courseware(menuItems.get(position));
                        }
                    }
                });
                listLayout.setAdapter(courseAdapter);
            }
            // A non-empty server live list takes precedence; the found.live flag only adds a
            // placeholder live row when that list is null or empty.
            if (GlobalConstants.getInitResult().sutdioplay != null && GlobalConstants.getInitResult().sutdioplay.size() > 0) {
                liveChangeLl.setVisibility(View.VISIBLE);
                liveList.setMargins(Dimensions.dip2px(20), 0, 0, 0);
                liveAdapter = new LinearLayoutListAdapter(getActivity(), new ArrayList<FoundItem>(GlobalConstants.getInitResult().sutdioplay), hashMap);
                liveAdapter.setOnItemClickListener(new LinearLayoutListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position) {
                        if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.live)) {
                            // The id is read from the global list at the tapped position, which
                            // lines up with the adapter only because the adapter got a copy of
                            // that same list in the same order.
                            String id = GlobalConstants.getInitResult().sutdioplay.get(position).id;
                            TCAgentPointCountUtil.count("faxian_zhibo");
                            WebActivity.start(getActivity(), GlobalConstants.API_ZHI_BO, "", id, 1, 1);
                        }else{
                            showAlertDialog();
                        }

                    }
                });
                liveList.setAdapter(liveAdapter);
            } else if (GlobalConstants.getInitResult().found.live) {
                final List<FoundItem> lives = new ArrayList<>();
                FoundItem liveItem = new FoundItem();
                //直播
                liveItem.resId = R.drawable.icon_found_live;
                liveItem.icon = "";
                liveItem.title = "直播";
                lives.add(liveItem);
                liveChangeLl.setVisibility(View.VISIBLE);
                liveList.setMargins(Dimensions.dip2px(20), 0, 0, 0);
                liveAdapter = new LinearLayoutListAdapter(getActivity(), lives, hashMap);
                liveAdapter.setOnItemClickListener(new LinearLayoutListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position) {
                        if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.live)) {
                            String id = lives.get(position).id;
                            TCAgentPointCountUtil.count("faxian_zhibo");
                            WebActivity.start(getActivity(), GlobalConstants.API_ZHI_BO, "", id, 1, 1);
                        }else{
                            showAlertDialog();
                        }
                    }
                });
                liveList.setAdapter(liveAdapter);
            }
            // The four module rows are handled only in this branch; in the branch without an init
            // result they keep whatever visibility the layout gives them.
            extraShowHideStyle();
        } else {
            //默认显示
            friendCircleLl.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);

            menuItems.add(menuItem);
            // menuItem was just added, so this block is entered each time this branch runs.
            if (menuItems.size() > 0) {
                changeLl.setVisibility(View.VISIBLE);
                listLayout.setMargins(Dimensions.dip2px(20), 0, 0, 0);
                courseAdapter = new LinearLayoutListAdapter(getActivity(), menuItems, hashMap);
                courseAdapter.setOnItemClickListener(new LinearLayoutListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position) {
                        if (menuItems.get(position).resId == R.drawable.icon_found_ebook) {
                            if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.ebook)) {
                                TCAgentPointCountUtil.count("faxian_dianzishu");
                                EbookMainActivity.start(getActivity());
                            }else{
                                showAlertDialog();
                            }
                        } else if (menuItems.get(position).resId == R.drawable.icon_found_gallery) {
                            gallery();
                        } else {
                            courseware(menuItems.get(position));
                        }
                    }
                });
                listLayout.setAdapter(courseAdapter);

                final List<FoundItem> lives = new ArrayList<>();
                FoundItem liveItem = new FoundItem();
                liveItem.resId = R.drawable.icon_found_live;
                liveItem.icon = "";
                liveItem.title = "直播";
                lives.add(liveItem);
                liveChangeLl.setVisibility(View.VISIBLE);
                liveList.setMargins(Dimensions.dip2px(20), 0, 0, 0);
                liveAdapter = new LinearLayoutListAdapter(getActivity(), lives, hashMap);
                liveAdapter.setOnItemClickListener(new LinearLayoutListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position) {
                        // This listener may fire after the init result has arrived or while it is
                        // still missing, so it checks for null before reading foundlevel.
                        if(GlobalConstants.getInitResult()!=null&&GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.live)) {
                            String id = lives.get(position).id;
                            TCAgentPointCountUtil.count("faxian_zhibo");
                            WebActivity.start(getActivity(), GlobalConstants.API_ZHI_BO, "", id, 1, 1);
                        }else{
                            showAlertDialog();
                        }
                    }
                });
                liveList.setAdapter(liveAdapter);
            }
        }

    }
    /**
     * Without an init result or a phone number there is nothing to put in the message, so only a
     * toast is shown; otherwise the phone is formatted into the string resource and the dialog's
     * button does nothing further.
     */
    private void showAlertDialog() {
        if(GlobalConstants.getInitResult()==null||TextUtils.isEmpty(GlobalConstants.getInitResult().phone)){
            ShowUtils.toast("请绑定激活码使用");
            return;
        }
        new AlertDialog(getActivity()).builder()
                .setMsg(String.format(getString(R.string.found_hint_message), GlobalConstants.getInitResult().phone))
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }
    /**
     * Throttles red-dot fetches to one per 600,000 ms (10 × 60 × 1000). If no time was ever stored
     * the default 0 makes the difference exceed the limit, so it fetches. Only initDatas writes
     * that time in this class.
     */
    @Override
    public void onResume() {
        super.onResume();
        //发现页面每10分钟刷新一次 dreddot
        if (System.currentTimeMillis() - SpUtils.getLong(GlobalConstants.SHARED_PREF_RUNTIME_FOUND_REFRESH_TIME, 0L) > 10 * 60 * 1000) {
            LoginHelper.getInstance().dreddot();
        }
        // An empty show_circle is the case where the circle header is live; otherwise the header
        // keeps whatever the last CirCleChangeEvent set.
        if(TextUtils.isEmpty(GlobalConstants.show_circle)) {
            changeCircle();
            changeCircleNum();
        }
    }

    /**
     * Shows the college row from a boolean and the other three from non-empty strings, the same
     * strings click() opens. Rows are only ever made visible here, never hidden, so calling it
     * again only refreshes tips and dots.
     */
    private void extraShowHideStyle() {
        if (GlobalConstants.getInitResult() != null && GlobalConstants.getInitResult().found != null) {
            if (GlobalConstants.getInitResult().found.college) {
                collegeLl.setVisibility(View.VISIBLE);
                updateViewRedPoint(hashMap.get("college"), collegeTip, collegePoint);
            }
            if (!TextUtils.isEmpty(GlobalConstants.getInitResult().found.course_table)) {
                scheduleLl.setVisibility(View.VISIBLE);
                updateViewRedPoint(hashMap.get("course_table"), scheduleTip, schedulePoint);
            }
            if (!TextUtils.isEmpty(GlobalConstants.getInitResult().found.studiovr)) {
                studiovrLl.setVisibility(View.VISIBLE);
                updateViewRedPoint(hashMap.get("studiovr"), studiovrTip, studiovrPoint);
            }
            if (!TextUtils.isEmpty(GlobalConstants.getInitResult().found.monitor)) {
                monitor_ll.setVisibility(View.VISIBLE);
                updateViewRedPoint(hashMap.get("monitor"), monitorTip, monitorPoint);

            }
        }
    }

    /**
     * Pairs with the register call in onCreateView; without it, events would reach a fragment
     * whose bound views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 课件
     */
    private void courseware(FoundItem foundItem) {
        // Unlike the other entries, this count is recorded before the permission check, so refused
        // taps are counted too.
        TCAgentPointCountUtil.count("faxian_kejian");
        if (GlobalConstants.getInitResult() != null && (GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.courseware))) {
            // Items with that one title show a toast instead of opening. Every other item's id is
            // stored in GlobalConstants.Studiokejian before the courseware screen starts.
            if (foundItem!=null&&!foundItem.title.equals("超级课件")) {
                GlobalConstants.Studiokejian = foundItem.id;
                CoursewareMainTabActivity.start(getContext(), foundItem.id);
            }else{
                ShowUtils.toast("该功能暂未上线，敬请期待～");
            }
        } else {
            showAlertDialog();
        }
    }
    private void gallery() {
        // Reads foundlevel straight from the init result; its callers are the row listeners set up
        // by setLayoutStyle.
        if(GlobalConstants.getInitResult().foundlevel!=null&&"1".equals(GlobalConstants.getInitResult().foundlevel.gallery)) {
            TCAgentPointCountUtil.count("faxian_tuku");
            GalleryMainMenuActivity.start(getContext());
        }else{
            showAlertDialog();
        }
    }
    /**
     * When show_circle is empty the avatar and unread count are redrawn; any other value hides
     * both.
     */
    public void onEventMainThread(CirCleChangeEvent event) {
        if(TextUtils.isEmpty(GlobalConstants.show_circle)) {
            changeCircle();
            changeCircleNum();
        }else{
            circle_rl.setVisibility(View.GONE);
            num_circle.setVisibility(View.GONE);
        }
        // The friend-circle row is hidden when show_circle equals "CLOSE" or the server flag is
        // off, and shown otherwise, which can reveal a row that setLayoutStyle left hidden.
        if((!TextUtils.isEmpty(GlobalConstants.show_circle)&&GlobalConstants.show_circle.equals("CLOSE"))||(GlobalConstants.getInitResult()!=null&&GlobalConstants.getInitResult().found!=null&&!GlobalConstants.getInitResult().found.friendcircle)){
            friendCircleLl.setVisibility(View.GONE);
        }else{
            friendCircleLl.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 红点刷新
     */
    public void onEventMainThread(FoundRefreshEvent event) {
        // Replaces the field only; the adapters still hold the map they were built with.
        hashMap = Commons.getFoundRedDot();
        // Re-attaches both adapters so their rows are rebuilt, then updates the four module rows
        // from the new map.
        updateViewRedPoint();
    }

    /**
     * 切换朋友圈显示
     */
    private void changeCircle() {
        // An empty new_circle_uesrid means no new post to show, so the avatar header is hidden.
        if (!TextUtils.isEmpty(GlobalConstants.new_circle_uesrid)) {
            circle_rl.setVisibility(View.VISIBLE);
            ArtUserEntity artUserEntity = UserCache.getInstance().getUser(GlobalConstants.new_circle_uesrid);
            String icon="";
            if (artUserEntity != null&&!TextUtils.isEmpty(artUserEntity.realmGet$icon())) {
                icon = artUserEntity.realmGet$icon();
            }
            // Falls back to the circle database for the same user id when the user cache has no
            // entry or no icon.
            if(TextUtils.isEmpty(icon)){
                ArtCircleDataDB artCircleDataDB=new ArtCircleDataDB();
                ArtCircleUserEntity artCircleUserEntity=artCircleDataDB.fetchUserById(GlobalConstants.new_circle_uesrid);
                if(artCircleUserEntity!=null&&!TextUtils.isEmpty(artCircleUserEntity.realmGet$icon())){
                    icon=artCircleUserEntity.realmGet$icon();
                }
            }
            // With both lookups empty, icon stays "" and is passed to ImgLoader together with the
            // default avatar resource.
            ImgLoader.getInstance().showIcon(icon, circle_icon, R.drawable.avatar_default);
        } else {
            circle_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the number of unread circle entries in three bands: above 99 the text is "99+" on
     * point2, 10 to 99 the exact number on point2, 1 to 9 the number on point1. Example: 150 shows
     * "99+", 42 shows "42" on point2, 7 shows "7" on point1; null or empty hides the badge.
     */
    private void changeCircleNum() {
        ArtCircleCustomDB artCircleCustomDB=new ArtCircleCustomDB();
        List<CircleCustom> circleCustoms=artCircleCustomDB.fetchAllNoRead();
        if(circleCustoms!=null&&circleCustoms.size()>0){
            num_circle.setVisibility(View.VISIBLE);
            if(circleCustoms.size()>99){
                num_circle.setText("99+");
                num_circle.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.point2));
            }else if (circleCustoms.size()>9){
                num_circle.setText(circleCustoms.size()+"");
                num_circle.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.point2));
            }else{
                num_circle.setText(circleCustoms.size()+"");
                num_circle.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.point1));
            }
        }else{
            num_circle.setVisibility(View.GONE);
        }
    }
    /**
     * Either adapter may be null if setLayoutStyle skipped its list.
     */
    private void updateViewRedPoint() {
        listLayout.setAdapter(courseAdapter);
        liveList.setAdapter(liveAdapter);
        extraShowHideStyle();
    }

    /**
     * 更新发现模块的红点显示状态
     */
    private void updateViewRedPoint(DredDot dredDot, TextView tip, ImageView point) {
        if (dredDot != null) {
            tip.setText(dredDot.desc);
            point.setVisibility(Commons.isFoundItemShowRedDot(dredDot) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 单击发现模块条目的事件
     */
    private void onClickViewRedPoint(DredDot dredDot, TextView tip, ImageView point) {
        if (dredDot != null) {
            point.setVisibility(View.INVISIBLE);
            SpUtils.put(dredDot.name, dredDot.start);
        }
    }



}
