/*
 * Shows ProvinceCityResult items by name in a RecyclerView, one item_province_city row each. The
 * type is fixed when the adapter is built, so one adapter serves either a province list or a city
 * list, and every click reports that type with the tapped item's id and name.
 */
package com.lanbelio.client.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.api.result.ProvinceCityResult;

import java.util.List;

/**
 * One row per province or city; a tap hands the adapter's type (0 province, 1 city), the id and
 * the name to ItemClick.
 */
public class ProvinceCityAdapter extends RecyclerView.Adapter<ProvinceCityAdapter.Holder> {
    private final LayoutInflater inflater;
    private final List<ProvinceCityResult.Item> list;
    /**
     * Passed back unchanged with each click so the receiver knows which list the tap came from.
     */
    private final int type;
    /**
     * May be null, in which case taps do nothing.
     */
    private final ItemClick itemClick;

    public interface ItemClick {
        void itemClick(int type, String id, String name);
    }

    public ProvinceCityAdapter(Context context, List<ProvinceCityResult.Item> list, int type, ItemClick itemClick) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
        this.itemClick = itemClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_province_city, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ProvinceCityResult.Item item = list.get(position);
        holder.name.setText(item.name);
        // Set again on each bind, so a recycled holder reports the item it shows now, not the one
        // it held before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.itemClick(type, item.id, item.name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.place_name);
        }
    }
}
