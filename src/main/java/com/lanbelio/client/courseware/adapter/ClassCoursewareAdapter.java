/*
 * Flattens dated groups of images into one list of rows for a RecyclerView grid. appendData adds a
 * header row for the date, then one row per image, and each image row also carries its date and a
 * running index over all images. The constructor gives the RecyclerView a three-column
 * GridLayoutManager whose span lookup makes header rows fill a whole line. It also adds a scroll
 * listener that copies the date of the first visible row into the sticky view. Binding shows the
 * date text or loads the image, and a tap on an image reports its resource and running index to
 * the listener.
 */
package com.lanbelio.client.courseware.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.client.courseware.bean.ClassCoursewareResource;
import com.lanbelio.client.util.Dimensions;
import com.lanbelio.client.util.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The class's images in a grid of three under their date headers; the sticky date view shows the
 * date of the group at the top of the list.
 */
public class ClassCoursewareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int SPAN = 3;

    public interface OnItemClickListener {
        void OnItemClick(ClassCoursewareResource classCoursewareResource, int position);
    }

    /** A row: a date header (resource null) or an image with its index among the images. */
    private static class Row {
        String date;
        ClassCoursewareResource resource;
        int imageIndex;
    }

    private Context context;
    private View stickyView;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Counts images across all appended groups; clear resets it to 0.
     */
    private int imageCount;
    private OnItemClickListener onItemClickListener;

    public ClassCoursewareAdapter(Context context, RecyclerView recyclerView, View stickyView) {
        this.context = context;
        this.stickyView = stickyView;
        final GridLayoutManager manager = new GridLayoutManager(context, SPAN);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header spans all SPAN columns so it sits on its own line, while each image
                // takes one column, giving three images per line.
                return getItemViewType(position) == TYPE_DATE ? SPAN : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateSticky(manager.findFirstVisibleItemPosition());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void clear() {
        rows.clear();
        imageCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Example: appendData("d1", [a, b]) then appendData("d2", [c]) gives the rows header d1, a(0),
     * b(1), header d2, c(2); an empty list still adds the header, and a null list throws when the
     * loop iterates it.
     */
    public void appendData(String date, List<ClassCoursewareResource> resources) {
        Row header = new Row();
        header.date = date;
        rows.add(header);
        for (ClassCoursewareResource resource : resources) {
            Row row = new Row();
            row.date = date;
            row.resource = resource;
            row.imageIndex = imageCount++;
            rows.add(row);
        }
        notifyDataSetChanged();
        // Resets the sticky text to the first row's date, which belongs to the first group
        // appended since the last clear.
        updateSticky(0);
    }

    private void updateSticky(int firstVisible) {
        // findFirstVisibleItemPosition gives -1 when nothing is shown, so the range check skips
        // that case; a stickyView that is not a TextView is never updated.
        if (stickyView instanceof TextView && firstVisible >= 0 && firstVisible < rows.size()) {
            ((TextView) stickyView).setText(rows.get(firstVisible).date);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).resource == null ? TYPE_DATE : TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_DATE) {
            TextView date = new TextView(context);
            date.setTextColor(Color.parseColor("#333333"));
            date.setBackgroundColor(Color.parseColor("#F2F2F2"));
            date.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Dimensions.dip2px(context, 10);
            date.setPadding(padding, padding / 2, padding, padding / 2);
            view = date;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dip2px(context, 110));
            int margin = Dimensions.dip2px(context, 2);
            params.setMargins(margin, margin, margin, margin);
            image.setLayoutParams(params);
            view = image;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Row row = rows.get(position);
        if (row.resource == null) {
            ((TextView) holder.itemView).setText(row.date);
            return;
        }
        ImageView image = (ImageView) holder.itemView;
        image.setContentDescription(row.resource.title);
        // Loads the small picture when one is set and falls back to the full url otherwise.
        ImgLoader.getInstance().showImg(row.resource.small_pic != null && !row.resource.small_pic.isEmpty()
                ? row.resource.small_pic : row.resource.url, image);
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(row.resource, row.imageIndex);
                }
            }
        });
    }
}
