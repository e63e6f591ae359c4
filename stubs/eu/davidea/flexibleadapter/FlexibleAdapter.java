// Stand-in for FlexibleAdapter (the served 5.1.0 is AndroidX-based, with other signatures): a
// support RecyclerView adapter over IFlexible items. Each item's layout is its view type; the
// adapter asks the item for its view holder (createViewHolder) and to bind it (bindViewHolder).
//   new FlexibleAdapter(items[, listeners])  listeners: an OnItemClickListener and/or
//   OnItemLongClickListener, told by FlexibleViewHolder with the row's position.
//   getItem(pos), getGlobalPositionOf(item), updateDataSet(items), addItem([pos,] item),
//   addItems(pos, items), removeItem(pos), clear(); scrollable headers (addScrollableHeader) stay
//   at the top across updateDataSet.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /** @return true when the click was handled */
        boolean onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private final List<T> headers = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        if (items != null) this.items.addAll(items);
        addListener(listeners);
    }

    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) mItemClickListener = (OnItemClickListener) listener;
        if (listener instanceof OnItemLongClickListener) mItemLongClickListener = (OnItemLongClickListener) listener;
        return this;
    }

    private List<T> all() {
        List<T> l = new ArrayList<>(headers);
        l.addAll(items);
        return l;
    }

    public T getItem(int position) {
        if (position < 0 || position >= getItemCount()) return null;
        return position < headers.size() ? headers.get(position) : items.get(position - headers.size());
    }

    public int getGlobalPositionOf(IFlexible item) {
        return all().indexOf(item);
    }

    /** Headers and items, in order. */
    public List<T> getCurrentItems() {
        return Collections.unmodifiableList(all());
    }

    public boolean isEnabled(int position) {
        T item = getItem(position);
        return item != null && item.isEnabled();
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : all()) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        getItem(position).bindViewHolder(this, holder, position, payloads);
    }

    /** Replaces the items (headers stay). */
    public void updateDataSet(List<T> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public boolean addItem(T item) {
        return addItem(getItemCount(), item);
    }

    /** Adds item at a global position (after the headers at least). */
    public boolean addItem(int position, T item) {
        if (item == null) return false;
        int p = Math.max(0, Math.min(position - headers.size(), items.size()));
        items.add(p, item);
        notifyItemInserted(p + headers.size());
        return true;
    }

    public boolean addItems(int position, List<T> list) {
        if (list == null || list.isEmpty()) return false;
        int p = Math.max(0, Math.min(position - headers.size(), items.size()));
        items.addAll(p, list);
        notifyItemRangeInserted(p + headers.size(), list.size());
        return true;
    }

    public void removeItem(int position) {
        if (position < headers.size()) {
            headers.remove(position);
        } else if (position - headers.size() < items.size()) {
            items.remove(position - headers.size());
        } else {
            return;
        }
        notifyItemRemoved(position);
    }

    /** Removes every item (headers stay). */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Adds a header row that stays at the top. */
    public boolean addScrollableHeader(T header) {
        if (header == null || headers.contains(header)) return false;
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
        return true;
    }

    public void removeScrollableHeader(T header) {
        int p = headers.indexOf(header);
        if (p >= 0) {
            headers.remove(p);
            notifyItemRemoved(p);
        }
    }
}
