/*
 * Shows two tabs of courseware for one studio, each backed by its own
 * CoursewareFolderMainMenuFragment that is given the studio id and told whether it lists resources
 * or folders. onCreate reads the studio id, wires both tab labels to showTab and opens the first
 * tab. showTab creates a tab's fragment the first time it is picked and afterwards only hides and
 * shows the existing ones, so each tab keeps what it loaded.
 */
package com.lanbelio.client.courseware.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.courseware.fragment.CoursewareFolderMainMenuFragment;
import com.lanbelio.client.ui.base.BaseActivity;

/**
 * The studio's courseware: the 资料 tab (resources by sort) and the 目录 tab (folders by sort).
 */
public class CoursewareMainTabActivity extends BaseActivity {

    /**
     * Indexed like tabs: slot 0 is the resource tab and slot 1 the folder tab, and a slot stays
     * null until that tab is first shown.
     */
    private CoursewareFolderMainMenuFragment[] fragments = new CoursewareFolderMainMenuFragment[2];
    private TextView[] tabs = new TextView[2];
    private String studioID;

    public static void start(Context context, String studioID) {
        Intent starter = new Intent(context, CoursewareMainTabActivity.class);
        starter.putExtra("studioID", studioID);
        context.startActivity(starter);
    }

    @Override
    protected int provideLayout() {
        return R.layout.courseware_activity_main_tab;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studioID = getIntent().getStringExtra("studioID");
        setTabBar("返回", null, "课件", null, null);
        tabs[0] = (TextView) findViewById(R.id.tab_resource);
        tabs[1] = (TextView) findViewById(R.id.tab_folder);
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i lets each listener keep its own tab index.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the first visit builds and adds the fragment; e.g. tapping tab 1 the first time
        // creates it with CATE_FOLDER and adds it, and later taps just show it.
        if (fragments[index] == null) {
            fragments[index] = new CoursewareFolderMainMenuFragment();
            fragments[index].setStudioID(studioID);
            fragments[index].setTabCate(index == 0 ? CoursewareFolderMainMenuFragment.CATE_RESOURCE
                    : CoursewareFolderMainMenuFragment.CATE_FOLDER);
            transaction.add(R.id.main_content, fragments[index]);
        }
        // The loop uses fragments.length to index tabs, so both arrays must stay the same size.
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (fragment != null && i != index) {
                transaction.hide(fragment);
            }
            tabs[i].setTextColor(i == index ? 0xff32be78 : 0xff333333);
        }
        transaction.show(fragments[index]);
        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved, at the cost of losing that change if the state is restored.
        transaction.commitAllowingStateLoss();
    }
}
