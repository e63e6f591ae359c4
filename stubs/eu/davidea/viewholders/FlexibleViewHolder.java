// Stand-in for FlexibleAdapter's view holder (see eu.davidea.flexibleadapter.FlexibleAdapter):
// a support RecyclerView.ViewHolder that tells the adapter's click listeners about its row.
package eu.davidea.viewholders;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Row holder that passes clicks and long clicks, with the row's position, to the adapter's
 * listeners, for enabled rows only.
 */
public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * stickyHeader is ignored in this stub, while the library wraps the view in a frame for sticky
     * headers.
     */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        mAdapter = adapter;
        if (adapter != null && adapter.mItemClickListener != null) view.setOnClickListener(this);
        if (adapter != null && adapter.mItemLongClickListener != null) view.setOnLongClickListener(this);
    }

    public View getContentView() {
        return itemView;
    }

    public int getFlexibleAdapterPosition() {
        return getAdapterPosition();
    }

    @Override
    public void onClick(View view) {
        int p = getFlexibleAdapterPosition();
        if (mAdapter != null && mAdapter.mItemClickListener != null && p != RecyclerView.NO_POSITION && mAdapter.isEnabled(p)) {
            mAdapter.mItemClickListener.onItemClick(p);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int p = getFlexibleAdapterPosition();
        if (mAdapter != null && mAdapter.mItemLongClickListener != null && p != RecyclerView.NO_POSITION && mAdapter.isEnabled(p)) {
            mAdapter.mItemLongClickListener.onItemLongClick(p);
            return true;
        }
        return false;
    }

    /** Animators for the row when it scrolls in; none by default. */
    public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
    }
}
