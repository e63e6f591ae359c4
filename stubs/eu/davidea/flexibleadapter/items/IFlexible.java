// Stand-in for FlexibleAdapter's item contract (the served 5.1.0 is AndroidX-based): an item says
// its row layout, makes its view holder and binds it (see eu.davidea.flexibleadapter.FlexibleAdapter).
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {
    /** The row layout; it is also the row's view type. */
    int getLayoutRes();

    VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);

    boolean isEnabled();
}
