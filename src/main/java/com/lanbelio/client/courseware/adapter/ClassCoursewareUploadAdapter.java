/*
 * Drives a swipeable list of courseware upload rows, each tied to a ClassCourseware whose numeric
 * state picks the row's status icon and text, and what a tap on that icon does. Taps start, pause,
 * retry or cancel uploads through ClassCoursewareService and ClassCoursewareExecutors, copy the
 * new state into ClassCoursewareDB, and then start waiting items while the executor's run map is
 * under its limit. Progress and completion arrive as EventBus events on the main thread. These
 * events change the beans in memory and refresh the list. The list and its beans are shared by the
 * tap path and the event path, and both mutate them.
 */
package com.lanbelio.client.courseware.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lanbelio.client.R;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.courseware.service.ClassCoursewareExecutors;
import com.lanbelio.client.courseware.service.ClassCoursewareService;
import com.lanbelio.client.db.ClassCoursewareDB;
import com.lanbelio.client.event.AddCompleteEvent;
import com.lanbelio.client.event.UpLoadCompleteEvent;
import com.lanbelio.client.event.UpdateProgressEvent;
import com.lanbelio.client.util.Commons;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.view.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the list passed to the constructor by reference, so items removed here also leave the
 * caller's list.
 */
public class ClassCoursewareUploadAdapter extends BaseSwipeAdapter {
    private final static String TAG = ClassCoursewareUploadAdapter.class.getSimpleName();
    private Activity context;
    private List<ClassCourseware> list;
    /**
     * Holds the swipe layouts that are currently open. The listener in generateView adds and
     * removes them, and closeSwipes closes each one.
     */
    private List<SwipeLayout> swipes = new ArrayList<>();
    /**
     * Maps an item id to a row view. Each map is filled only when the id has no entry yet, so the
     * first view made for an id stays registered.
     */
    private Map<String, ProgressBar> progressBarMap = new HashMap<>();
    private Map<String, TextView> tvStatusMap = new HashMap<>();
    private Map<String, ImageView> ivStatusMap = new HashMap<>();
    /**
     * Shared service for ossUpload, ossPause and ossCancel. A resubmit in toStartUpload creates
     * its own instance instead.
     */
    private ClassCoursewareService service = new ClassCoursewareService();

