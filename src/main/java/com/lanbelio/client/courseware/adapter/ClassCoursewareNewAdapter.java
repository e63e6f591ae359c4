/*
 * Shows class courseware items in a swipeable list, where each row is a video or a picture with
 * its thumbnail, name, size, time and uploader. generateView inflates a row and tracks which rows
 * are swiped open, and fillValues binds one item and wires its preview and delete clicks. Delete
 * confirms in a dialog, calls the service, and on success removes the item and refreshes. Both
 * notify overrides rebuild the picture-only gallery list, which gives each picture item its
 * gallery index. An optional ViewCallback reports request start, success and failure to the host.
 */
package com.lanbelio.client.courseware.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lanbelio.client.R;
import com.lanbelio.client.api.result.CoursewareNewResourceResult;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.correct.activity.CorrectVideoPlaying;
import com.lanbelio.client.courseware.service.ClassCoursewareService;
import com.lanbelio.client.gallery.activity.ImageViewActivity;
import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.im.utils.TimeUtil;
import com.lanbelio.client.util.Commons;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ClassCoursewareNewAdapter extends BaseSwipeAdapter {

    private static final String TAG = ClassCoursewareNewAdapter.class.getSimpleName();

    private Activity context;
    /**
     * Rows currently swiped open, added in onOpen and removed in onClose, so closeSwipes can close
     * all of them after a delete request finishes.
     */
    private List<SwipeLayout> swipes = new ArrayList<>();
    /**
     * The caller's list reference is kept, so a successful delete also removes the item from the
     * caller's list.
     */
    private List<CoursewareNewResourceResult.ResourceData> list;
    private ClassCoursewareService service = new ClassCoursewareService();


    public ClassCoursewareNewAdapter(Activity context, List<CoursewareNewResourceResult.ResourceData> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_class_courseware_new, parent, false);
        CoursewareHolder holder = new CoursewareHolder(view);
        SwipeLayout swipe = (SwipeLayout) view.findViewById(R.id.swipe);
        // Right swipe is enabled only when GlobalConstants.isTeacher() is true, so other users
        // cannot pull the row aside to reach its hidden area.
        if (GlobalConstants.isTeacher()) {
            swipe.setRightSwipeEnabled(true);
            swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        } else {
            swipe.setRightSwipeEnabled(false);
        }
        swipe.addSwipeListener(new SimpleSwipeListener() {

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                layout.requestDisallowInterceptTouchEvent(false);
                //lets the parent list keep scrolling while the layout is swiped
                super.onUpdate(layout, leftOffset, topOffset);

            }

            @Override
            public void onClose(SwipeLayout layout) {
                swipes.remove(layout);
                super.onClose(layout);

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                swipes.add(layout);
                super.onOpen(layout);
            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // The holder was attached with setTag in generateView; fillValues depends on that and does
        // no lookups of its own.
        CoursewareHolder holder = (CoursewareHolder) convertView.getTag();
        final CoursewareNewResourceResult.ResourceData bean = list.get(position);

        // create_at must be a numeric string, because Long.parseLong throws on null or non-digit
        // text.
        holder.tvTime.setText(TimeUtil.getTimeStr(Long.parseLong(bean.create_at)));
        // isVideo picks the source: the video branch reads ext.video, and every other item is
        // treated as a picture, so ext.pic must be non-null then.
        if (isVideo(bean)) {
            holder.ivVideoTag.setVisibility(View.VISIBLE);
            ImgLoader.getInstance().showImg(bean.ext.video.thumb, holder.rvAvatar);
            holder.tvPicName.setText(bean.ext.video.filename);
            holder.tvSize.setText(Commons.getStringFromByte(bean.ext.video.size));
        } else {
            holder.ivVideoTag.setVisibility(View.GONE);
            ImgLoader.getInstance().showImg(bean.ext.pic.url, holder.rvAvatar);
            holder.tvPicName.setText(bean.ext.pic.filename);
            holder.tvSize.setText(Commons.getStringFromByte(bean.ext.pic.size));
        }
        holder.tvFrom.setText(bean.username);
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideo(bean)) {
                    CorrectVideoPlaying.start(context, "0", "0", bean.ext.video.url);
                } else {
                    // bean.position counts pictures only, as set by setImgs. For [pic, video, pic]
                    // the second picture gets 1 and opens at gallery index 1, so setImgs must have
                    // run after the list was filled.
                    ImageViewActivity.start(context, imgs, bean.position);
                }
            }
        });

        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(v, bean);
            }
        });
    }

    /**
     * Caches the row's child views once per inflated view so fillValues can bind without
     * findViewById calls.
     */
    public class CoursewareHolder extends RecyclerView.ViewHolder {


        public View llContent;
        public RoundImageView rvAvatar;
        public View ivVideoTag;
        public TextView tvTime;
        public TextView tvPicName;
        public TextView tvSize;
        public TextView tvFrom;
        public View llDelete;

        public CoursewareHolder(View view) {
            super(view);

            llContent = view.findViewById(R.id.llContent);
            rvAvatar = (RoundImageView) view.findViewById(R.id.rvAvatar);
            ivVideoTag = view.findViewById(R.id.ivVideoTag);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvPicName = (TextView) view.findViewById(R.id.tvPicName);
            tvSize = (TextView) view.findViewById(R.id.tvSize);
            tvFrom = (TextView) view.findViewById(R.id.tvFrom);
            llDelete = view.findViewById(R.id.llDelete);
        }
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a delete the items that follow take new ids.
        return position;
    }

    /**
     * 点击了删除按钮
     */
    private void showDialog(View img, final CoursewareNewResourceResult.ResourceData bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确定删除");
        // The filename is chosen by the same isVideo rule as the row itself.
        builder.setMessage("删除文件不可恢复，确定删除" + (isVideo(bean) ? bean.ext.video.filename : bean.ext.pic.filename));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // viewCallback is optional and is null-checked before each use.
                if (viewCallback != null) {
                    viewCallback.onStartRequest();
                }

                // The item is identified to the server by its mid and group_id; the result arrives
                // in onError or onNext.
                service.delClassCoursewareRequest(bean.mid, bean.group_id, new ClassCoursewareService.Callback<Result>() {
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                        if (viewCallback != null) {
                            viewCallback.onRequestFailed();
                        }
                        // On failure the list stays unchanged and only the open rows are closed.
                        closeSwipes();

                    }

                    @Override
                    public void onNext(Result result) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();

                        // The item is removed by object, not by index, so a shift in positions
                        // since binding does not matter.
                        ClassCoursewareNewAdapter.this.list.remove(bean);
                        closeSwipes();

                        // Invalidating also runs setImgs through the override, so the gallery list
                        // and picture positions no longer include the removed item.
                        notifyDataSetInvalidated();
                        if (viewCallback != null) {
                            viewCallback.onRequestSuccess();
                        }

                    }
                });
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    public void closeSwipes() {
        for (SwipeLayout swipeLayout : swipes) {
            swipeLayout.close();
        }
    }

    /**
     * Set by the host through setViewCallback; it stays null until then.
     */
    private ViewCallback viewCallback;

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public interface ViewCallback {
        void onStartRequest();

        void onRequestSuccess();

        void onRequestFailed();
    }


    private ArrayList<ImageViewItem> imgs = new ArrayList<>();

    /**
     * Rebuilds imgs from scratch in list order, skipping videos, and writes each picture's gallery
     * index back into its position field. The big image URL is set only when
     * GlobalConstants.picsuffix_big is non-empty.
     */
    public void setImgs() {
        int index = 0;
        imgs.clear();
        for (CoursewareNewResourceResult.ResourceData resourceData : list) {
            if (!isVideo(resourceData)) {
                ImageViewItem imageViewItem = new ImageViewItem();
                imageViewItem.setCandel(false);
                imageViewItem.setOriImageUrl(resourceData.ext.pic.url);
                if (!TextUtils.isEmpty(GlobalConstants.picsuffix_big)) {
                    imageViewItem.setBigImageUrl(resourceData.ext.pic.url + GlobalConstants.picsuffix_big);
                }
                imageViewItem.setFromType(2);
                resourceData.position = index++;
                imgs.add(imageViewItem);
            }
        }
    }

    /**
     * Refreshing the list always rebuilds the gallery data, keeping imgs and the position fields
     * in step with list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        setImgs();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        setImgs();
    }

    /**
     * An item counts as a video only when ext.video exists and has a non-empty url; ext itself is
     * assumed non-null.
     */
    private boolean isVideo(CoursewareNewResourceResult.ResourceData bean) {
        return bean.ext.video != null && !TextUtils.isEmpty(bean.ext.video.url);
    }
}
