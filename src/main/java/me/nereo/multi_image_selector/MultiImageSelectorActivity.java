/*
 * Runs the picture picker. onCreate reads the limit and the original-size default from the intent,
 * wires the buttons and starts loadImages, which queries the media store on an io thread and hands
 * the folder list back to the main thread. Choices are kept on two levels that toggle() and the
 * preview keep together: each Image's choosed flag drives the grid's check mark, while resultList
 * maps path to original flag in the order chosen and is what commit() returns. The grid and the
 * ViewFragment preview share one screen, setPreviewShown swaps which one is visible, and back
 * closes the preview before it leaves the activity.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.bean.Folder;
import me.nereo.multi_image_selector.bean.Image;
import me.nereo.multi_image_selector.bean.ImageResult;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The picture picker: the phone's pictures by folder, a tap chooses or drops one (up to the count),
 * 预览 pages through the folder in ViewFragment with the 选择 and 原图 switches, 完成 returns
 * "select_result" as an ArrayList of ImageResult (with nothing chosen it does nothing).
 */
public class MultiImageSelectorActivity extends FragmentActivity {

    /**
     * Read from the intent, 9 when absent; isMax compares the number chosen against it.
     */
    private int maxCount;
    /**
     * Copied into every Image's isOri as it is loaded, so it is each picture's starting original
     * state.
     */
    private boolean defaultOri;
    /**
     * Path keys mean a picture counts once however often it is toggled, and the LinkedHashMap
     * keeps the order of choosing.
     */
    private final Map<String, Boolean> resultList = new LinkedHashMap<>();
    /**
     * Index 0 is always the all-pictures folder built by queryFolders, and the spinner's positions
     * match this list.
     */
    private final List<Folder> folders = new ArrayList<>();
    /**
     * Null until the query returns; the adapter and showPreview check for that.
     */
    private Folder currentFolder;

