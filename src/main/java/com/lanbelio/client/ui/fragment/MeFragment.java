/*
 * Fills the me tab from state kept elsewhere. refresh reads the profile fields of GlobalConstants
 * and the function list cached on disk, and rebuilds the function rows each time. It runs when the
 * view is made, when the tab is shown again, and on RefreshMeEvent or ProvinceEvent from the
 * EventBus. Picking a new avatar opens the multi-image selector for one picture and, on its
 * result, hands that picture's path to ImageService for upload.
 */
package com.lanbelio.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.api.result.MeFunctionResult;
import com.lanbelio.client.courseware.service.ImageService;
import com.lanbelio.client.event.ProvinceEvent;
import com.lanbelio.client.event.RefreshMeEvent;
import com.lanbelio.client.ui.activity.ProvinceActivity;
import com.lanbelio.client.ui.activity.SettingActivity;
import com.lanbelio.client.ui.activity.WebActivity;
import com.lanbelio.client.util.DialogHelper;
import com.lanbelio.client.util.FileUtils;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.ImageResult;

/**
 * The me tab: the user's avatar, name and place from GlobalConstants, the function list that
 * LoginHelper cached under "mefunction", and the rows to personal information (province and city),
 * a new avatar and settings.
 */
public class MeFragment extends BaseFragment {
    private static final int PICK_AVATAR = 301;
    @Bind(R.id.me_avatar)
    ImageView avatar;
    @Bind(R.id.me_name)
    TextView name;
    @Bind(R.id.me_place)
    TextView place;
    @Bind(R.id.me_functions)
    LinearLayout functions;

    @Override
    protected int provideLayout() {
        return R.layout.fragment_me;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not the view's, so events can arrive while no
        // view exists; refresh checks for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires on show and hide without a new view, so data changed while hidden
        // is reloaded here.
        if (!hidden) {
            refresh();
        }
    }

    public void onEventMainThread(RefreshMeEvent event) {
        refresh();
    }

    public void onEventMainThread(ProvinceEvent event) {
        refresh();
    }

    @OnClick({R.id.me_info_row, R.id.me_avatar_row, R.id.me_setting_row})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_info_row:
                ProvinceActivity.start(getActivity());
                break;
            case R.id.me_avatar_row:
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                // No camera, one picture and single mode, so the result list holds at most the one
                // chosen image.
                intent.putExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, false);
                intent.putExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 1);
                intent.putExtra(MultiImageSelector.EXTRA_SELECT_MODE, MultiImageSelector.MODE_SINGLE);
                startActivityForResult(intent, PICK_AVATAR);
                break;
            case R.id.me_setting_row:
                SettingActivity.start(getActivity());
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a missing result.
        if (requestCode != PICK_AVATAR || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<ImageResult> selected = (List<ImageResult>) data.getSerializableExtra(MultiImageSelector.EXTRA_RESULT);
        if (selected != null && !selected.isEmpty()) {
            // The loading dialog is shown before the upload starts, and only the first selected
            // path is used.
            DialogHelper.showLoadingDialog(getActivity());
            new ImageService().uploadOss(selected.get(0).path);
        }
    }

    @SuppressWarnings("unchecked")
    private void refresh() {
        // name is null before the view is bound, which is the case when an event arrives with no
        // view.
        if (name == null) {
            return;
        }
        ImgLoader.getInstance().showIcon(GlobalConstants.userIcon, avatar, R.drawable.avatar_default);
        name.setText(GlobalConstants.userName);
        // For example, province P and city C give "P C". City C alone gives " C", which is trimmed
        // to "C", and both empty give "未设置".
        String where = (TextUtils.isEmpty(GlobalConstants.province) ? "" : GlobalConstants.province)
                + (TextUtils.isEmpty(GlobalConstants.city) ? "" : " " + GlobalConstants.city);
        place.setText(TextUtils.isEmpty(where.trim()) ? "未设置" : where.trim());
        // Old rows are removed before the cache is read, so no rows remain when the cache is
        // absent or is not a List.
        functions.removeAllViews();
        Object cached = FileUtils.readObjectFromLocal("mefunction");
        if (!(cached instanceof List)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The cached list must hold MeFunction items, because the loop casts each element as it
        // takes it.
        for (final MeFunctionResult.MeFunction function : (List<MeFunctionResult.MeFunction>) cached) {
            TextView row = (TextView) inflater.inflate(R.layout.item_me_function, functions, false);
            row.setText(function.title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A function without a url still gets a row, but the row does nothing when
                    // tapped.
                    if (!TextUtils.isEmpty(function.url)) {
                        WebActivity.start(getActivity(), function.url, function.title);
                    }
                }
            });
            functions.addView(row);
        }
    }
}
