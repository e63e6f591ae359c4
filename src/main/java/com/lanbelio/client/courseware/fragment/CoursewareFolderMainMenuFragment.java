/*
 * Shows a tab strip of courseware categories, with one child fragment per tab placed in
 * R.id.content. onViewCreated first builds the tabs from the cached category list, then asks the
 * server for the list. The server result is always cached, but it only builds the tabs when the
 * cache gave nothing. Child fragments for later tabs are created on their first click and then
 * swapped by hiding all others and showing the chosen one. studioID and tabCate form the cache key
 * and tabCate picks resource or folder fragments, so both setters must be called before the view
 * is created.
 */
package com.lanbelio.client.courseware.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.CoursewareSortResult;
import com.lanbelio.client.courseware.bean.CoursewareSort;
import com.lanbelio.client.courseware.view.PagerSlidingTabStrip;
import com.lanbelio.client.ui.fragment.BaseFragment;
import com.lanbelio.client.util.BufferSaver;
import com.lanbelio.client.util.Dimensions;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 存放主菜单:资料 and 目录
 */
public class CoursewareFolderMainMenuFragment extends BaseFragment {

    private PagerSlidingTabStrip menu;
    /**
     * Categories behind the tabs; index i matches tab i, menuTitles[i] and secondMenuFragments[i].
     */
    private List<CoursewareSort> coursewareSorts;
    private String[] menuTitles;
    /**
     * One child fragment per tab, created on first use; a null entry means that tab has not been
     * opened yet.
     */
    private Fragment[] secondMenuFragments;
    private String studioID;
    /**
     * Created in getDataFromBuffer and reused by getData's callback to clear and save, so
     * getDataFromBuffer must run before getData.
     */
    private BufferSaver<CoursewareSortResult> bufferSaver;
    /**
     * Part of the cache key and the switch between resource and folder child fragments.
     */
    private int tabCate;
    //tabCate==1则为资料，tabCate==2则为目录
    public static final int CATE_RESOURCE = 1;
    public static final int CATE_FOLDER = 2;

    public void setStudioID(String studioID) {
        this.studioID = studioID;
    }

    public void setTabCate(int tabCate) {
        this.tabCate = tabCate;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menu = (PagerSlidingTabStrip) view.findViewById(R.id.menu);
        // Cache first so tabs appear at once; the network request may then refresh the cache.
        getDataFromBuffer();
        getData();
    }

    /**
     * 先从缓存获取数据
     */
    private void getDataFromBuffer() {
        bufferSaver = new BufferSaver<>(getContext());
        // Key is COURSE_MENU followed by studioID and tabCate, e.g. studioID "12" with CATE_FOLDER
        // gives COURSE_MENU + "122".
        CoursewareSortResult bufferResult = bufferSaver.get(BufferSaver.COURSE_MENU + studioID + tabCate);
        if (bufferResult != null) {
            // A cached result with a null list counts as empty, and init then builds no tabs.
            coursewareSorts = bufferResult.list == null ? new ArrayList<CoursewareSort>() : bufferResult.list;
            init();
        }
    }

    private void setTabsValue() {
        //设置Tab的分割线是透明的
        menu.setDividerColor(Color.TRANSPARENT);
        //设置Tab底部线的高度
        menu.setUnderlineHeight(Dimensions.dip2px(1));
        menu.setIndicatorHeight(0);
        menu.setTextSize(Dimensions.dip2px(15));
        menu.setIndicatorColor(0xff32be78);
        menu.setTextColor(0xff333333);
        menu.setSelectedTextColor(0xff32be78);
        menu.setTabBackground(Color.TRANSPARENT);
    }