    private GridView grid;
    private View previewLayout;
    private TextView title;
    private CheckBox chooseBox, oriBox;
    private View previewBtn;
    /**
     * Created with the field so the grid has an adapter before any data arrives; it reads
     * currentFolder on every call.
     */
    private ImageGridAdapter gridAdapter = new ImageGridAdapter();
    /**
     * Set exactly while a preview is open. The choose and original switches use it without a null
     * check, and they are only visible while it is set.
     */
    private ViewFragment viewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_default);
        maxCount = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 9);
        // Any value but 1, including a missing extra, leaves originals off.
        defaultOri = getIntent().getIntExtra(MultiImageSelector.EXTRA_DEFAULT_ORI, 0) == 1;

        title = (TextView) findViewById(R.id.mis_title);
        grid = (GridView) findViewById(R.id.mis_grid);
        previewLayout = findViewById(R.id.mis_preview);
        chooseBox = (CheckBox) findViewById(R.id.mis_choose);
        oriBox = (CheckBox) findViewById(R.id.mis_ori);
        previewBtn = findViewById(R.id.mis_preview_btn);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the current folder's list, which is the list the adapter
                // shows.
                toggle(currentFolder.images.get(position));
            }
        });
        findViewById(R.id.mis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.mis_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreview();
            }
        });
        chooseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If setChoosed() returns true yet the page is still unchosen, toastMax() reports
                // the limit; either way the box then mirrors the page's real state.
                boolean want = viewFragment.setChoosed();
                if (want && !viewFragment.isCurrentChoosed()) {
                    toastMax();
                }
                chooseBox.setChecked(viewFragment.isCurrentChoosed());
                updateTitle();
            }
        });
        oriBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning originals on for an unchosen page tries to choose it first. setOri is
                // applied only to a chosen page; otherwise the switch is cleared and the limit
                // toast is shown.
                if (oriBox.isChecked() && !viewFragment.isCurrentChoosed()) {
                    viewFragment.setChoosed(true);
                }
                if (viewFragment.isCurrentChoosed()) {
                    viewFragment.setOri(oriBox.isChecked());
                } else {
                    oriBox.setChecked(false);
                    toastMax();
                }
                updateTitle();
            }
        });
        // Shows 已选 0/max before the images arrive.
        updateTitle();
        loadImages();
    }

    private void loadImages() {
        // The media store query runs on an io thread, and both the result and any error are
        // delivered on the main thread, where views may be touched.
        Observable.fromCallable(new Callable<List<Folder>>() {
            @Override
            public List<Folder> call() {
                return queryFolders();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Folder>>() {
            @Override
            public void call(List<Folder> result) {
                folders.clear();
                folders.addAll(result);
                // queryFolders always puts the all-pictures folder first, so get(0) has an element
                // even when there are no pictures.
                currentFolder = folders.get(0);
                Spinner spinner = (Spinner) findViewById(R.id.mis_folder);
                // Spinner labels come from Folder.toString(): the folder name with its picture
                // count, e.g. 所有图片(12).
                spinner.setAdapter(new ArrayAdapter<>(MultiImageSelectorActivity.this, android.R.layout.simple_spinner_item, folders));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Switching folders keeps the choices. The flags sit on Image objects
                        // shared between folders, so a picture chosen in its own folder also shows
                        // as checked in the all-pictures folder.
                        currentFolder = folders.get(position);
                        gridAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                gridAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Toast.makeText(MultiImageSelectorActivity.this, "读取图片失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** All pictures first, then one folder per directory, newest first. */
    private List<Folder> queryFolders() {
        // One pass over the cursor fills the all-pictures folder and the per-directory folders
        // together.
        List<Folder> result = new ArrayList<>();
        Folder all = new Folder("所有图片", "/");
        result.add(all);
        // Keyed by absolute directory path. Because rows come newest first, the LinkedHashMap
        // orders directories by their newest picture.
        Map<String, Folder> byDir = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields only the empty all-pictures folder.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows with no path, or whose file is gone, are skipped, so folder counts
                    // cover only files that exist.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        continue;
                    }
                    int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int timeIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    // Missing columns fall back to the file name and a time of 0.
                    Image image = new Image(path, nameIndex < 0 ? new File(path).getName() : cursor.getString(nameIndex),
                            timeIndex < 0 ? 0 : cursor.getLong(timeIndex));
                    image.isOri = defaultOri;
                    all.images.add(image);
                    // The same Image object goes into the all-pictures folder and into its
                    // directory's folder, so a choice made in either one shows in both.
                    File dir = new File(path).getParentFile();
                    Folder folder = byDir.get(dir.getAbsolutePath());
                    if (folder == null) {
                        folder = new Folder(dir.getName(), dir.getAbsolutePath());
                        byDir.put(dir.getAbsolutePath(), folder);
                    }
                    folder.images.add(image);
                }
            } finally {
                // Closed in finally, so an exception inside the loop still releases the cursor.
                cursor.close();
            }
        }
        // Directory folders follow the all-pictures folder.
        result.addAll(byDir.values());
        return result;
    }

    private void toggle(Image image) {
        // The limit only blocks adding. With 9 of 9 chosen, tapping an unchosen picture shows the
        // toast, while tapping a chosen one still drops it.
        if (!image.choosed && isMax()) {
            toastMax();
            return;
        }
        image.choosed = !image.choosed;
        // The path goes into resultList with the picture's current original flag.
        if (image.choosed) {
            addToResultList(image.path, image.isOri);
        } else {
            removeFromResultList(image.path);
        }
        gridAdapter.notifyDataSetChanged();
    }

    private void toastMax() {
        Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
    }

    private void showPreview() {
        // With nothing loaded, or an empty folder, the preview stays closed.
        if (currentFolder == null || currentFolder.images.isEmpty()) {
            return;
        }
        int index = 0;
        // The preview opens at the first chosen picture of the folder, or at index 0 when none is
        // chosen; with pictures 3 and 7 chosen it starts at 3.
        for (int i = 0; i < currentFolder.images.size(); i++) {
            if (currentFolder.images.get(i).choosed) {
                index = i;
                break;
            }
        }
        viewFragment = new ViewFragment();
        viewFragment.setFolder(currentFolder, index);
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.mis_preview, viewFragment, ViewFragment.TAG).commitAllowingStateLoss();
        setPreviewShown(true);
    }

    private void setPreviewShown(boolean shown) {
        previewLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        grid.setVisibility(shown ? View.GONE : View.VISIBLE);
        chooseBox.setVisibility(shown ? View.VISIBLE : View.GONE);
        oriBox.setVisibility(shown ? View.VISIBLE : View.GONE);
        previewBtn.setVisibility(shown ? View.GONE : View.VISIBLE);
        // Closing removes the fragment and clears the field, then redraws the grid so that choices
        // made in the preview show as check marks.
        if (!shown) {
            if (viewFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(viewFragment).commitAllowingStateLoss();
                viewFragment = null;
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview; only from the grid does it cancel the picker.
        if (viewFragment != null) {
            setPreviewShown(false);
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private void commit() {
        // With nothing chosen the button is ignored and the activity stays open.
        if (resultList.isEmpty()) {
            return;
        }
        ArrayList<ImageResult> results = new ArrayList<>();
        // Results keep the order in which pictures were chosen, each with its original flag.
        for (Map.Entry<String, Boolean> entry : resultList.entrySet()) {
            results.add(new ImageResult(entry.getKey(), entry.getValue()));
        }
        Intent data = new Intent();
        data.putExtra(MultiImageSelector.EXTRA_RESULT, results);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void updateTitle() {
        title.setText("已选 " + resultList.size() + "/" + maxCount);
    }

    /** The preview's page changed or its choice did: shows it on the 选择 switch. */
    public void setChoosed(boolean choosed) {
        chooseBox.setChecked(choosed);
        // Unchoosing also clears the original switch, so an unchosen page never shows originals
        // on.
        if (!choosed) {
            oriBox.setChecked(false);
        }
        updateTitle();
    }

    public boolean isMax() {
        // True at or above the limit, so a limit of 0 or less lets nothing be chosen.
        return resultList.size() >= maxCount;
    }

    public void addToResultList(String path, boolean isOri) {
        // Putting a path that is already present replaces its flag but keeps its place in the
        // order; the title is refreshed each time.
        resultList.put(path, isOri);
        updateTitle();
    }

    public void removeFromResultList(String path) {
        resultList.remove(path);
        updateTitle();
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The grid stays empty until the first folder arrives.
            return currentFolder == null ? 0 : currentFolder.images.size();
        }

        @Override
        public Image getItem(int position) {
            return currentFolder.images.get(position);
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
            Image image = getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.mis_image);
            // Each file is loaded centre-cropped, with the placeholder shown while it loads.
            Glide.with(MultiImageSelectorActivity.this).load(new File(image.path))
                    .placeholder(R.drawable.mis_default_error).centerCrop().into(imageView);
            // The check mark follows the Image's own flag, not resultList.
            convertView.findViewById(R.id.mis_check).setVisibility(image.choosed ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