    public ClassCoursewareUploadAdapter(Activity context, List<ClassCourseware> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_class_courseware_upload, parent, false);
        CoursewareHolder holder = new CoursewareHolder(v);
        final SwipeLayout swipe = (SwipeLayout) v.findViewById(R.id.swipe);
        swipe.setSwipeEnabled(true);
        swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Clears the disallow-intercept flag on every drag update, so the parent may still
                // intercept touch events while a row is being swiped.
                layout.requestDisallowInterceptTouchEvent(false);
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
        if (progressBarMap.get(list.get(position).get_id()) == null) {
            progressBarMap.put(list.get(position).get_id(), holder.progressBar);
        }
        if (tvStatusMap.get(list.get(position).get_id()) == null) {
            // The tag is the same object held in list, so the progress handler changes the list's
            // own item through it.
            holder.tvStatus.setTag(list.get(position));
            tvStatusMap.put(list.get(position).get_id(), holder.tvStatus);
        }
        if (ivStatusMap.get(list.get(position).get_id()) == null) {
            ivStatusMap.put(list.get(position).get_id(), holder.ivStatus);
        }
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(final int position, View v) {
        // Reads back the holder that generateView stored as the view's tag, so findViewById runs
        // only when a view is created.
        final CoursewareHolder holder = (CoursewareHolder) v.getTag();
        final ClassCourseware bean = list.get(position);
        // 头像
        ImgLoader.getInstance().showImg(bean.getPath(), holder.rvAvatar);
        //视频标记 大小
        String totalSize;
        // The byte count comes from the video file size for video items and from the plain file
        // size otherwise. The formatted result is also stored on the bean with setTotalSize.
        if (bean.getType() == ClassCourseware.TYPE_VIDEO) {
            holder.ivVideoTag.setVisibility(View.VISIBLE);
            totalSize = Commons.getStringFromByte(bean.getVideoFilesize());
        } else {
            holder.ivVideoTag.setVisibility(View.GONE);
            totalSize = Commons.getStringFromByte(bean.getFilesize());
        }
        bean.setTotalSize(totalSize);
        holder.tvSize.setText(totalSize);
        // 名称
        holder.tvName.setText(bean.getName());

        // Shown by default; the waiting branch below is the only branch that hides it.
        holder.ivStatus.setVisibility(View.VISIBLE);
        // 上传状态: 0 等待 1 上传中 2 失败 3 完成 4 暂停
        if (bean.getState() == 0) {
            // 排队等待中
            // 状态 控件
            holder.ivStatus.setVisibility(View.GONE);
            holder.tvStatus.setText("等待上传");
        } else if (bean.getState() == 1) {
            // 上传中
            // 状态
            holder.ivStatus.setImageResource(R.drawable.upload_pause);
            service.ossUpload(bean, bean.getType());
            if (bean.getType() == ClassCourseware.TYPE_VIDEO) {
                // Estimates the bytes sent from the percent progress. For example, a
                // 2,000,000-byte video at progress 25 gives 500,000 bytes, shown as that amount
                // followed by a slash and totalSize.
                double sizeUp = bean.getVideoFilesize() * bean.getProgress() / 100.0;
                holder.tvStatus.setText(Commons.getStringFromByte(sizeUp) + "/" + totalSize);
            } else {
                double sizeUp = bean.getFilesize() * bean.getProgress() / 100.0;
                holder.tvStatus.setText(Commons.getStringFromByte(sizeUp) + "/" + totalSize);
            }
        } else if (bean.getState() == 2) {
            // 上传失败
            // 状态
            holder.ivStatus.setImageResource(R.drawable.upload_error);
            holder.tvStatus.setText("上传失败");
        } else if (bean.getState() == 4) {
            // 暂停中
            // 状态
            holder.ivStatus.setImageResource(R.drawable.upload_start);
            holder.tvStatus.setText("已暂停");
        }
        // 进度
        holder.progressBar.setProgress(bean.getProgress());
        holder.tvFrom.setText(bean.getFromUser());
        // 开始 暂停 上传失败
        holder.ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Commons.setClickDelayed(v, 700L);
                Log.i(TAG, "on state lick:" + bean.getState());
                // The state is read from the bean when the tap happens, not from the value seen at
                // bind time. Taps in state 0 or 3 do nothing.
                if (bean.getState() == 4) {
                    // 开始
                    toStartUpload(holder.ivStatus, holder.tvStatus, position, bean);
                } else if (bean.getState() == 1) {
                    // 暂停
                    toPauseUpload(holder.ivStatus, holder.tvStatus, position, bean);
                } else if (bean.getState() == 2) {
                    // 失败
                    showDialog(holder.ivStatus, holder.tvStatus, position, bean);
                }
            }
        });

        // 取消上传
        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's delete area cancels the upload outright, without a confirmation
                // dialog.
                toCancelUpload(holder.ivStatus, holder.tvStatus, position, bean);
            }
        });
    }

    /**
     * Called before a cancel removes a row, so no pulled-out swipe stays open over the rebuilt
     * list.
     */
    public void closeSwipes() {
        for (SwipeLayout swipe : swipes) {
            swipe.close();
        }
    }


    /**
     * Confirms a retry of a failed upload. The negative button only dismisses the dialog. The
     * positive button goes through toStartUpload, so the same slot limit applies as for a manual
     * start.
     */
    private void showDialog(final ImageView iv, final TextView tv, final int position, final ClassCourseware bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("继续上传");
        builder.setMessage(bean.getName() + "上传失败，继续上传该文件");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toStartUpload(iv, tv, position, bean);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void toStartUpload(ImageView iv, TextView tv, int position, ClassCourseware bean) {
        Log.i(TAG, "toStartUpload");
        // Refuses to start when the executor's run map already holds MAX_MUN_POOL_SIZE entries,
        // and the toast text names the limit as 3. In that case the bean keeps its current state
        // and the row is left unchanged.
        if (ClassCoursewareExecutors.getInstance().getRunMap().size() >= ClassCoursewareExecutors.MAX_MUN_POOL_SIZE) {
            Toast.makeText(context, "传输上限为3个，请等待", Toast.LENGTH_LONG).show();
        } else {
            // Taking the id off the executor's pause list undoes the add made by toPauseUpload or
            // toCancelUpload.
            ClassCoursewareExecutors.getInstance().getPauseList().remove(bean.get_id());
            bean.setState(1);
            iv.setImageResource(R.drawable.upload_pause);
            tv.setText("上传中...");
            final ClassCoursewareDB db = new ClassCoursewareDB();
            // The stored record is updated separately from the in-memory bean; if no record
            // exists, only the bean changes, and the bean is what a repeated submit sends.
            final ClassCourseware stored = db.fetchArtPicById(bean.get_id());
            if (stored != null) {
                stored.setState(1);
                db.insertOrUpdate(stored);
            }
            final ClassCourseware temp = stored != null ? stored : bean;
            // Which URL is checked depends on the type: url for images and videoUrl for videos.
            // When the matching URL is non-empty, only the add request is sent again and nothing
            // is re-uploaded.
            boolean imgAliyunUpload = bean.getType() == ClassCourseware.TYPE_IMG && !TextUtils.isEmpty(bean.getUrl());
            boolean videoAliyunUpload = bean.getType() == ClassCourseware.TYPE_VIDEO && !TextUtils.isEmpty(bean.getVideoUrl());
            if (imgAliyunUpload || videoAliyunUpload) {
                // 已经上传完毕 服务器提交失败
                new ClassCoursewareService().addClassCoursewareRequest(temp, new ClassCoursewareService.Callback<Result>() {
                    @Override
                    public void onNext(Result result) {
                        // On success the executor task is cancelled and the DB record deleted, and
                        // state 3 is posted as both UpLoadCompleteEvent and AddCompleteEvent. The
                        // AddCompleteEvent handler then removes the row.
                        ClassCoursewareExecutors.getInstance().cancel(temp);
                        db.deleteArtPicById(temp.get_id());
                        EventBus.getDefault().post(new UpLoadCompleteEvent(temp.get_id(), 3));
                        EventBus.getDefault().post(new AddCompleteEvent(temp.get_id(), 3));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the task is paused and state 2 is saved, so the next tap on
                        // the row opens the retry dialog.
                        ClassCoursewareExecutors.getInstance().pause(temp);
                        temp.setState(2);
                        db.insertOrUpdate(temp);
                        EventBus.getDefault().post(new UpLoadCompleteEvent(temp.get_id(), 2));
                        EventBus.getDefault().post(new AddCompleteEvent(temp.get_id(), 2));
                    }
                });
            } else {
                service.ossUpload(bean, bean.getType());
            }
        }
    }

    private void toPauseUpload(ImageView iv, TextView tv, int position, ClassCourseware bean) {
        Log.i(TAG, "toPauseUpload");
        // Adds the id to the executor's pause list before ossPause, mirroring the removal in
        // toStartUpload.
        ClassCoursewareExecutors.getInstance().getPauseList().add(bean.get_id());
        bean.setState(4);
        service.ossPause(bean);
        // 更新本地记录
        final ClassCoursewareDB db = new ClassCoursewareDB();
        // Only an existing DB record is updated. When there is none, the change lives only on the
        // in-memory bean.
        ClassCourseware temp = db.fetchArtPicById(bean.get_id());
        if (temp != null) {
            temp.setState(4);
            db.insertOrUpdate(temp);
        }
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.upload_start);
        tv.setText("已暂停");
        // Pausing frees a slot, so toSetup may start a waiting item, and it also refreshes every
        // row.
        toSetup(iv, tv);
    }

    private void toCancelUpload(ImageView iv, TextView tv, int position, ClassCourseware bean) {
        Log.i(TAG, "toCancelUpload");
        closeSwipes();
        // The item is marked paused and added to the pause list before ossCancel. Then its DB
        // record and its list entry are both dropped.
        ClassCoursewareExecutors.getInstance().getPauseList().add(bean.get_id());
        bean.setState(4);
        service.ossCancel(bean);
        final ClassCoursewareDB db = new ClassCoursewareDB();
        db.deleteArtPicById(bean.get_id());
        list.remove(bean);
        // Rows are rebuilt rather than rebound, because the removal shifts the positions captured
        // in the click listeners.
        notifyDataSetInvalidated();
        if (viewCallback != null) {
            viewCallback.onCommplete();
        }
        toSetup(iv, tv);
    }

    /**
     * Starts waiting (state 0) items in list order until three are running. Each start passes the
     * same iv and tv, so the rows are bound again afterwards to show each item's own state.
     */
    private void toSetup(ImageView iv, TextView tv) {
        // 有上传等待任务,继续
        if (ClassCoursewareExecutors.getInstance().getRunMap().size() < ClassCoursewareExecutors.MAX_MUN_POOL_SIZE) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getState() == 0) {
                    toStartUpload(iv, tv, i, list.get(i));
                    // Stops here once the limit is reached. Otherwise toStartUpload would refuse
                    // each remaining waiting item and show the limit toast every time.
                    if (ClassCoursewareExecutors.getInstance().getRunMap().size() >= ClassCoursewareExecutors.MAX_MUN_POOL_SIZE) {
                        break;
                    }
                }
            }
        }
        // Runs even when nothing was started, so every pause and cancel ends with a rebind.
        notifyDataSetChanged();
    }

    public void onEventMainThread(UpdateProgressEvent event) {
        // Looks up the bean through the status TextView tag that generateView stored under this
        // id. Only the first view generated for an id is registered, so the tag holds the bean at
        // that time; an event for an id with no row generated yet is left to the row's own bind.
        TextView tvStatus = tvStatusMap.get(event._id);
        if (tvStatus == null) {
            return;
        }
        ClassCourseware obj = (ClassCourseware) tvStatus.getTag();
        // When the executor reports the id as paused, only the progress changes and the state
        // stays 4. The row then shows the start icon with the latest percent.
        if (!ClassCoursewareExecutors.getInstance().isPause(event._id)) {
            obj.setState(1);
        }
        obj.setProgress(event.progress);
        // Rebinding runs fillValues, which turns the new percent into the bytes-sent text and the
        // progress bar value.
        notifyDataSetChanged();
    }

    /**
     * Applies the state from a finished add request to the list item with the same id. If no item
     * matches, nothing happens.
     */
    public void onEventMainThread(AddCompleteEvent event) {
        Log.i(TAG, "onEventMainThread state:" + event.state);
        for (ClassCourseware obj : list) {
            if (obj.get_id().equals(event._id)) {
                // 不处理手动暂停
                if (obj.getState() != 4) {
                    obj.setState(event.state);
                }
                // State 2 only redraws the rows, so the failed icon and text appear. State 3
                // removes the item and tells viewCallback.
                if (obj.getState() == 2) {

                    notifyDataSetInvalidated();
                } else if (obj.getState() == 3) {
                    ClassCoursewareExecutors.getInstance().getPauseList().remove(obj.get_id());
                    // The list is changed inside the for-each loop. The break that ends this
                    // matched branch means the iterator is never advanced after the removal.
                    list.remove(obj);
                    notifyDataSetInvalidated();
                    if (viewCallback != null) {
                        viewCallback.onCommplete();
                    }
                }
                break;
            }
        }
    }

    /**
     * Caches a row's child views, looked up once by id. The adapter stores it as the row view's
     * tag and does not use RecyclerView itself.
     */
    public class CoursewareHolder extends RecyclerView.ViewHolder {
        public View llContent;
        public RoundImageView rvAvatar;
        public View ivVideoTag;
        public TextView tvName;
        public TextView tvSize;
        public ImageView ivStatus;
        public TextView tvStatus;
        public ProgressBar progressBar;
        public TextView tvFrom;
        public View llDelete;

        public CoursewareHolder(View v) {
            super(v);
            llContent = v.findViewById(R.id.llContent);
            rvAvatar = ((RoundImageView) v.findViewById(R.id.rvAvatar));
            ivVideoTag = v.findViewById(R.id.ivVideoTag);
            ivStatus = ((ImageView) v.findViewById(R.id.ivStatus));
            tvStatus = ((TextView) v.findViewById(R.id.tvStatus));
            tvName = ((TextView) v.findViewById(R.id.tvName));
            tvSize = ((TextView) v.findViewById(R.id.tvSize));
            tvFrom = ((TextView) v.findViewById(R.id.tvFrom));
            progressBar = ((ProgressBar) v.findViewById(R.id.progressBar));
            llDelete = v.findViewById(R.id.llDelete);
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
        // Ids are just positions, so the id of every row after a removed item changes.
        return position;
    }

    private ViewCallback viewCallback;

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Notified after an item leaves the list, either through cancel or through a state 3
     * AddCompleteEvent.
     */
    public interface ViewCallback {
        void onCommplete();
    }
}
