/*
 * Runs the video picker on the same layout as the picture picker, with the folder spinner and
 * preview button hidden. onCreate reads the limit, wires grid taps and the back and finish
 * buttons, then loads videos from the media store on an io thread and shows them on the main
 * thread. The chosen list is the only selection state: taps add or remove entries, the adapter
 * draws check marks from it, and finish returns it as it is.
 */
package me.nereo.multi_video_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.R;
import me.nereo.multi_video_selector.bean.Video;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The video picker: the phone's videos, newest first; a tap chooses or drops one (up to the count),
 * 完成 returns "select_result" as an ArrayList of Video (with nothing chosen it does nothing).
 */
public class MultiVideoSelectorActivity extends FragmentActivity {

    private int maxCount;
    /**
     * Every video the query found, newest first; grid positions index this list.
     */
    private final List<Video> videos = new ArrayList<>();
    /**
     * Chosen videos in the order they were tapped; contains and remove decide membership through
     * Video's equals.
     */
    private final ArrayList<Video> chosen = new ArrayList<>();
    private TextView title;
    private final VideoAdapter adapter = new VideoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_default);
        maxCount = getIntent().getIntExtra(MultiVideoSelector.EXTRA_SELECT_COUNT, 9);
        title = (TextView) findViewById(R.id.mis_title);
        findViewById(R.id.mis_folder).setVisibility(View.GONE);
        findViewById(R.id.mis_preview_btn).setVisibility(View.GONE);
        GridView grid = (GridView) findViewById(R.id.mis_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Video video = videos.get(position);
                // A tap on a chosen video always drops it. Otherwise the video is added only below
                // the limit, so with 9 of 9 chosen the tenth tap shows a toast and changes
                // nothing.
                if (chosen.contains(video)) {
                    chosen.remove(video);
                } else if (chosen.size() >= maxCount) {
                    Toast.makeText(MultiVideoSelectorActivity.this, "最多选择" + maxCount + "个视频", Toast.LENGTH_SHORT).show();
                } else {
                    chosen.add(video);
                }
                // The title and check marks are refreshed on every tap, even when the limit
                // refused it.
                updateTitle();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.mis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button cancels directly and sends no result data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.mis_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, finish is ignored.
                if (chosen.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                // The ArrayList itself goes into the extra as a Serializable.
                data.putExtra(MultiVideoSelector.EXTRA_RESULT, chosen);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        updateTitle();
        // The query runs off the main thread, and the list is replaced and redrawn on the main
        // thread; a failure only shows a toast and leaves the grid empty.
        Observable.fromCallable(new Callable<List<Video>>() {
            @Override
            public List<Video> call() {
                return queryVideos();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Video>>() {
            @Override
            public void call(List<Video> result) {
                videos.clear();
                videos.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Toast.makeText(MultiVideoSelectorActivity.this, "读取视频失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateTitle() {
        title.setText("已选 " + chosen.size() + "/" + maxCount);
    }

    private List<Video> queryVideos() {
        List<Video> result = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.RESOLUTION};
        // Rows come newest first by date added.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // No cursor means an empty list.
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                String path = string(cursor, MediaStore.Video.Media.DATA);
                // Rows without a path, or whose file is missing, are skipped.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                String name = string(cursor, MediaStore.Video.Media.DISPLAY_NAME);
                // A size of 0 or less, or a missing column, falls back to the file's length on
                // disk; a row reporting 0 for a 5 MB file gets that file's actual byte count.
                long size = number(cursor, MediaStore.Video.Media.SIZE);
                // Missing id, date or duration columns become 0, a missing name becomes the file
                // name, and a missing resolution stays null.
                result.add(new Video(number(cursor, MediaStore.Video.Media._ID), path,
                        TextUtils.isEmpty(name) ? new File(path).getName() : name,
                        number(cursor, MediaStore.Video.Media.DATE_ADDED),
                        number(cursor, MediaStore.Video.Media.DURATION),
                        size > 0 ? size : new File(path).length(),
                        string(cursor, MediaStore.Video.Media.RESOLUTION)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns null when the cursor lacks the column, so getColumnIndex's -1 never reaches
     * getString.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * Does the same for numbers, giving 0 for an absent column.
     */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Video getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mis_list_item_image, parent, false);
            }
            Video video = getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.mis_image);
            // The thumbnail is loaded from the video's file Uri, centre-cropped, with the
            // placeholder shown while it loads.
            Glide.with(MultiVideoSelectorActivity.this).load(Uri.fromFile(new File(video.path)))
                    .placeholder(R.drawable.mis_default_error).centerCrop().into(imageView);
            // Check marks come from the chosen list, not from a flag on the Video.
            convertView.findViewById(R.id.mis_check).setVisibility(chosen.contains(video) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
