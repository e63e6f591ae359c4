/*
 * Binds FoundItem rows for LinearLayoutForListView and finds each row's DredDot through getDot,
 * both when a row is drawn and when it is tapped, so the shown dot and the saved start always
 * refer to the same entry. getView shows the entry's desc and shows the dot when
 * Commons.isFoundItemShowRedDot says so; onRowClick hides the dot in place, saves the start with
 * SpUtils and then passes the tap to the listener.
 */
package com.lanbelio.client.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.DredDot;
import com.lanbelio.client.bean.FoundItem;
import com.lanbelio.client.util.Commons;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.util.SpUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the found tab (courseware, ebook, gallery, live): icon, title, the red-dot tip and the
 * dot. A row's dot is the dreddot entry named by the item's id, else by its section (courseware, ebook,
 * gallery, live, from the row's icon); a tap stores
 * that entry's start under its name (the dot stays off until a newer start) and reports the row.
 */
public class LinearLayoutListAdapter extends BaseAdapter {

    private Context context;
    private List<FoundItem> items;
    /**
     * Entries keyed by name; when the map is null no row gets a tip or a dot.
     */
    private HashMap<String, DredDot> dots;
    private OnItemClickListener onItemClickListener;

    public LinearLayoutListAdapter(Context context, List<FoundItem> items, HashMap<String, DredDot> dots) {
        this.context = context;
        this.items = items;
        this.dots = dots;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public FoundItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when there is one; the child views are looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.found_list_item, parent, false);
        }
        FoundItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.found_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.found_item_title);
        TextView tip = (TextView) convertView.findViewById(R.id.found_item_tip);
        ImageView point = (ImageView) convertView.findViewById(R.id.found_item_point);
        if (!TextUtils.isEmpty(item.icon)) {
            // A remote icon falls back to the row's resId, or to the course icon when resId is 0.
            ImgLoader.getInstance().showIcon(item.icon, icon, item.resId != 0 ? item.resId : R.drawable.icon_found_course);
        } else {
            icon.setImageResource(item.resId != 0 ? item.resId : R.drawable.icon_found_course);
        }
        title.setText(item.title);
        DredDot dot = getDot(item);
        if (dot != null) {
            tip.setText(dot.desc);
            // INVISIBLE rather than GONE, so the dot keeps its space and the row layout does not
            // shift.
            point.setVisibility(Commons.isFoundItemShowRedDot(dot) ? View.VISIBLE : View.INVISIBLE);
        } else {
            // A reused view could still carry an earlier row's tip and dot, so both are cleared
            // here.
            tip.setText("");
            point.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Called by LinearLayoutForListView for a tap on a row.
     */
    public void onRowClick(ViewGroup parent, View view, int position) {
        DredDot dot = getDot(items.get(position));
        if (dot != null) {
            // Hidden directly on the tapped view instead of redrawing the list; the next getView
            // decides again from the stored start.
            view.findViewById(R.id.found_item_point).setVisibility(View.INVISIBLE);
            SpUtils.put(dot.name, dot.start);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position);
        }
    }

    private DredDot getDot(FoundItem item) {
        if (dots == null) {
            return null;
        }
        // A match on the item's own id wins over the section lookup below.
        if (!TextUtils.isEmpty(item.id) && dots.containsKey(item.id)) {
            return dots.get(item.id);
        }
        String name;
        // Example: an item with an empty id and the ebook icon looks up "ebook"; an item with any
        // other icon gets no dot.
        if (item.resId == R.drawable.icon_found_ebook) {
            name = "ebook";
        } else if (item.resId == R.drawable.icon_found_gallery) {
            name = "gallery";
        } else if (item.resId == R.drawable.icon_found_live) {
            name = "live";
        } else if (item.resId == R.drawable.icon_found_course) {
            name = "courseware";
        } else {
            return null;
        }
        // Null when the map has no entry under that name.
        return dots.get(name);
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }
}
