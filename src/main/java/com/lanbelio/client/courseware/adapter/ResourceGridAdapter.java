/*
 * Backs a GridView with a list of Cells, each holding a caption, a picture address and the object
 * it stands for. setCells replaces the whole list and refreshes the grid, and getView fills a
 * recycled or newly inflated item with the picture and caption.
 */
package com.lanbelio.client.courseware.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.util.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of pictures with their names: courseware resources and folders, gallery pictures.
 */
public class ResourceGridAdapter extends BaseAdapter {

    public static class Cell {
        public String name;
        public String pic;
        /**
         * The item the cell shows, kept so click handlers can cast it back to a folder or a
         * resource.
         */
        public Object data;

        public Cell(String name, String pic, Object data) {
            this.name = name;
            this.pic = pic;
            this.data = data;
        }
    }

    private final Context context;
    private final List<Cell> cells = new ArrayList<>();

    public ResourceGridAdapter(Context context) {
        this.context = context;
    }

    public void setCells(List<Cell> newCells) {
        cells.clear();
        // The entries are copied into the adapter's own list, so later changes to newCells do not
        // show here.
        cells.addAll(newCells);
        notifyDataSetChanged();
    }

    public List<Cell> getCells() {
        // Returns the adapter's own list, not a copy; edits made through it change what the grid
        // holds without a notifyDataSetChanged.
        return cells;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Cell getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a reused item view, so the layout is inflated only when the
        // GridView has none to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.courseware_item_resource, parent, false);
        }
        Cell cell = getItem(position);
        ImgLoader.getInstance().showImg(cell.pic, (ImageView) convertView.findViewById(R.id.image));
        ((TextView) convertView.findViewById(R.id.name)).setText(cell.name);
        return convertView;
    }
}