    private void init() {
        // With zero categories nothing is built, and doFinishGetData may still fill the tabs later
        // from the server.
        int menuSize = coursewareSorts.size();
        if (menuSize != 0) {
            menuTitles = new String[menuSize];
            for (int i = 0; i < menuSize; i++) {
                menuTitles[i] = coursewareSorts.get(i).name;
            }
            secondMenuFragments = new Fragment[menuSize];
            menu.setTabs(menuTitles, new PagerSlidingTabStrip.OnTabClickListener() {
                @Override
                public void OnTabClick(int position) {
                    Log.d("OnTabClick", "OnTabClick" + "position=" + position + "tabCate=" + tabCate);
                    CoursewareSort coursewareSort = coursewareSorts.get(position);
                    // The first click on a tab creates and adds its fragment; later clicks only
                    // show the existing one.
                    if (secondMenuFragments[position] == null) {
                        if (tabCate == CATE_FOLDER) {
                            secondMenuFragments[position] = new CoursewareFolderSecondMenuFragment();
                            ((CoursewareFolderSecondMenuFragment) secondMenuFragments[position]).setCoursewareSorts(coursewareSort.child);
                        } else {
                            // In resource mode tab 0 is the "最新" entry inserted by getData, so it
                            // gets the latest-resources fragment instead of a sub-menu.
                            if (position==0) {
                                secondMenuFragments[position] = new CourseWareResourceLastFragment();
                            }else{
                                secondMenuFragments[position] = new CoursewareResourceSecondMenuFragment();
                                ((CoursewareResourceSecondMenuFragment) secondMenuFragments[position]).setCoursewareSorts(coursewareSort.child);

                            }
                        }
                        addFragment(secondMenuFragments[position]);
                    }else {
                        showFragment(secondMenuFragments[position]);
                    }
                }
            });
            setTabsValue();
            // Tab 0's fragment is created and shown right away, so the first tab has content
            // without a click.
            if (menuSize>0) {
                if (tabCate == CATE_RESOURCE) {
                    secondMenuFragments[0] = new CourseWareResourceLastFragment();
                }else{
                    secondMenuFragments[0] = new CoursewareFolderSecondMenuFragment();
                    ((CoursewareFolderSecondMenuFragment) secondMenuFragments[0]).setCoursewareSorts(coursewareSorts.get(0).child);
                }
                addFragment(secondMenuFragments[0]);
            }
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.courseware_activity_folder_main;
    }

    /**
     * In one transaction this adds the fragment if needed, hides every fragment the child manager
     * knows, then shows the target. Because show comes after hide, the target ends up visible.
     * commitAllowingStateLoss lets the commit run even after the state has been saved.
     */
    private void addFragment(Fragment fragment) {
        //addChildFragment
        if (fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!fragment.isAdded()) {
                transaction.add(R.id.content, fragment);
            }
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment1 : fragments) {
                    if (fragment1 != null) {
                        transaction.hide(fragment1);
                    }
                }
            }
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same hide-all-then-show as addFragment, but without adding, so it is only for fragments
     * already attached.
     */
    private void showFragment(Fragment fragment) {
        //addChildFragment
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment1 : fragments) {
                    if (fragment1 != null) {
                        transaction.hide(fragment1);
                    }
                }
            }
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
    }


    /**
     * The server list replaces the tabs only when the cache supplied no categories, so a non-empty
     * cache stays on screen until the next visit. A failed request changes nothing.
     */
    private void doFinishGetData(CoursewareSortResult coursewareSortResult, boolean status) {
        if (status) {
            if (coursewareSorts == null || coursewareSorts.size() == 0) {
                coursewareSorts = coursewareSortResult.list == null ? new ArrayList<CoursewareSort>() : coursewareSortResult.list;
                init();
            }
        }
    }

    /**
     * 从服务器拉取数据
     */
    private void getData() {
        Subscription course = Api.getInstance().getCoursewareSort("0").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CoursewareSortResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                doFinishGetData(null, false);
                e.printStackTrace();
            }

            @Override
            public void onNext(CoursewareSortResult coursewareSortResult) {
                // Only status 0 is treated as success; any other status goes to doFinishGetData
                // with failure.
                if (coursewareSortResult.status == 0) {
                    //清空旧菜单的缓存
                    bufferSaver.clear(BufferSaver.COURSE_MENU + studioID + tabCate);
                    Log.d("CoursewareSortResult", "CoursewareSortResult" + "studioID = " + studioID + "tabCate=" + tabCate);

                    //增加一个最新菜单
                    if (tabCate ==CATE_RESOURCE) {
                        if (coursewareSortResult.list == null) {
                            coursewareSortResult.list = new ArrayList<>();
                        }
                        CoursewareSort newest = new CoursewareSort();
                        newest.id = "0";
                        newest.name = "最新";
                        coursewareSortResult.list.add(0, newest);//新增菜单在list集合的第一个位置
                    }

                    //将新菜单缓存至本地
                    bufferSaver.save(coursewareSortResult, BufferSaver.COURSE_MENU + studioID + tabCate);
                    doFinishGetData(coursewareSortResult, true);
                } else {
                    doFinishGetData(null, false);
                }
            }
        });
        // Hands the subscription to BaseFragment's addSubscription.
        super.addSubscription(course);
    }


}
